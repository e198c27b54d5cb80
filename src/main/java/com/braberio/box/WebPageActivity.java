/*
 * Builds a full-screen browser in code: a title line, a WebView that takes all remaining height,
 * and a row of three buttons, all sized from a 480×854 reference layout scaled to the device
 * screen. onCreate reads the Item extra and passes it to BoxApp.addToHistory unless the
 * KEY_NO_HISTORY preference in "3gBox" is set, then loads its url. The buttons and the back key
 * all drive the same WebView, and the add button hands the same item to BoxApp.addToFavorites.
 * onResume and onPause forward each lifecycle step to MobclickAgent.
 */
package com.braberio.box;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braberio.box.conf.UIConf;
import com.braberio.box.models.Item;
import com.mobclick.android.MobclickAgent;

/**
 * The app's browser: shows the "item" extra's url under a title line with its name, records it in
 * the history unless no-trace browsing is on, and offers back, forward and add to favourites.
 */
public class WebPageActivity extends Activity {

	/**
	 * Device size divided by the 480×854 reference size. They are set first in onCreate because
	 * scale and scaleY read them while the views are built.
	 */
	private float scaleFactorX;
	private float scaleFactorY;
	private Item item;
	private WebView webView;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scaleFactorX = BoxApp.screenWidth / 480f;
		scaleFactorY = BoxApp.screenHeight / 854f;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		item = (Item) getIntent().getSerializableExtra("item");
		final BoxApp app = (BoxApp) getApplication();
		SharedPreferences sp = getSharedPreferences("3gBox", MODE_PRIVATE);
		// The history is written before any view is built. False is the default, so a device with
		// no stored setting records every visit.
		if (!sp.getBoolean("KEY_NO_HISTORY", false)) {
			app.addToHistory(item);
		}

		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(this);
		// The height is 90 in reference units. That is 90 px on an 854-high screen, and (int)(90 ×
		// 1280/854) = 134 px on a 1280-high one.
		title.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, scaleY(90)));
		title.setBackgroundResource(R.drawable.around_list_title_bg);
		title.setText(item.name);
		title.setSingleLine();
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		page.addView(title);

		webView = new WebView(this);
		// Links open inside this view, not in another browser.
		webView.setWebViewClient(new WebViewClient());
		// Height 0 with weight 1 lets the WebView take whatever the title and the menu row leave.
		// This keeps the fixed-height menu row, added after it, on screen.
		page.addView(webView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 0, 1));
		String url = item.url.trim();
		webView.loadUrl(url.contains("://") ? url : "http://" + url);

		LinearLayout opMenuLine = new LinearLayout(this);
		opMenuLine.setBackgroundResource(R.drawable.op_menu_bg);
		opMenuLine.setGravity(Gravity.CENTER_VERTICAL);
		page.addView(opMenuLine, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, scaleY(UIConf.OP_MENU_HEIGHT)));

		// The buttons are added in this order: back, forward, add. The tests find the add button
		// at index 2 of this row.
		addMenuButton(opMenuLine, R.drawable.prepage, new OnClickListener() {
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		addMenuButton(opMenuLine, R.drawable.nextpage, new OnClickListener() {
			public void onClick(View v) {
				if (webView.canGoForward()) {
					webView.goForward();
				}
			}
		});
		// Adds the item on every press and shows a confirming toast. What happens to a url already
		// in the favourites is up to BoxApp.addToFavorites.
		addMenuButton(opMenuLine, R.drawable.addpage, new OnClickListener() {
			public void onClick(View v) {
				app.addToFavorites(item);
				Toast.makeText(WebPageActivity.this, "已添加到我的收藏。", Toast.LENGTH_SHORT).show();
			}
		});

		setContentView(page);
	}

	/**
	 * Each button has width 0 and weight 1, so the buttons share the row equally however many
	 * there are. The height and left margin scale like the rest of the screen; scaleY(72) is 72 px
	 * on an 854-high screen.
	 */
	private void addMenuButton(ViewGroup parent, int resId, OnClickListener listener) {
		ImageButton button = new ImageButton(this);
		button.setImageResource(resId);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setOnClickListener(listener);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, scaleY(72), 1);
		lp.leftMargin = scale(5);
		parent.addView(button, lp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes back in the page while it can; otherwise the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Scales a reference width and truncates the result. On a 720-wide screen, scale(5) = (int)(5
	 * × 1.5) = 7.
	 */
	private int scale(int fullSize) {
		return (int) (fullSize * scaleFactorX);
	}

	/**
	 * Scales against the reference height of 854. Every height in this screen goes through it.
	 */
	private int scaleY(int fullSize) {
		return (int) (fullSize * scaleFactorY);
	}
}
