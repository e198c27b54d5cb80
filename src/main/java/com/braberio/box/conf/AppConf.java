/*
 * Compile-time settings for the app: an ad switch with font sizes derived from it, the history
 * limit, the channel id, database names, server URLs, built-in about and help text, and preference
 * keys. The font sizes and isShowAd all depend on showAdFlag, and every remote URL is built on
 * SERVER, so changing either one shifts many values together.
 */
package com.braberio.box.conf;

public class AppConf {
	/**
	 * With this false, each font size below takes its second value; for example, FONT_SIZE is 14
	 * rather than 17.
	 */
	public static final boolean showAdFlag = false;

	// 广告条高度
	public static final int AD_BAR_HEIGHT = 0;

	// 缺省字号
	public static final int FONT_SIZE = (showAdFlag ? 17 : 14);
	
	// 搜索项字号
	public static final int FONT_SIZE_SEARCH = (showAdFlag ? 17 : 13);

	// 大标题字号
	public static final int TITLE_FONT_SIZE = (showAdFlag ? 21 : 18);
	
	// 小标题字号
	public static final int SMALL_TITLE_FONT_SIZE = (showAdFlag ? 17 : 15);

	// 小字号
	public static final int SMALL_FONT_SIZE = (showAdFlag ? 13 : 11);

	// 历史记录最大条数
	public static final int MAX_HISTORY_SIZE = 30;

	// 发布渠道ID
	public static final String CHANNEL_ID = "10";
	
	// 渠道
	public static boolean isShowAd() {
		// Starts true and is cleared in every branch except channels "0" and "20" while showAdFlag
		// is set. With showAdFlag false it always returns false, and with CHANNEL_ID "10" it would
		// be false either way.
		boolean result = true;
		
		if(!showAdFlag) {
			result = false;
		} else {
			if("0".equals(getChannelId())){
			} else if("10".equals(getChannelId())){
				result = false;
			} else if("20".equals(getChannelId())){
			} else if("imobile".equals(getChannelId())){
				result = false;
			} else {
				result = false;
			}
		}
		
		return result;
	}
	
	public static String getChannelId() {
		return CHANNEL_ID;
	}

	// 数据库相关
	public static final String DB_NAME = "boxdb";

	public static final String URLS_TABLE_NAME = "boxurls";

	// 服务器地址：系统属性 box.server，缺省为原地址
	public static final String SERVER = "http://" + System.getProperty("box.server", "203.0.113.10:8089");

	// 自动更新数据地址
	public static final String DATA_URL = SERVER + "/3gbox/androidjson.txt";

	// 点击记录地址
	public static final String CLICK_LOG_URL = SERVER + "/click.aspx";
	
	// 帮助地址
	public static final String HELP_URL = SERVER + "/3gbox/help.txt";
	
	// 关于地址
	public static final String ABOUT_URL = SERVER + "/3gbox/about.txt";
	
	//feedback
	public static final String FEEDBACK_URL = SERVER + "/comment.aspx";
	
	// 热词地址
	public static final String HOT_WORDS_URL = SERVER + "/3gbox/iphonesearchjson.txt";
	
	//application data file name
	public static final String DATA_FILE_NAME = "boxApp.data";

	// 内置的关于与帮助文本
	public static final String[] ABOUT = { "3G上网导航（3GBOX）是Examplesoft推出的最强大的智能手机上网导航浏览器，所收录网站的显示效果超过市面上任何一款浏览器。",
			"除了类别齐全的网址导航，新增位置导航和装机必备两大功能，为广大手机用户提供更丰富快捷的手机上网服务。",
			"软件合作",
			"广告联系方式：发送Email到ad@examplesoft.example。期待与您的合作！" };

	/**
	 * Each inner array is one help topic: the first string is the heading question and the rest
	 * are its answer paragraphs.
	 */
	public static final String[][] HELPER = {
			{
					"１．使用３ｇ上网导航需要支付费用吗？",
					"３ｇ上网导航的下载和使用完全免费。使用软件浏览网页、下载文件会产生数据流量，数据流量费用会由网络服务提供商收取，各地区的计费标准可能不同，费用标准请咨询当地网络服务提供商。" },
			{
					"２．关于系统设置",
					"无痕迹浏览：用户一旦设置为“是”，则所有的浏览记录均不保留。",
					"无痕迹浏览：用户一旦设置“是”，则所有浏览器记录均不保留。",
					"系统自动更新：开启后自动检查更新，可设置更新频率。" } };
	
	
	/**
	 * The preference keys below are strings equal to their own constant names.
	 */
	public static final String KEY_AUTO_SYNC = "KEY_AUTO_SYNC";
	
	public static final String KEY_AUTO_SYNC_INTERVAL = "KEY_AUTO_SYNC_INTERVAL";
	
	public static final String KEY_NO_HISTORY = "KEY_NO_HISTORY";
	
	public static final String KEY_LOCK_SCREEN = "KEY_LOCK_SCREEN";
	
	public static final String KEY_LATEST_SYNC_AT = "KEY_LATEST_SYNC_AT";
	
	public static final String KEY_APP_DATA = "KEY_APP_DATA";
}
