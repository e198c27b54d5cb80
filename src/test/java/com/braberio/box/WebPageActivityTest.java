package com.braberio.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.braberio.box.models.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {

	static Item item(String name, String url) {
		Item item = new Item();
		item.name = name;
		item.url = url;
		return item;
	}

	/** Opens the page the way the app does: after Main has started from the launcher. */
	static WebPageActivity open(Item item) {
		Support.launch();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPageActivity.class).putExtra("item", item);
		return Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
	}

	static WebView webView(View view) {
		if (view instanceof WebView) return (WebView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void browsingLoadsThePageAndHeadsTheHistory() {
		BoxApp app = (BoxApp) RuntimeEnvironment.getApplication();
		open(item("旧页", "http://old.example.com/"));
		WebPageActivity page = open(item("新闻", "news.example.com"));
		assertEquals("http://news.example.com", shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl());
		assertTrue(Support.texts(page.getWindow().getDecorView()).contains("新闻"));
		assertEquals("news.example.com", app.getHistoryList().get(0).url);
		assertEquals(2, app.getHistoryList().size());
	}

	@Test
	public void noTraceBrowsingRecordsNothing() {
		BoxApp app = (BoxApp) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("3gBox", 0).edit().putBoolean("KEY_NO_HISTORY", true).commit();
		open(item("新闻", "http://news.example.com/"));
		assertTrue(app.getHistoryList().isEmpty());
	}

	@Test
	public void favouritesButtonAddsThePage() {
		BoxApp app = (BoxApp) RuntimeEnvironment.getApplication();
		Item item = item("新闻", "http://news.example.com/");
		WebPageActivity page = open(item);
		ViewGroup bar = (ViewGroup) ((ViewGroup) webView(page.getWindow().getDecorView()).getParent()).getChildAt(2);
		bar.getChildAt(2).performClick();
		assertEquals(item.url, app.getFavoritesList().get(0).url);
		assertEquals("已添加到我的收藏。", ShadowToast.getTextOfLatestToast());
	}
}
