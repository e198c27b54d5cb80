/*
 * Builds the app's home screen: a tinted content area with a head frame above a swappable
 * tab-content widget, and a bottom block holding an optional ad banner and four operation menu
 * items. buildWidgets lays this out, wrapping the content area in a full-page ScrollView only when
 * the current tab widget does not scroll by itself. changeTabContentByTabIndex re-wraps or unwraps
 * it when a tab change switches between the two kinds. Tab widgets are cached by tab index under
 * weak references and rebuilt once collected. onNewIntent either changes the tab or resets the
 * menu highlight to the home item. showAd builds the banner on its first call, then toggles it
 * together with a white placeholder that reserves the banner's height inside the tab content.
 */
package com.braberio.box;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.FocusFinder;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braberio.box.conf.AppConf;
import com.braberio.box.conf.UIConf;
import com.braberio.box.utils.DimensionUtils;
import com.braberio.box.widgets.LocationTabContentWidget;
import com.braberio.box.widgets.MainFrameWidget;
import com.braberio.box.widgets.ScrollableWidget;
import com.braberio.box.widgets.SoftwareTabContentWidget;
import com.braberio.box.widgets.ToolsTabContentWidget;
import com.braberio.box.widgets.UrlsTabContentWidget;
import com.braberio.box.widgets.Widget;
import com.brarelix.android.ads.AdBannerView;
import com.brarelix.android.ads.AdManager;
import com.brarelix.android.ads.FtadSdk;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Main extends BaseActivity {

	/**
	 * Parent passed to buildWidgets. Its child 0 is either fullPageScrollView or widgetContainer,
	 * and changeTabContentByTabIndex tests child 0 to decide whether to re-wrap the content.
	 */
	private ViewGroup root;
	private ViewGroup adContainer;
	/**
	 * White view placed inside the tab content's "TabContentLinear" view and sized to the banner
	 * height. It is moved to the new content on every tab change.
	 */
	private View adPlaceHolder;
	private LinearLayout bottomBlock;
	private ScrollView fullPageScrollView;
	private RelativeLayout widgetContainer;
	private ViewGroup tabContentContainer;
	/**
	 * Keys are tab indices as strings ("0" to "3"). A widget whose reference has been cleared is
	 * rebuilt on its next use.
	 */
	private Map<String, WeakReference<Widget>> tabContentWidgets = new HashMap<String, WeakReference<Widget>>();
	private AdManager manager;
	/**
	 * Set by createOpMenuItem for the item created as selected, so it is non-null after
	 * buildWidgets. The click handler and onNewIntent read it without a null check.
	 */
	View currentSelectOpMenuItemView = null;

	/**
	 * Stored as the tag of each item view, so the highlight code can swap the icon between its
	 * selected and unselected drawables.
	 */
	private class OpMenuItem {
		int index;
		ImageView icon;
		int selectedResId;
		int unselectedResId;
	};

	@Override
	protected void buildWidgets(ViewGroup root) {
		this.root = root;

		// Built even when the default tab scrolls by itself, so a later tab change can wrap the
		// content without creating a new one.
		fullPageScrollView = new ScrollView(this);
		// Height is the screen minus scaleY(UIConf.OP_MENU_HEIGHT), the op menu line height, so content ends above
		// the bottom bar.
		LayoutParams scrollViewParam = new LayoutParams(
				LayoutParams.FILL_PARENT, BoxApp.screenHeight - scaleY(UIConf.OP_MENU_HEIGHT));
		fullPageScrollView.setLayoutParams(scrollViewParam);
		fullPageScrollView.setBackgroundColor(Color.rgb(247, 247, 247));

		widgetContainer = new RelativeLayout(this);
		LayoutParams containerParam = new LayoutParams(
				LayoutParams.FILL_PARENT, BoxApp.screenHeight - scaleY(UIConf.OP_MENU_HEIGHT));
		widgetContainer.setLayoutParams(containerParam);
		widgetContainer.setBackgroundColor(Color.rgb(247, 247, 247));

		// build head frame
		MainFrameWidget mainFrame = new MainFrameWidget(this);
		View frameView = mainFrame.create();
		// The id lets the RelativeLayout.BELOW rule below place the tab content under the head
		// frame.
		frameView.setId(UIConf.MAIN_FRAME_ID);
		widgetContainer.addView(frameView);

		tabContentContainer = new RelativeLayout(this);
		RelativeLayout.LayoutParams tcParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tcParam.addRule(RelativeLayout.BELOW, UIConf.MAIN_FRAME_ID);
		widgetContainer.addView(tabContentContainer, tcParam);

		tabContentContainer.setBackgroundColor(Color.rgb(247, 247, 247));
		tabContentContainer.setBackgroundColor(Color.GRAY);
		// The one-pixel bottom padding on a gray background leaves a gray line under the tab
		// content.
		tabContentContainer.setPadding(0, 0, 0, 1);

		// add op menu items
		bottomBlock = new LinearLayout(this);
		bottomBlock.setOrientation(LinearLayout.VERTICAL);

		LinearLayout opMenuLine = new LinearLayout(this);
		opMenuLine.setBackgroundResource(R.drawable.op_menu_bg);
		opMenuLine.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				scaleY(UIConf.OP_MENU_HEIGHT)));

		// The home item is the only one created as selected. All four items divide the width by 4.
		createOpMenuItem(opMenuLine, "\u9996\u9875", UIConf.MENU_INDEX_ID,
				R.drawable.home_unselected, R.drawable.home_selected, true, 4);
		createOpMenuItem(opMenuLine, "\u6211\u7684\u6536\u85cf", UIConf.MENU_FAVORITES_ID,
				R.drawable.fav_unselected, R.drawable.fav_selected, false, 4);
		createOpMenuItem(opMenuLine, "\u5386\u53f2\u8bb0\u5f55", UIConf.MENU_HISTORY_ID,
				R.drawable.histry_unselected, R.drawable.histry_selected,
				false, 4);
		createOpMenuItem(opMenuLine, "\u8bbe\u7f6e", UIConf.MENU_SETTINGS_ID,
				R.drawable.settings_unselected, R.drawable.settings_selected,
				false, 4);

		bottomBlock.addView(opMenuLine);

		// add tab content widget for the first time
		FrameLayout.LayoutParams containerParam1 = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Bottom gravity keeps the block at the bottom of root, drawn over the content.
		containerParam1.gravity = Gravity.BOTTOM;

		Widget defaultTabContent = getDefaultTabContentWidget();
		View tvContentView = defaultTabContent.getRootView();
		// If the default widget has no root view, neither container is attached and root receives
		// only the bottom block.
		if (tvContentView != null) {
			if (!defaultTabContent.isScrollable()) {
				root.addView(fullPageScrollView);
				fullPageScrollView.addView(widgetContainer);
			} else {
				root.addView(widgetContainer);
			}
			tabContentContainer.addView(tvContentView);
		}

		// Added after the content, so the content stays child 0 of root, which the tab-switching
		// checks rely on.
		root.addView(bottomBlock, containerParam1);

		// The first call creates the banner and its manager rather than toggling visibility.
		showAd(true);
	}

	View indexPageOpMenuItemView;

	/**
	 * Create operation menus
	 * 
	 * @param parent
	 * @param name
	 * @param index
	 * @param unselectedResId
	 * @param selectedResId
	 * @param currentIndexPage
	 * @param menuCount
	 */
	private void createOpMenuItem(ViewGroup parent, String name, final int index, int unselectedResId,
			int selectedResId, boolean currentIndexPage, int menuCount) {
		
		// A zero count falls back to 4, which avoids dividing by zero in the width below.
		if(menuCount == 0) {
			menuCount = 4;
		}

		LinearLayout item = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(BoxApp.screenWidth - scale(25)) / menuCount, scaleY(72));
		lp.leftMargin = scale(5);
		lp.topMargin = scaleY(4);
		item.setPadding(0, scaleY(4), 0, 0);
		item.setLayoutParams(lp);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setGravity(Gravity.CENTER_HORIZONTAL);

		// cal icon size
		ImageView currentIndexPageIcon = new ImageView(this);
		Drawable drawable = this.getResources().getDrawable(
				currentIndexPage ? selectedResId : unselectedResId);
		// Integer math runs before scaling: an intrinsic width of 48 gives 48 * 4 / 5 = 38.
		// getFitSize then receives bounds of 34 and 44, that is 90% and just under 120%.
		int size = scale(drawable.getIntrinsicWidth() * 4 / 5);
		// using the same size for width and height
		size = DimensionUtils.getFitSize(size, (int) (size * 0.9),
				(int) (size * 1.2) - 1);
		currentIndexPageIcon.setLayoutParams(new LayoutParams(
				size, size));
		currentIndexPageIcon.setImageDrawable(drawable);
		item.addView(currentIndexPageIcon);

		TextView mainPageTextView = new TextView(this);
		mainPageTextView.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		mainPageTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		mainPageTextView.setText(name);
		mainPageTextView.setTextColor(Color.WHITE);
		mainPageTextView.setTextSize(14);

		// Only the selected item gets the translucent white background and becomes the current
		// selection.
		if (currentIndexPage) {
			item.setBackgroundColor(Color.argb(150, 255, 255, 255));
			currentSelectOpMenuItemView = item;
		}
		item.addView(mainPageTextView);
		OpMenuItem tag = new OpMenuItem();
		tag.index = index;
		tag.icon = currentIndexPageIcon;
		tag.selectedResId = selectedResId;
		tag.unselectedResId = unselectedResId;
		item.setTag(tag);
		// Remembered so onNewIntent can move the highlight back to home.
		if (index == UIConf.MENU_INDEX_ID) {
			indexPageOpMenuItemView = item;
		}
		parent.addView(item);

		item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				View v = currentSelectOpMenuItemView;

				// A click on the already-selected item does nothing. Otherwise the highlight and
				// icons move first, and only then is an activity launched.
				if (v != view) {
					v.setBackgroundColor(Color.TRANSPARENT);
					OpMenuItem t = (OpMenuItem) v.getTag();
					t.icon.setImageDrawable(getResources().getDrawable(
							t.unselectedResId));
					view.setBackgroundColor(Color.argb(150, 255, 255, 255));
					currentSelectOpMenuItemView = view;
					try {
						t = (OpMenuItem) view.getTag();
						t.icon.setImageDrawable(getResources().getDrawable(
								t.selectedResId));
						// The home index has no case, so selecting home only moves the highlight.
						// Favorites and history open the same activity and differ only by the
						// "type" extra.
						switch (t.index) {
						case UIConf.MENU_FAVORITES_ID:
							Log.i("Item", "FAV");
							Intent favIntent = new Intent(Main.this,
									HistoryActivity.class);
							favIntent.putExtra("type", BoxApp.FAVORITES);
							Main.this.startActivity(favIntent);
							break;
						case UIConf.MENU_HISTORY_ID:
							Log.i("Item", "HIS");
							Intent historyIntent = new Intent(Main.this,
									HistoryActivity.class);
							historyIntent.putExtra("type", BoxApp.HISTORY);
							Main.this.startActivity(historyIntent);
							break;
						case UIConf.MENU_SETTINGS_ID:
							Log.i("Item", "SETTINGS");
							Intent settingsIntent = new Intent(Main.this,
									SettingsActivity.class);
							Main.this.startActivity(settingsIntent);
							break;
						}
					} catch (Exception e) {
					}
				}
			}
		});

	}

	// create 1st time tab content widget
	private Widget getDefaultTabContentWidget() {
		// Returns the cached tab-0 widget, or builds a UrlsTabContentWidget (the same type as case
		// 0 below) and caches it.
		Widget firstTvContent;
		WeakReference<Widget> wr = tabContentWidgets.get("0");
		if (wr != null) {
			firstTvContent = wr.get();
			if (null == firstTvContent) {
				firstTvContent = new UrlsTabContentWidget(this);
				wr = new WeakReference<Widget>(firstTvContent);
				tabContentWidgets.put("0", wr);
			}
		} else {
			firstTvContent = new UrlsTabContentWidget(this);
			wr = new WeakReference<Widget>(firstTvContent);
			tabContentWidgets.put("0", wr);
		}

		return firstTvContent;
	}

	/**
	 * When a new intent received, we have to switch the tab content by tab
	 * index, if the intent is to change the tab content.
	 */
	@Override
	protected void onNewIntent(Intent newIntent) {
		// An intent in the tab-changed category must carry extras with "tabIndex". Any other
		// intent is treated as a return to this activity.
		if (newIntent.getCategories() != null
				&& newIntent.getCategories().contains(
						"com.fracto.category.TAB_CHANGED")) {
			int tabIndex = newIntent.getExtras().getInt("tabIndex");
			changeTabContentByTabIndex(tabIndex);
			Log.d("3gBoxDebug", "Main on new intent-> tab changed!");
		} else {
			Log.d("3gBoxDebug", "Main on new intent-> came back from other activities!");
			// Set index selection, when back to main activity.
			View v = currentSelectOpMenuItemView;
			// Moves the highlight back to home, mirroring the click handler's steps.
			if (v != indexPageOpMenuItemView) {
				v.setBackgroundColor(Color.TRANSPARENT);
				OpMenuItem t = (OpMenuItem) v.getTag();
				t.icon.setImageDrawable(getResources().getDrawable(
						t.unselectedResId));
				indexPageOpMenuItemView.setBackgroundColor(Color.argb(150, 255,
						255, 255));
				currentSelectOpMenuItemView = indexPageOpMenuItemView;
				try {
					t = (OpMenuItem) indexPageOpMenuItemView.getTag();
					t.icon.setImageDrawable(getResources().getDrawable(
							t.selectedResId));
				} catch (Exception e) {
				}
			}
			// Gives focus to the view found by a leftward focus search from the content container.
			FocusFinder.getInstance().findNextFocus(widgetContainer, null, View.FOCUS_LEFT).requestFocus();
		}

		super.onNewIntent(newIntent);
	}

	/**
	 * Clears the old content, takes the widget from the cache or builds and caches it, then
	 * adjusts scroll wrapping, the placeholder and the ad. An index outside 0 to 3 builds nothing,
	 * so the content stays empty and the wrapping is left as it was.
	 */
	private void changeTabContentByTabIndex(int tabIndex) {
		Widget currentWidget = null;
		if (tabContentContainer != null) {
			// Old content is removed before any new view is added, so only one tab's view is
			// shown.
			tabContentContainer.removeAllViews();
			WeakReference<Widget> tcw = tabContentWidgets.get(String
					.valueOf(tabIndex));
			if (tcw != null) {
				currentWidget = tcw.get();
				if (null != currentWidget) {
					View v = currentWidget.getRootView();
					if (v != null) {
						tabContentContainer.addView(v);
					}
				} else {
					currentWidget = buildTabContentWidgetByTabIndex(tabIndex);
					if (currentWidget != null) {
						tcw = new WeakReference<Widget>(currentWidget);
						tabContentWidgets.put(String.valueOf(tabIndex), tcw);
						View v = currentWidget.getRootView();
						if (v != null) {
							tabContentContainer.addView(v);
						}
					}
				}
			} else {
				currentWidget = buildTabContentWidgetByTabIndex(tabIndex);
				if (currentWidget != null) {
					tcw = new WeakReference<Widget>(currentWidget);
					tabContentWidgets.put(String.valueOf(tabIndex), tcw);
					View v = currentWidget.getRootView();
					if (v != null) {
						tabContentContainer.addView(v);
					}
				}
			}

			if (currentWidget != null) {
				// A widget that scrolls by itself is taken out of the outer ScrollView, and any
				// other widget is put back into it. Each view is detached from its parent before
				// being added elsewhere, because an Android view can have only one parent.
				// Inserting at index 0 keeps the content beneath the bottom block.
				if (currentWidget.isScrollable()) {
					if (root.getChildAt(0) == fullPageScrollView) {
						root.removeView(fullPageScrollView);
						fullPageScrollView.removeView(widgetContainer);
						root.addView(widgetContainer, 0);
					}
				} else if (root.getChildAt(0) == widgetContainer) {
					root.removeView(widgetContainer);
					root.addView(fullPageScrollView, 0);
					fullPageScrollView.addView(widgetContainer);
				}
			}

			// The placeholder follows the content into the new widget's "TabContentLinear" view.
			// If that view is absent, the placeholder stays detached.
			if (adPlaceHolder != null) {
				ViewGroup vg = (ViewGroup) adPlaceHolder.getParent();
				if (vg != null) {
					vg.removeView(adPlaceHolder);
				}

				View v = tabContentContainer.findViewWithTag("TabContentLinear");
				if (v != null) {
					vg = (ViewGroup) v;
					vg.addView(adPlaceHolder);
				}
			}
		}

		// Tabs 0 and 1 show the ad, and every other index hides it.
		switch (tabIndex) {
		case 0:
		case 1:
			Log.i("3gBoxDebug", "show adview.");
			showAd(true);
			break;
		default:
			Log.i("3gBoxDebug", "hide adview.");
			showAd(false);
			break;
		}
	}

	/**
	 * Maps indices 0 to 3 to new widgets and returns null for any other index.
	 */
	private Widget buildTabContentWidgetByTabIndex(int tabIndex) {
		ScrollableWidget currentWidget;
		switch (tabIndex) {
		case 0:
			currentWidget = new UrlsTabContentWidget(this);
			break;
		case 1:
			currentWidget = new ToolsTabContentWidget(this);
			break;
		case 2:
			currentWidget = new SoftwareTabContentWidget(this);
			break;
		case 3:
			currentWidget = new LocationTabContentWidget(this);
			break;
		default:
			currentWidget = null;
			break;
		}
		return currentWidget;

	}

	/**
	 * A null pid makes showAd use its default publisher id.
	 */
	public void showAd(boolean showFlag) {
		showAd(showFlag, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Sets up analytics and the ad SDK config. onDestroy releases the SDK config.
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.onError(this);
        MobclickAgent.update(this);
        FtadSdk.initSdkConfig(getApplicationContext(), false);
	}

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
	protected void onStart() {
		super.onStart();
		// manager exists only after the first showAd call has built the banner. Its start and stop
		// follow the activity's visibility.
		if(manager != null) {
			manager.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(manager != null) {
			manager.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		FtadSdk.releaseSdkConfig(getApplicationContext());
	}

	boolean isAdClosed = false;
	/**
	 * Last nonzero measured banner height. It stays 0 until the banner has been laid out.
	 */
	int adViewHeight = 0;

	public void showAd(boolean showFlag, String pid) {
		// Does nothing when ads are disabled in AppConf or isAdClosed is set.
		if (!AppConf.isShowAd() || isAdClosed) {
			return;
		}
		if (pid == null)
			pid = "38";
		// First call: builds the banner and its manager, with a download interval of 30, and puts
		// it at index 0 of bottomBlock, above the menu. showFlag is ignored on this call.
		if (adContainer == null) {
			adContainer = new FrameLayout(this);
			adContainer.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			
			AdBannerView ad = new AdBannerView(this);
			ad.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			
			ad.setFadeImage(true);
			ad.setBackgroundColor(0xffffff);
			ad.setShowCloseButton(true);

			manager = new AdManager();
			manager.addAdBannerView(ad);
			manager.setDownloadInterval(30);
			manager.setPublisherId(pid);
			
			adContainer.addView(ad);
			
			bottomBlock.addView(adContainer, 0);

		} else {
			Log.d("3gBoxDebug", "show view flag->"+showFlag+"|"+(bottomBlock.getChildAt(0) == adContainer));
			// Later calls act only while the banner is still the first child of bottomBlock.
			if (bottomBlock.getChildAt(0) == adContainer) {
				if (showFlag) {

					// A measured height of 0 means no layout has happened yet, so the previous
					// value is kept.
					if (adContainer.getMeasuredHeight() != 0) {
						adViewHeight = adContainer.getMeasuredHeight();
					}

					// The placeholder is created once. It is attached only if the current content
					// has a "TabContentLinear" view.
					if (adPlaceHolder == null) {
						adPlaceHolder = new View(this);
						adPlaceHolder.setBackgroundColor(Color.WHITE);
						View v = tabContentContainer
								.findViewWithTag("TabContentLinear");
						if (v != null) {
							ViewGroup vg = (ViewGroup) v;
							vg.addView(adPlaceHolder, new LayoutParams(
									LayoutParams.FILL_PARENT, adViewHeight));
						}
					} else {
						ViewGroup.LayoutParams lp = adPlaceHolder
								.getLayoutParams();
						// The placeholder is resized only when the recorded banner height has
						// changed.
						if (lp != null && lp.height != adViewHeight) {
							lp.height = adViewHeight;
							adPlaceHolder.setLayoutParams(lp);
						}
					}

					adPlaceHolder.setVisibility(View.VISIBLE);
					adContainer.setVisibility(View.VISIBLE);
				} else {
					// GONE hides both views and removes the space they took up.
					if (adPlaceHolder != null) {
						adPlaceHolder.setVisibility(View.GONE);
					}
					adContainer.setVisibility(View.GONE);
				}

				if (adPlaceHolder != null) {
					adPlaceHolder.invalidate();
				}

			}
		}

	}
	
}
