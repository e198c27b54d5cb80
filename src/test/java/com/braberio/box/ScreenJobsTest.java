/*
 * Robolectric tests of the screens that work offline, each started from Main as a user would start
 * it. They cover the more list, favourites, history, the bottom menu, settings, about and help,
 * feedback, search and the exit dialog. Before each test the network is turned off and Main is
 * shown. The helpers click a bottom-menu entry, take the intent the click started and open its
 * target, or hand the 首页 intent back to Main through newIntent. Browsing goes through
 * WebPageActivity, so history and favourites fill the way a user fills them.
 */
package com.braberio.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.braberio.box.conf.AppConf;
import com.braberio.box.conf.UIConf;
import com.braberio.box.models.Item;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that need no server, each started the way its user starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {

	/**
	 * The Main screen of the current test, set anew before each test.
	 */
	Main main;

	@Before
	public void launch() {
		Support.offline();
		main = Support.home();
	}


	/** Visits a page through the browser, optionally adding it to the favourites. */
	void browse(String name, String url, boolean favourite) {
		Item item = Support.item(name, url);
		// Opening the browser alone records the visit, since no-trace browsing is off here.
		WebPageActivity page = Support.open(WebPageActivity.class, new Intent(main, WebPageActivity.class).putExtra("item", item));
		if (favourite) {
			// The browser's page is the content view's first child, and its third child is the
			// menu row. That row's third button adds to the favourites, following
			// WebPageActivity's back, forward, add order.
			ViewGroup page0 = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
			((ViewGroup) page0.getChildAt(2)).getChildAt(2).performClick();
		}
	}

	/** Opens a bottom-menu entry of the screen and the screen it starts. */
	@SuppressWarnings("unchecked")
	static Activity menu(Activity from, String entry) {
		// The started screen's class is taken from the intent, so any bottom-menu target can be
		// opened without naming it.
		Intent intent = Support.started(menuClick(from, entry));
		try {
			return Support.open((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Back to Main through a screen's 首页 entry, which hands Main the intent. */
	static void home(Activity from) {
		Intent intent = Support.started(menuClick(from, "首页"));
		assertEquals(Main.class.getName(), intent.getComponent().getClassName());
		// The intent goes to the existing Main through newIntent rather than opening a second
		// Main.
		Support.main.newIntent(intent);
	}

	/**
	 * The entry's text sits inside a clickable menu item, so the click goes to the text's parent.
	 * from is returned so the call chains into Support.started.
	 */
	static Activity menuClick(Activity from, String entry) {
		((View) Support.find(Support.screen(from), entry).getParent()).performClick();
		return from;
	}

	/**
	 * Collects the first text of each row across every ListView on the screen. The rows are built
	 * through the adapters, so rows off screen count too.
	 */
	static List<String> rows(Activity list) {
		List<String> out = new ArrayList<String>();
		for (ListView view : Support.views(Support.screen(list), ListView.class)) {
			for (int i = 0; i < view.getAdapter().getCount(); i++) {
				out.add(Support.texts(view.getAdapter().getView(i, null, view)).get(0));
			}
		}
		return out;
	}

	/**
	 * The first fifteen items of 生活服务 show at once, and the rest wait behind 显示更多 (5), which hides
	 * itself once pressed. Choosing an item starts the browser with it and finishes the list.
	 */
	@Test
	public void moreListShowsFifteenThenTheRestAndOpensAnItem() {
		Support.find(Support.screen(main), "生活服务").performClick();
		MoreActivity more = Support.open(MoreActivity.class, Support.started(main));
		List<TextView> items = new ArrayList<TextView>();
		for (String name : new String[] { "天气预报", "医疗健康", "教育考试", "生活百科" }) {
			items.add(Support.find(Support.screen(more), name));
		}
		assertTrue(((View) items.get(1).getParent()).isShown());
		assertFalse(((View) items.get(2).getParent()).isShown());
		TextView showMore = Support.find(Support.screen(more), "显示更多 (5)");
		showMore.performClick();
		assertTrue(((View) items.get(3).getParent()).isShown());
		assertEquals(View.GONE, showMore.getVisibility());
		((View) items.get(3).getParent()).performClick();
		Intent intent = Support.started(more);
		assertEquals("生活百科", ((Item) intent.getSerializableExtra("item")).name);
		assertTrue(more.isFinishing());
	}

	/**
	 * The list starts empty. It then shows 乙站 and 甲站, newest first, while 丙站, which was only
	 * browsed, is left out. Outside edit mode, a row's first child opens the browser. In edit mode
	 * it starts nothing, and child 1, a delete button, removes both the row and the stored
	 * favourite.
	 */
	@Test
	public void favouritesListEditDeleteAndBrowse() {
		Activity favourites = menu(main, "我的收藏");
		assertNotNull(Support.find(Support.screen(favourites), "列表为空！"));
		home(favourites);
		browse("甲站", "http://a.example.com/", true);
		browse("乙站", "http://b.example.com/", true);
		browse("丙站", "http://c.example.com/", false);
		favourites = menu(main, "我的收藏");
		assertEquals(List.of("名称：乙站", "名称：甲站"), rows(favourites));

		ListView list = Support.views(Support.screen(favourites), ListView.class).get(0);
		list.getAdapter().getView(0, null, list).performClick();
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
		row.getChildAt(0).performClick();
		assertEquals("http://b.example.com/", ((Item) Support.started(favourites).getSerializableExtra("item")).url);

		Support.find(Support.screen(favourites), "编辑").performClick();
		assertNotNull(Support.find(Support.screen(favourites), "完成"));
		// The list is looked up again after 编辑 and the row is rebuilt, so the clicks reach the
		// edit mode's views.
		list = Support.views(Support.screen(favourites), ListView.class).get(0);
		row = (ViewGroup) list.getAdapter().getView(0, null, list);
		row.getChildAt(0).performClick();
		assertNull("no browsing while editing", shadowOf(favourites).getNextStartedActivity());
		assertTrue(row.getChildAt(1) instanceof ImageButton);
		row.getChildAt(1).performClick();
		assertEquals(List.of("名称：甲站"), rows(favourites));
		// A restart confirms that the deletion reached storage.
		assertEquals(List.of("甲站"), RulesTest.names(RulesTest.restart((BoxApp) favourites.getApplication()).getFavoritesList()));
	}

	/**
	 * 清空记录 empties both the shown list and the stored history.
	 */
	@Test
	public void historyListsVisitsAndClearsThem() {
		browse("甲站", "http://a.example.com/", false);
		browse("乙站", "http://b.example.com/", false);
		Activity history = menu(main, "历史记录");
		assertEquals(List.of("名称：乙站", "名称：甲站"), rows(history));
		Support.find(Support.screen(history), "清空记录").performClick();
		assertNotNull(Support.find(Support.screen(history), "列表为空！"));
		assertTrue(RulesTest.restart((BoxApp) history.getApplication()).getHistoryList().isEmpty());
	}

	/**
	 * Each menu step finishes the screen it leaves. Main keeps 我的收藏, the entry chosen on it,
	 * highlighted until the 首页 intent reaches it.
	 */
	@Test
	public void bottomMenuMovesBetweenScreensAndHomeTakesTheHighlight() {
		Activity favourites = menu(main, "我的收藏");
		assertNotNull(Support.find(Support.screen(favourites), "列表为空！"));
		Activity history = menu(favourites, "历史记录");
		assertTrue(favourites.isFinishing());
		assertNotNull(Support.find(Support.screen(history), "清空记录"));
		Activity settings = menu(history, "设置");
		assertNotNull(Support.find(Support.screen(settings), "使用偏好"));
		assertEquals("我的收藏", selected(main));
		home(settings);
		assertEquals("首页", selected(main));
	}

	/** The bottom-menu entry of Main that is highlighted. */
	static String selected(Main main) {
		// The highlighted entry's second child is its label.
		return ((TextView) ((ViewGroup) main.currentSelectOpMenuItemView).getChildAt(1)).getText().toString();
	}

	/**
	 * The toggles on screen are no trace, auto sync, then every time, every day and every week.
	 * Each tap writes to 3gBox at once: no trace sets KEY_NO_HISTORY, weekly stores interval 2 and
	 * daily stores 1. The interval toggles act as a radio group, so tapping the checked one keeps
	 * it checked. Turning auto sync off disables all three, and turning it on again re-enables
	 * them with daily still chosen.
	 */
	@Test
	public void settingsStoreWhatTheLaunchReads() {
		SettingsActivity settings = (SettingsActivity) menu(main, "设置");
		List<ToggleButton> toggles = Support.views(Support.screen(settings), ToggleButton.class);
		ToggleButton noTrace = toggles.get(0), autoSync = toggles.get(1);
		ToggleButton everyTime = toggles.get(2), everyDay = toggles.get(3), everyWeek = toggles.get(4);
		SharedPreferences sp = settings.getSharedPreferences("3gBox", 0);

		noTrace.performClick();
		assertTrue(sp.getBoolean(AppConf.KEY_NO_HISTORY, false));
		assertTrue(everyTime.isChecked());
		everyWeek.performClick();
		assertEquals(2, sp.getInt(AppConf.KEY_AUTO_SYNC_INTERVAL, -1));
		assertFalse(everyTime.isChecked());
		everyDay.performClick();
		assertEquals(1, sp.getInt(AppConf.KEY_AUTO_SYNC_INTERVAL, -1));
		assertTrue(everyDay.isChecked() && !everyWeek.isChecked() && !everyTime.isChecked());
		everyDay.performClick();
		assertTrue(everyDay.isChecked());
		autoSync.performClick();
		assertFalse(sp.getBoolean(AppConf.KEY_AUTO_SYNC, true));
		assertFalse(everyTime.isEnabled() || everyDay.isEnabled() || everyWeek.isEnabled());
		autoSync.performClick();
		assertTrue(everyDay.isEnabled() && everyDay.isChecked());

		// A new SettingsActivity must read the stored values back into its toggles.
		SettingsActivity again = Support.open(SettingsActivity.class, new Intent(main, SettingsActivity.class));
		toggles = Support.views(Support.screen(again), ToggleButton.class);
		assertTrue(toggles.get(0).isChecked() && toggles.get(1).isChecked() && toggles.get(3).isChecked());
	}

	/**
	 * Every line of AppConf.ABOUT, and every line of each AppConf.HELPER entry, must appear in the
	 * joined texts of the screen that opens.
	 */
	@Test
	public void aboutAndHelpShowTheirTexts() {
		SettingsActivity settings = (SettingsActivity) menu(main, "设置");
		Support.find(Support.screen(settings), "关于软件").performClick();
		String about = String.join("", Support.texts(Support.screen(Support.open(AboutActivity.class, Support.started(settings)))));
		for (String line : AppConf.ABOUT) {
			assertTrue(line, about.contains(line));
		}
		Support.find(Support.screen(settings), "使用帮助").performClick();
		String help = String.join("", Support.texts(Support.screen(Support.open(HelperActivity.class, Support.started(settings)))));
		for (String[] entry : AppConf.HELPER) {
			for (String line : entry) {
				assertTrue(line, help.contains(line));
			}
		}
	}

	/**
	 * Submitting with no content shows a toast, starts no screen and does not finish.
	 */
	@Test
	public void emptyFeedbackIsRefused() {
		FeedbackActivity feedback = Support.open(FeedbackActivity.class, new Intent(main, FeedbackActivity.class));
		Support.find(Support.screen(feedback), "提交").performClick();
		assertEquals("请输入反馈内容，谢谢。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(feedback).getNextStartedActivity());
		assertFalse(feedback.isFinishing());
	}

	/**
	 * An empty query is refused with a toast. The chosen engine gets a URL-encoded query, with
	 * UTF-8 percent escapes and + for the space. A second SearchActivity opened from the same
	 * intent still uses 搜狗, so the choice is kept.
	 */
	@Test
	public void searchOpensTheChosenEngineAndKeepsIt() {
		main.findViewById(UIConf.KW_EDIT_ID).performClick();
		Intent intent = Support.started(main);
		SearchActivity search = Support.open(SearchActivity.class, intent);
		Support.find(Support.screen(search), "搜索").performClick();
		assertEquals("搜索内容不能为空。", ShadowToast.getTextOfLatestToast());
		Support.find(Support.screen(search), "搜狗").performClick();
		Support.field(Support.screen(search), "请输入搜索内容").setText("天气 北京");
		Support.find(Support.screen(search), "搜索").performClick();
		Intent view = Support.started(search);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.sogou.com/web?query=%E5%A4%A9%E6%B0%94+%E5%8C%97%E4%BA%AC", view.getDataString());

		SearchActivity again = Support.open(SearchActivity.class, intent);
		Support.field(Support.screen(again), "请输入搜索内容").setText("天气");
		Support.find(Support.screen(again), "搜索").performClick();
		assertTrue(Support.started(again).getDataString().startsWith("http://www.sogou.com/web?query="));
	}

	/**
	 * The back key on Main asks before exiting. The negative button closes the dialog, and Main
	 * stays open.
	 */
	@Test
	public void backKeyAsksBeforeExitAndCancelStays() {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否退出？", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Support.runUntil(() -> !dialog.isShowing());
		assertFalse(main.isFinishing());
	}
}
