/*
 * Builds the app's fixed header: a search line with logo, URL field and search button, and below
 * it a row of four text tabs with thin dividers between them. Typing an address and pressing Enter
 * opens WebPageActivity with that text, and the search button opens SearchActivity. Tapping a tab
 * restyles it and sends Main an intent with that tab's index. create stores the header in
 * widgetRootView so getRootView can reuse it, and resets the selected-tab state so the first tab
 * is highlighted without sending a tab-change intent.
 */
package com.braberio.box.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braberio.box.Main;
import com.braberio.box.R;
import com.braberio.box.SearchActivity;
import com.braberio.box.WebPageActivity;
import com.braberio.box.conf.UIConf;
import com.braberio.box.models.Item;

import java.lang.ref.WeakReference;

public class MainFrameWidget extends AbsWidget {
	
	/**
	 * Reference height of the whole header in 854-high units: the search line's 101 plus the tab
	 * row's 71. LocationTabContentWidget subtracts it from the screen height.
	 */
	public static int HEAD_HEIGHT = 172;
	
	/**
	 * One listener shared by all four tabs; it sends every tap to selectTab.
	 */
	private View.OnClickListener tabClickedListener;
	
	public MainFrameWidget(Context context) {
		super(context);
		tabClickedListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(v);
			}
		};
	}
	
	@Override
	public View create() {
		// Without a context nothing can be built, so no view is returned.
		if (context == null) {
			return null;
		}
		
		// This must be reset before the first selectTab call below, so that call only highlights
		// the first tab and does not launch Main.
		currentTabId = 0;
		
		RelativeLayout head = new RelativeLayout(context);
		LinearLayout.LayoutParams headLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, scaleY(HEAD_HEIGHT));
		head.setLayoutParams(headLayout);
		
		RelativeLayout searchLine = new RelativeLayout(context);
		searchLine.setId(UIConf.SEARCH_LINE_ID);
		searchLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, scaleY(101) + 1));
		searchLine.setPadding(scale(5), 0, 0, 0);
		
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_background);
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		// Repeats the head background horizontally and stretches its edge pixels vertically to
		// fill the height.
		bd.setTileModeXY(TileMode.REPEAT, TileMode.CLAMP);
		bd.setDither(true);
		searchLine.setBackgroundDrawable(bd);
		
		head.addView(searchLine);
		
		View logoView = new View(context);
		logoView.setId(UIConf.LOGO_ID);
		logoView.setBackgroundResource(R.drawable.logo);
		RelativeLayout.LayoutParams logoViewLayout = new RelativeLayout.LayoutParams(scale(170), scale(55));
		logoViewLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		
		searchLine.addView(logoView, logoViewLayout);
		
		LinearLayout searchContainer = new LinearLayout(context);
		searchContainer.setPadding(scale(12), scaleY(12), 0, 0);
		RelativeLayout.LayoutParams searchContainerLayout = new RelativeLayout.LayoutParams(scale(300), LayoutParams.WRAP_CONTENT);
		searchContainerLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		// Places the search field and button to the right of the logo, which is why the logo gets
		// its id first.
		searchContainerLayout.addRule(RelativeLayout.RIGHT_OF, UIConf.LOGO_ID);
		
		searchLine.addView(searchContainer, searchContainerLayout);
		
		final EditText urlSearchEdit = new EditText(context);
		urlSearchEdit.setGravity(Gravity.CENTER_VERTICAL);
		urlSearchEdit.setPadding(scale(30), 0, 0, 0);
		urlSearchEdit.setId(UIConf.URL_SEARCH_EDIT_ID);
		urlSearchEdit.setTextSize(13);
		urlSearchEdit.setHint("输入网址");
		
		urlSearchEdit.setBackgroundResource(R.drawable.head_inputurl);
		
		urlSearchEdit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Enter is consumed on both key-down and key-up so the field does not also handle
				// it, but the page opens only on key-down, once per press.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					ret = true;
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						Intent it = new Intent(context, WebPageActivity.class);
						Item mItem = new Item();
						// The typed text is used as both the item's name and its URL.
						mItem.name = urlSearchEdit.getText().toString();
						mItem.url = mItem.name;
						mItem.desc = "";
						it.putExtra("item", mItem);
						context.startActivity(it);
					}
				}
				return ret;
			}
		});
		
		LinearLayout.LayoutParams urlSearchEditLayout = new LinearLayout.LayoutParams(scale(180), scaleY(60));
		searchContainer.addView(urlSearchEdit, urlSearchEditLayout);
		
		// search key word button
		ImageView kwSearchBtn = new ImageView(context);
		kwSearchBtn.setId(UIConf.KW_EDIT_ID);
		kwSearchBtn.setBackgroundResource(R.drawable.head_search);
		LinearLayout.LayoutParams kwSearchBtnLayout = new LinearLayout.LayoutParams(scale(100), scaleY(60));
		kwSearchBtnLayout.leftMargin = scale(5);
		
		searchContainer.addView(kwSearchBtn, kwSearchBtnLayout);
		kwSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, SearchActivity.class);
				context.startActivity(intent);
			}
		});
		
		RelativeLayout tabView = new RelativeLayout(context);
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tab_bg);
		BitmapDrawable tabBd = new BitmapDrawable(bitmap);
		tabBd.setTileModeXY(TileMode.REPEAT, TileMode.CLAMP);
		tabBd.setDither(true);
		tabView.setBackgroundDrawable(tabBd);
		tabView.setPadding(scaleY(8), 0, 0, 0);
		RelativeLayout.LayoutParams tabViewLayout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, scaleY(71));
		// The tab row sits directly below the search line inside the head.
		tabViewLayout.addRule(RelativeLayout.BELOW, UIConf.SEARCH_LINE_ID);
		
		head.addView(tabView, tabViewLayout);
		
		// add tab item
		
		// url tab
		Button tabItem = new Button(context);
		tabItem.setFocusableInTouchMode(true);
		tabItem.setId(UIConf.TAB_URLS_ID);
		tabItem.setText("常用网址");
		tabItem.setPadding(0, scaleY(8), 0, 0);
		tabItem.setGravity(Gravity.CENTER_HORIZONTAL);
		tabItem.setTextColor(Color.WHITE);
		tabItem.setBackgroundColor(Color.TRANSPARENT);
		// Sets the paint's text size in raw pixels scaled to the screen width, not through the
		// view's sp-based setTextSize.
		tabItem.getPaint().setTextSize(scale(22));
		tabItem.setOnClickListener(tabClickedListener);
		RelativeLayout.LayoutParams tabItemLayout = new RelativeLayout.LayoutParams(scale(104), scaleY(57));
		tabItemLayout.rightMargin = scale(7);
		tabItemLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tabView.addView(tabItem, tabItemLayout);
		
		// currentTabId is still 0 here, so selectTab only applies the selected style.
		selectTab(tabItem);
		
		// tab sep
		RelativeLayout.LayoutParams tabSepLayout = new RelativeLayout.LayoutParams(1, LayoutParams.WRAP_CONTENT);
		// Tabs and separators chain from left to right by id: each separator sits to the right of
		// the tab before it, and the next tab sits to the right of that separator.
		tabSepLayout.addRule(RelativeLayout.RIGHT_OF, UIConf.TAB_URLS_ID);
		tabSepLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		tabView.addView(createTabSep(UIConf.TAB_URLS_SEP_ID), tabSepLayout);
		
		// utility tab
		tabItem = new Button(context);
		tabItem.setFocusableInTouchMode(true);
		tabItem.setId(UIConf.TAB_TOOLS_ID);
		tabItem.setText("实用工具");
		tabItem.setPadding(0, scaleY(8), 0, 0);
		tabItem.setGravity(Gravity.CENTER_HORIZONTAL);
		
		tabItem.setTextColor(Color.WHITE);
		tabItem.setBackgroundColor(Color.TRANSPARENT);
		tabItem.getPaint().setTextSize(scale(22));
		tabItem.setOnClickListener(tabClickedListener);
		tabItemLayout = new RelativeLayout.LayoutParams(scale(104), scaleY(57));
		tabItemLayout.leftMargin = scale(8);
		tabItemLayout.rightMargin = scale(7);
		tabItemLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tabItemLayout.addRule(RelativeLayout.RIGHT_OF, UIConf.TAB_URLS_SEP_ID);
		tabView.addView(tabItem, tabItemLayout);
		
		// tab sep
		tabSepLayout = new RelativeLayout.LayoutParams(1, LayoutParams.WRAP_CONTENT);
		tabSepLayout.addRule(RelativeLayout.RIGHT_OF, UIConf.TAB_TOOLS_ID);
		tabView.addView(createTabSep(UIConf.TAB_TOOLS_SEP_ID), tabSepLayout);
		
		// software tab
		tabItem = new Button(context);
		tabItem.setFocusableInTouchMode(true);
		tabItem.setId(UIConf.TAB_SW_ID);
		tabItem.setText("装机必备");
		tabItem.setPadding(0, scaleY(8), 0, 0);
		tabItem.setGravity(Gravity.CENTER_HORIZONTAL);
		tabItem.setTextColor(Color.WHITE);
		tabItem.setBackgroundColor(Color.TRANSPARENT);
		tabItem.getPaint().setTextSize(scale(22));
		tabItem.setOnClickListener(tabClickedListener);
		tabItemLayout = new RelativeLayout.LayoutParams(scale(104), scaleY(57));
		tabItemLayout.leftMargin = scale(8);
		tabItemLayout.rightMargin = scale(7);
		tabItemLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tabItemLayout.addRule(RelativeLayout.RIGHT_OF, UIConf.TAB_TOOLS_SEP_ID);
		tabView.addView(tabItem, tabItemLayout);
		
		tabSepLayout = new RelativeLayout.LayoutParams(1, LayoutParams.WRAP_CONTENT);
		tabSepLayout.addRule(RelativeLayout.RIGHT_OF, UIConf.TAB_SW_ID);
		tabView.addView(createTabSep(UIConf.TAB_SW_SEP_ID), tabSepLayout);
		
		// walkaround tab
		tabItem = new Button(context);
		tabItem.setFocusableInTouchMode(true);
		tabItem.setId(UIConf.TAB_LOCATION_ID);
		tabItem.setText("位置导航");
		tabItem.setPadding(0, scaleY(8), 0, 0);
		tabItem.setGravity(Gravity.CENTER_HORIZONTAL);
		tabItem.setTextColor(Color.WHITE);
		tabItem.setBackgroundColor(Color.TRANSPARENT);
		tabItem.getPaint().setTextSize(scale(22));
		tabItem.setOnClickListener(tabClickedListener);
		tabItemLayout = new RelativeLayout.LayoutParams(scale(104), scaleY(57));
		tabItemLayout.leftMargin = scale(8);
		tabItemLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tabItemLayout.addRule(RelativeLayout.RIGHT_OF, UIConf.TAB_SW_SEP_ID);
		tabView.addView(tabItem, tabItemLayout);
		
		// Held weakly, so getRootView returns this same header as long as something else still
		// holds it.
		widgetRootView = new WeakReference<View>(head);
		return head;
	}
	
	/**
	 * Id of the highlighted tab; 0 means no tab has been selected since the last create.
	 */
	private int currentTabId;
	
	private void selectTab(View v) {
		// A first selection, or a repeat tap on the current tab, only applies the selected style
		// and sends nothing.
		if (currentTabId == v.getId() || currentTabId == 0) {
			currentTabId = v.getId();
			TextView tabView = (TextView) v;
			tabView.setBackgroundResource(R.drawable.tab_item_selected_bg);
			tabView.setTextColor(Color.rgb(30, 44, 73));
		} else {
			Button prevTab = null;
			// Finds the previously selected tab among the tapped tab's siblings by id; separators
			// have other ids and never match.
			ViewGroup tabsContainer = (ViewGroup) v.getParent();
			int childCount = tabsContainer.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = tabsContainer.getChildAt(i);
				if (child.getId() == currentTabId) {
					prevTab = (Button) child;
				}
			}
			
			if (prevTab != null) {
				prevTab.setTextColor(Color.WHITE);
				prevTab.setBackgroundDrawable(null);
			}
			
			currentTabId = v.getId();
			
			// Maps the tab id to its position, 0 to 3 from left to right; an unknown id stays at
			// 0.
			int index = 0;
			if (currentTabId == UIConf.TAB_URLS_ID) {
				index = 0;
			} else if (currentTabId == UIConf.TAB_TOOLS_ID) {
				index = 1;
			} else if (currentTabId == UIConf.TAB_SW_ID) {
				index = 2;
			} else if (currentTabId == UIConf.TAB_LOCATION_ID) {
				index = 3;
			}
			
			// Sends the index to Main with a tab-change category and the reorder-to-front flag, so
			// an existing Main instance comes to the front instead of a new one being stacked.
			Intent intent = new Intent("android.intent.action.MAIN");
			intent.setClass(context, Main.class);
			intent.putExtra("tabIndex", index);
			intent.addCategory("com.fracto.category.TAB_CHANGED");
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			prevTab = (Button) v;
			prevTab.setBackgroundResource(R.drawable.tab_item_selected_bg);
			prevTab.setTextColor(Color.rgb(30, 44, 73));
			
			context.startActivity(intent);
		}
	}
	
	/**
	 * Creates a divider with the given id so the next tab can be laid out to its right.
	 */
	private View createTabSep(int id) {
		View v = new View(context);
		v.setId(id);
		v.setBackgroundResource(R.drawable.tab_sep);
		return v;
	}
	
	/**
	 * This widget ignores incoming intents.
	 */
	@Override
	public void onIntent(Intent intent) {
		
	}
}
