/*
 * View and menu ids shared by the UI code. Most ids are the hashCode of a fixed name, so the same
 * name gives the same value on every run.
 */
package com.braberio.box.conf;

public interface UIConf {

	public static final int OP_MENU_HEIGHT = 80;

	/**
	 * hashCode calls are not constant expressions, so these ids are set when the interface
	 * initialises and cannot be used as switch case labels. The menu ids further down are literals
	 * and can be.
	 */
	public static final int MAIN_FRAME_ID = "mainFrame".hashCode();

	// 搜索栏：
	public static final int SEARCH_LINE_ID = "searchLine".hashCode();

	public static final int LOGO_ID = "logo".hashCode();

	public static final int URL_SEARCH_EDIT_ID = "urlSearchEdit".hashCode();

	// 搜索框：
	public static final int KW_EDIT_ID = "keywordSearchEdit".hashCode();

	// 选项卡：
	public static final int TAB_URLS_ID = "urlsTab".hashCode();

	/**
	 * Each tab name has three related ids here: the tab, its separator and its content, all built
	 * the same way.
	 */
	public static final int TAB_SW_ID = "softwaresTab".hashCode();

	public static final int TAB_TOOLS_ID = "toolsTab".hashCode();
	
	// location
	public static final int TAB_LOCATION_ID = "locationTab".hashCode();

	// 选项卡分隔符：
	public static final int TAB_URLS_SEP_ID = "urlsSepTab".hashCode();

	public static final int TAB_SW_SEP_ID = "softwaresSepTab".hashCode();

	public static final int TAB_TOOLS_SEP_ID = "toolsSepTab".hashCode();

	// TAB 内容
	public static final int TAB_CONTENT_URLS_ID = "urlsTabContent".hashCode();

	public static final int TAB_CONTENT_SW_ID = "softwaresTabContent".hashCode();

	public static final int TAB_CONTENT_TOOLS_ID = "toolsTabContent".hashCode();

	// 位置选项卡内容
	public static final int TAB_CONTENT_LOCATION_ID = "locationTabContent".hashCode();
	
	// menu首页
	public static final int MENU_INDEX_ID = -1547262285;

	// menu我的收藏
	public static final int MENU_FAVORITES_ID = 1136594872;

	// menu历史记录
	public static final int MENU_HISTORY_ID = -1876726219;

	// menu设置
	public static final int MENU_SETTINGS_ID = 420505250;
	
	/**
	 * A plain 0, distinct from MENU_SETTINGS_ID.
	 */
	public static final int MENU_SETTINGS = 0;
	
}
