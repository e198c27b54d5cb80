/*
 * Robolectric tests of the jobs that talk to the stub server, which is started once for the class.
 * They cover sync on launch and storage of the result, click logging, tab contents, image tiles,
 * place search, feedback, hot words and the route map. Each test starts from Support.home, drives
 * views by their visible text, takes the intent a click started with Support.started and opens its
 * target with Support.open. Server effects are checked through Support.serverPrinted, and
 * asynchronous results by stepping with Support.runUntil.
 */
package com.braberio.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.braberio.box.conf.UIConf;
import com.braberio.box.models.Item;
import com.braberio.box.models.Table;
import com.braberio.box.utils.DataDeserializer;
import com.braberio.box.utils.MapViewWrapper;
import com.google.android.maps.GeoPoint;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The jobs that reach a server, run against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		Support.startServer();
	}

	/** Switches Main's tab through the tab row, handing Main the intent the row sends it. */
	static void selectTab(Main main, String title) {
		// Main's tab row does not switch in place. It starts an intent with the TAB_CHANGED
		// category, and that intent is handed back to Main through newIntent.
		Support.find(Support.screen(main), title).performClick();
		Intent intent = Support.started(main);
		assertTrue(intent.getCategories().contains("com.fracto.category.TAB_CHANGED"));
		Support.main.newIntent(intent);
	}

	@Test
	public void launchSyncsTablesFromServerAndStoresThem() throws Exception {
		Main main = Support.home();
		assertNotNull(Support.find(Support.screen(main), "最新网址"));
		// Waits twice: first for the file to appear, then until it reads back with seven groups in
		// its first table. A read that throws or returns null counts as not yet, and is retried.
		Support.runUntil(() -> main.getFileStreamPath("boxApp.data").exists());
		Support.runUntil(() -> {
			try (FileInputStream in = main.openFileInput("boxApp.data")) {
				List<Table> stored = DataDeserializer.deserializeTables(in);
				return stored != null && stored.get(0).groups.size() == 7;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void tappingASiteLogsTheClickThenOpensIt() throws Exception {
		Main main = Support.home();
		// The browser intent is checked at once. The logged POST to /click.aspx, carrying the url
		// and its urlid, is waited for afterwards.
		Support.find(Support.screen(main), "头条速递").performClick();
		Intent intent = Support.started(main);
		assertEquals(WebPageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://toutiao.example.com/", ((Item) intent.getSerializableExtra("item")).url);
		Support.runUntil(() -> Support.serverPrinted("POST /click.aspx {url=http://toutiao.example.com/, urlid=101"));
	}

	@Test
	public void toolsTabShowsTable68() {
		// The tools tab's groups replace the home tab's, so 新闻资讯 must be gone.
		Main main = Support.home();
		selectTab(main, "实用工具");
		List<String> texts = Support.texts(Support.screen(main));
		assertTrue(texts.containsAll(List.of("查询工具", "手机工具", "出行工具", "手机归属地")));
		assertTrue(!texts.contains("新闻资讯"));
	}

	@Test
	public void softwareTabTilesLoadImagesAndGroupsOpenTheirList() {
		Main main = Support.home();
		selectTab(main, "装机必备");
		List<ImageView> tiles = new ArrayList<ImageView>();
		for (ImageView iv : Support.views(Support.screen(main), ImageView.class)) {
			// A layout width over 200 tells the tiles apart from other clickable images; seven are
			// expected.
			if (iv.hasOnClickListeners() && iv.getLayoutParams().width > 200) tiles.add(iv);
		}
		assertEquals(7, tiles.size());
		// A tile counts as loaded once its background is a bitmap exactly 232 pixels wide.
		Support.runUntil(() -> tiles.stream().allMatch(t -> t.getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) t.getBackground()).getBitmap().getWidth() == 232));
		// A tile opens its download url with ACTION_VIEW. A group title opens MoreActivity listing
		// that group's items.
		tiles.get(0).performClick();
		Intent view = Support.started(main);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://soft.example/sw1.apk", view.getDataString());

		Support.find(Support.screen(main), "系统工具").performClick();
		Intent intent = Support.started(main);
		MoreActivity more = Support.open(MoreActivity.class, intent);
		assertTrue(Support.texts(Support.screen(more)).containsAll(List.of("系统工具", "文件管理", "手电筒")));
	}

	/**
	 * Each category row starts LocationListActivity with its own text as the keyword extra.
	 */
	@Test
	public void locationTabRowsOpenThePlacesList() {
		Main main = Support.home();
		selectTab(main, "位置导航");
		assertTrue(Support.texts(Support.screen(main)).containsAll(List.of("餐馆", "银行", "酒店", "加油站", "医院", "超市")));
		Support.find(Support.screen(main), "银行").performClick();
		Intent intent = Support.started(main);
		assertEquals(LocationListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("银行", intent.getStringExtra("keyword"));
	}

	/**
	 * Feedback is reached from the settings screen. On submit it shows a toast, returns to
	 * SettingsActivity and posts the email and content to /comment.aspx.
	 */
	@Test
	public void feedbackReachesTheServerAndSettingsComesBack() throws Exception {
		Support.home();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Support.find(Support.screen(settings), "意见反馈").performClick();
		FeedbackActivity feedback = Support.open(FeedbackActivity.class, Support.started(settings));
		Support.field(Support.screen(feedback), "请输入您的问题或建议…").setText("地图很好用");
		Support.field(Support.screen(feedback), "请输入联系方式").setText("user@mail.example");
		Support.find(Support.screen(feedback), "提交").performClick();
		assertEquals("您的意见反馈已经发送，谢谢。", ShadowToast.getTextOfLatestToast());
		assertEquals(SettingsActivity.class.getName(), Support.started(feedback).getComponent().getClassName());
		Support.runUntil(() -> Support.serverPrinted("POST /comment.aspx {email=user@mail.example, content=地图很好用}"));
	}

	@Test
	public void searchListsTheServersHotWords() {
		Main main = Support.home();
		// Tapping the keyword field opens SearchActivity instead of taking input on Main. The hot
		// words arrive from the server later.
		main.findViewById(UIConf.KW_EDIT_ID).performClick();
		SearchActivity search = Support.open(SearchActivity.class, Support.started(main));
		Support.runUntil(() -> Support.find(Support.screen(search), "天气") != null);
		assertTrue(Support.texts(Support.screen(search)).containsAll(List.of("天气", "手机", "小说", "地图")));
	}

	@Test
	public void placesListAfterAFixAndFailureToastWithServerDown() throws Exception {
		Main main = Support.home();
		selectTab(main, "位置导航");
		Support.find(Support.screen(main), "银行").performClick();
		Intent intent = Support.started(main);
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// With GPS enabled the list waits for a fix. The first screen gets none, so after 30
		// seconds of real time it shows a toast and finishes.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// No fix within 30 s: a toast, and the screen closes.
		LocationListActivity unplaced = Support.open(LocationListActivity.class, intent);
		Thread.sleep(30000);
		Support.runUntil(unplaced::isFinishing);
		assertEquals("无法获得您的位置信息, 请重试.", ShadowToast.getTextOfLatestToast());
		LocationListActivity list = Support.open(LocationListActivity.class, intent);
		// A short pause comes before the simulated fix, which the new screen must receive before
		// it searches.
		Thread.sleep(300);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.915925);
		fix.setLongitude(116.448040);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		Support.runUntil(() -> !Support.views(Support.screen(list), ListView.class).isEmpty());
		ListView[] rows = { Support.views(Support.screen(list), ListView.class).get(0) };
		// Five rows come back. A row's texts are the name, an unchecked line, 电话：010-…, and
		// 距离：<number>米.
		assertEquals(5, rows[0].getAdapter().getCount());
		List<String> first = Support.texts(rows[0].getAdapter().getView(0, null, rows[0]));
		List<String> banks = new ArrayList<String>();
		// The stub data file has tab-separated lines of category then name. The first row's name
		// must be one of its banks.
		for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("stubs/server/places.txt"))) {
			if (line.startsWith("银行\t")) banks.add(line.split("\t")[1]);
		}
		assertTrue(first.toString(), banks.contains(first.get(0)));
		assertTrue(first.get(2).startsWith("电话：010-"));
		assertTrue(first.get(3).matches("距离：[0-9.]+米"));
		// Choosing a row opens LocationOnMap with the place as the google_info extra.
		rows[0].performItemClick(null, 0, 0);
		Intent map = Support.started(list);
		assertEquals(LocationOnMap.class.getName(), map.getComponent().getClassName());
		assertEquals(first.get(0), ((com.braberio.box.models.GoogleInfo) map.getSerializableExtra("google_info")).name);

		// With the server stopped, the search fails and the screen ends with the same toast. The
		// finally restarts the server so later tests in the class can still reach it.
		Support.stopServer();
		try {
			LocationListActivity failing = Support.open(LocationListActivity.class, intent);
			Support.runUntil(failing::isFinishing);
			assertEquals("无法获得您的位置信息, 请重试.", ShadowToast.getTextOfLatestToast());
		} finally {
			Support.startServer();
		}
	}

	/**
	 * Native graphics let the map's pixels be counted by colour. 0xffe02020 pixels mark the place;
	 * route pixels in 0xff88ff00 appear only after the route button is pressed.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void mapDrawsTheServersRouteAndDialsThePlace() {
		Support.home();
		com.braberio.box.models.GoogleInfo place = new com.braberio.box.models.GoogleInfo();
		place.name = "建外家常菜馆";
		place.address = "朝阳区建国门外大街84号";
		place.telephone = "010-61620223";
		place.latitude = 39.922325;
		place.longtitude = 116.454034;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationOnMap.class)
				.putExtra("google_info", place).putExtra("lat", 39.915925).putExtra("lon", 116.448040);
		LocationOnMap screen = Support.open(LocationOnMap.class, intent);
		ViewGroup page = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		// The page's second child holds the map, and its third child is the menu row with the
		// route and call buttons.
		MapViewWrapper map = (MapViewWrapper) ((ViewGroup) page.getChildAt(1)).getChildAt(0);
		assertTrue(Support.texts(page).containsAll(List.of("建外家常菜馆", "朝阳区建国门外大街84号", "010-61620223")));
		Support.runUntil(() -> map.getWidth() > 0);
		assertTrue("the place's marker", pixels(map, 0xffe02020) > 0);
		assertEquals(0, pixels(map, 0xff88ff00));

		ViewGroup menu = (ViewGroup) page.getChildAt(2);
		assertEquals(70, menu.getChildAt(0).getHeight());
		menu.getChildAt(0).performClick();
		// The route comes from the server, so its pixels are waited for until more than 50 of them
		// are drawn.
		Support.runUntil(() -> pixels(map, 0xff88ff00) > 50);

		// The place tapped at the map's top edge: the map pans until its bubble shows.
		GeoPoint south = map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() - 30);
		// Centring on the point 30 px above the bottom edge moves the view south by half its
		// height less 30 px. Whatever sat at the old centre now lies 30 px from the top, near the
		// tap at y = 25.
		map.getController().setCenter(south);
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth() / 2, 25, 0));
		// Called only to draw the map once before the centre is read; the count is not used.
		pixels(map, 0);
		// A centre north of the one just set shows that the map panned back up.
		assertTrue(map.getMapCenter().getLatitudeE6() > south.getLatitudeE6());

		menu.getChildAt(1).performClick();
		Intent call = Support.started(screen);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call intent uses the telephone number with its dash removed: 010-61620223 becomes
		// tel:01061620223.
		assertEquals("tel:01061620223", call.getDataString());
	}

	/** How many of the map's pixels have this colour. */
	static int pixels(View view, int color) {
		// Renders the view into a new ARGB bitmap of its current size and counts exact colour
		// matches. The view must already be laid out, which the waits for a positive width ensure.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int count = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (bitmap.getPixel(x, y) == color) count++;
			}
		}
		return count;
	}
}
