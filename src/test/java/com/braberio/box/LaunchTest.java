/*
 * Robolectric tests of what Main shows at launch. Offline, it shows a toast and falls back to the
 * bundled tables. Online, the auto-sync preferences decide between the stored data file and a
 * server sync, and a slow download leaves the stored file untouched. Each test launches through
 * Support and steps the main looper with Support.runUntil until the expected toast or view
 * appears.
 */
package com.braberio.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.braberio.box.models.Group;
import com.braberio.box.models.Item;
import com.braberio.box.models.Table;
import com.braberio.box.utils.DataDeserializer;
import com.braberio.box.utils.DataSerializer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * The groups checked here belong to the bundled edition. 最新网址 appears only in tables from the
	 * server, so its absence shows that no sync happened.
	 */
	@Test
	public void withoutNetworkShowsToastThenBundledTables() {
		Support.offline();
		Main main = Support.launch().get();
		Support.runUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("没有检测到网络连接.", ShadowToast.getTextOfLatestToast());
		Support.runUntil(() -> Support.find(main.getWindow().getDecorView(), "常用网址") != null);
		List<String> texts = Support.texts(main.getWindow().getDecorView());
		assertTrue(texts.containsAll(List.of("常用网址", "实用工具", "装机必备", "位置导航", "首页", "我的收藏", "历史记录", "设置")));
		assertTrue(texts.containsAll(List.of("新闻资讯", "社区论坛", "小说阅读", "生活服务", "体育娱乐", "财经股票")));
		assertFalse("only the server's edition has it", texts.contains("最新网址"));
	}

	/** One launch with these settings and a stored data file: did it sync from the server? */
	static boolean syncs(boolean autoSync, int interval, long hoursSinceSync) throws Exception {
		// Sets the last sync time hoursSinceSync hours back; 25 hours gives currentTimeMillis −
		// 90,000,000 ms.
		BoxApp app = (BoxApp) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("3gBox", 0).edit().putBoolean("KEY_AUTO_SYNC", autoSync)
				.putInt("KEY_AUTO_SYNC_INTERVAL", interval)
				.putLong("KEY_LATEST_SYNC_AT", System.currentTimeMillis() - hoursSinceSync * 3600 * 1000).commit();
		// With a stored file, the no-sync path shows 本地数据. Each launch must therefore show exactly
		// one of 本地数据 and 最新网址, and the returned flag is true only for a sync.
		store(app);
		Main main = Support.launch().get();
		Support.runUntil(() -> Support.find(main.getWindow().getDecorView(), "首页") != null);
		List<String> texts = Support.texts(main.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("本地数据") != texts.contains("最新网址"));
		return texts.contains("最新网址");
	}

	/** Stores a data file whose one table holds the group 本地数据, as an earlier sync would. */
	static void store(BoxApp app) throws Exception {
		Table stored = new Table();
		stored.id = 44;
		Group group = new Group();
		group.name = "本地数据";
		group.items = List.of(new Item());
		stored.groups = List.of(group);
		try (FileOutputStream out = app.openFileOutput("boxApp.data", 0)) {
			out.write(DataSerializer.serializeTables(List.of(stored)));
		}
	}

	/**
	 * The AsyncTask executor only collects tasks, so the download is queued but never run.
	 * Meanwhile the looper is stepped until the fallback sets BoxApp.data.
	 */
	@Test
	public void aDownloadSlowerThanThreeSecondsLeavesTheStoredTablesInPlace() throws Exception {
		BoxApp app = (BoxApp) RuntimeEnvironment.getApplication();
		store(app);
		// The download is held back, so the 3-second fallback runs first and shows the bundled tables.
		List<Runnable> downloads = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		Support.launch();
		while (app.data == null) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(1, downloads.size());
		// After a pause, the file must still hold the stored group, since the queued download
		// never ran.
		Thread.sleep(1000);
		try (FileInputStream in = app.openFileInput("boxApp.data")) {
			assertEquals("本地数据", DataDeserializer.deserializeTables(in).get(0).groups.get(0).name);
		}
	}

	/**
	 * The cases bracket each boundary. Interval 0 syncs even after one hour. Interval 1 syncs
	 * after 25 hours but not 23, and interval 2 after 8 days but not 6. With auto sync off, a sync
	 * still happens after 31 days but not after 29.
	 */
	@Test
	public void launchSyncsOnlyWhenItsIntervalHasPassed() throws Exception {
		Support.startServer();
		assertTrue(syncs(true, 0, 1));
		assertFalse(syncs(true, 1, 23));
		assertTrue(syncs(true, 1, 25));
		assertFalse(syncs(true, 2, 6 * 24));
		assertTrue(syncs(true, 2, 8 * 24));
		assertFalse(syncs(false, 0, 29 * 24));
		assertTrue(syncs(false, 0, 31 * 24));
	}
}
