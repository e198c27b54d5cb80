/*
 * Each test opens WebPageActivity after launching Main and checks what BoxApp keeps for the page:
 * its history list, its favourites list, and a preference that turns history off. The first test
 * follows an address typed into Main through the intent Main starts; the others hand an Item extra
 * straight to the page.
 */
package com.braberio.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.braberio.box.models.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {

	/** Opens the page the way the app does: after Main has started from the launcher. */
	static WebPageActivity open(Item item) {
		Support.launch();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPageActivity.class).putExtra("item", item);
		return Support.open(WebPageActivity.class, intent);
	}

	static WebView webView(WebPageActivity page) {
		return Support.views(page.getWindow().getDecorView(), WebView.class).get(0);
	}

	@Test
	public void browsingLoadsThePageAndHeadsTheHistory() {
		BoxApp app = (BoxApp) RuntimeEnvironment.getApplication();
		// An older page opened first leaves one history entry, so the typed address must come out
		// at index 0 of two.
		open(Support.item("旧页", "http://old.example.com/"));
		// An address typed into Main's header, then Enter.
		Main main = Support.home();
		EditText address = Support.field(main.getWindow().getDecorView(), "输入网址");
		address.setText("news.example.com");
		address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Intent typed = Support.started(main);
		// Robolectric does not start the requested activity itself, so the page is built from the
		// captured intent.
		WebPageActivity page = Support.open(WebPageActivity.class, typed);
		assertEquals("http://news.example.com", shadowOf(webView(page)).getLastLoadedUrl());
		assertTrue(Support.texts(page.getWindow().getDecorView()).contains("news.example.com"));
		assertEquals("news.example.com", app.getHistoryList().get(0).url);
		assertEquals(2, app.getHistoryList().size());
	}

	@Test
	public void noTraceBrowsingRecordsNothing() {
		BoxApp app = (BoxApp) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("3gBox", 0).edit().putBoolean("KEY_NO_HISTORY", true).commit();
		open(Support.item("新闻", "http://news.example.com/"));
		assertTrue(app.getHistoryList().isEmpty());
	}

	@Test
	public void favouritesButtonAddsThePage() {
		BoxApp app = (BoxApp) RuntimeEnvironment.getApplication();
		Item item = Support.item("新闻", "http://news.example.com/");
		WebPageActivity page = open(item);
		// The bar is the WebView parent's third child and the favourites button is the bar's third
		// child; a layout change breaks these indexes.
		ViewGroup bar = (ViewGroup) ((ViewGroup) webView(page).getParent()).getChildAt(2);
		bar.getChildAt(2).performClick();
		assertEquals(item.url, app.getFavoritesList().get(0).url);
		assertEquals("已添加到我的收藏。", ShadowToast.getTextOfLatestToast());
	}
}
