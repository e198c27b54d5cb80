package com.braberio.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void withoutNetworkShowsToastThenBundledTables() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Main main = Support.launch().get();
		Support.runUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("没有检测到网络连接.", ShadowToast.getTextOfLatestToast());
		Support.runUntil(() -> Support.find(main.getWindow().getDecorView(), "常用网址") != null);
		List<String> texts = Support.texts(main.getWindow().getDecorView());
		assertTrue(texts.containsAll(List.of("常用网址", "实用工具", "装机必备", "位置导航", "首页", "我的收藏", "历史记录", "设置")));
		assertTrue(texts.containsAll(List.of("新闻资讯", "社区论坛", "小说阅读", "生活服务", "体育娱乐", "财经股票")));
		assertFalse("only the server's edition has it", texts.contains("最新网址"));
	}
}
