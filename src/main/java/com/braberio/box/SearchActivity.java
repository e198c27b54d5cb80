/*
 * Builds a full-screen keyword search screen entirely in code, with sizes scaled from a 480x854
 * reference layout. Typing a keyword and pressing the search button opens the browser on the
 * chosen engine's query URL, while tapping a hot word opens the address stored for it. The hot
 * word list is fetched and parsed on a worker thread and handed back to the main thread through a
 * Handler. There it either replaces a loading hint or, on any exception, rewrites that hint. The
 * chosen engine index is kept in currentSearchEngine and saved in preferences, so the check mark
 * and the search button agree across visits.
 */
package com.braberio.box;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.braberio.box.models.Group;
import com.braberio.box.services.HotJsonParser;
import com.mobclick.android.MobclickAgent;

import java.net.URLEncoder;
import java.util.List;

//上网搜索
public class SearchActivity extends Activity {
	/**
	 * Each row pairs a display label with a query URL prefix. The encoded keyword is appended
	 * directly, so each prefix ends with its query parameter and '='. Row order defines the index
	 * saved in preferences, so reordering rows changes which engine a saved index selects.
	 */
	private String[][] searchEngineName = new String[][] {
			{ "百度", "http://www.baidu.com/s?wd=" },
			{ "google", "http://www.google.com/search?hl=cn&q=" },
			{ "搜狗", "http://www.sogou.com/web?query=" }, };
	/**
	 * Index into searchEngineName. It is set from preferences at the end of onCreate and by the
	 * engine rows, and the search button reads it.
	 */
	private int currentSearchEngine;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private float scaleFactorX;
	private float scaleFactorY;
	private int titleTextSize = 18;
	private int textSize = 14;
	
	/**
	 * Runs before onCreate and reads the static screen width from BoxApp. The smaller fonts for
	 * 240-pixel-wide screens therefore apply only if that width is already set when the activity
	 * is instantiated.
	 */
	public SearchActivity() {
		if (getScreenWidth() == 240) {
			titleTextSize = 15;
			textSize = 11;
		}
	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sp = getSharedPreferences("searchEngine", MODE_PRIVATE);
		editor = sp.edit();

		// Factors relative to a 480x854 reference; a 320-wide screen gives 0.667, so scale(10)
		// truncates to 6. These must be set before any scale or scaleY call below, which would
		// otherwise return 0.
		scaleFactorX = getScreenWidth() / 480.0f;
		scaleFactorY = getScreenHeight() / 854.0f;

		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题栏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LinearLayout search = new LinearLayout(this);
		search.setGravity(Gravity.CENTER_HORIZONTAL);
		search.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.settings_search_bg));

		search.setOrientation(LinearLayout.VERTICAL);
		setContentView(search);
		// 标题行
		TextView titleLine = new TextView(this);
		Drawable titleLineBg = getResources().getDrawable(
				R.drawable.around_list_title_bg);
		titleLine.setLayoutParams(new ViewGroup.LayoutParams(
				getScreenWidth(), scaleY(90)));
		titleLine.setBackgroundDrawable(titleLineBg);
		titleLine.setText("关键字搜索");
		titleLine.setTextColor(Color.WHITE);
		titleLine.setTextSize(titleTextSize);
		titleLine.setGravity(Gravity.CENTER);
		search.addView(titleLine);
		// 关键词行
		LinearLayout lineKeyWord = new LinearLayout(this);
		lineKeyWord
				.setLayoutParams(new ViewGroup.LayoutParams(
						LayoutParams.FILL_PARENT, scaleY(90)));
		lineKeyWord.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.head_background));
		lineKeyWord.setGravity(Gravity.CENTER_VERTICAL);
		search.addView(lineKeyWord);
		//关键词输入框
		LinearLayout lineEditTextBg = new LinearLayout(this);
		// The box takes three quarters of the width minus a margin; at 480 wide that is 360 - 10 =
		// 350 pixels.
		LinearLayout.LayoutParams lineEditTextBgLayout = new LinearLayout.LayoutParams(
				getScreenWidth() * 3 / 4 - scale(10), scaleY(60));
		lineEditTextBgLayout.leftMargin = scale(10);
		lineEditTextBgLayout.rightMargin = scale(10);
		lineEditTextBg.setGravity(Gravity.CENTER_VERTICAL);
		lineEditTextBg.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.round_white));
		lineKeyWord.addView(lineEditTextBg, lineEditTextBgLayout);

		final EditText lineEditText = new EditText(this);
		// The field is narrower than its white box by scale(55) to leave room for the clear
		// button. On 240-wide screens its height is a fixed 40 pixels instead of scaleY(60).
		LinearLayout.LayoutParams lineEditTextLayout = new LinearLayout.LayoutParams(
				getScreenWidth() * 3 / 4 - scale(55),
				getScreenWidth() == 240 ? 40 : scaleY(60));
		lineEditTextLayout.leftMargin = scale(-10);														// 往左调整偏移量
		lineEditTextLayout.rightMargin = scale(5);// 给后面的叉腾出地方
		lineEditText.setPadding(scale(10), scaleY(3), 0, 0);
		lineEditText.setBackgroundColor(Color.TRANSPARENT);
		lineEditText.setHint("请输入搜索内容");
		// Widths of 480 or more use textSize, exactly 240 uses 10, and anything else uses 12.
		lineEditText
				.setTextSize(getScreenWidth() >= 480 ? textSize : getScreenWidth() == 240 ? 10 : 12);
		lineEditText.setLines(1);
		lineEditTextBg.addView(lineEditText, lineEditTextLayout);

		ImageButton clearEditText = new ImageButton(this);
		clearEditText.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.clear));
		clearEditText.setLayoutParams(new LinearLayout.LayoutParams(
				scale(30), scale(30)));
		if (getScreenWidth()==240) {
			clearEditText.setLayoutParams(new LinearLayout.LayoutParams(
					scale(25), scaleY(25)));
		}
		clearEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lineEditText.setText("");
			}
		});
		lineEditTextBg.addView(clearEditText);
		//搜索按钮
		Button kwSearchBtn = new Button(this);
		LinearLayout.LayoutParams kwSearchBtnLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		kwSearchBtnLayout.rightMargin = scale(10);
		kwSearchBtn.setLayoutParams(kwSearchBtnLayout);
		kwSearchBtn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.edit));
		kwSearchBtn.setText("搜索");
		kwSearchBtn.setTextColor(Color.WHITE);
		kwSearchBtn.setTextSize(textSize);
		kwSearchBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The emptiness check trims the text, but the untrimmed text is what gets
				// URL-encoded and appended to the selected engine's prefix. For example, "a b"
				// becomes "...wd=a+b" for the first engine.
				if ("".equals(lineEditText.getText().toString().trim()))
					Toast.makeText(SearchActivity.this, "搜索内容不能为空。",
							Toast.LENGTH_LONG).show();
				else
					startBrowser(searchEngineName[currentSearchEngine][1]
							+ URLEncoder.encode(lineEditText.getText()
									.toString()));
			}
		});
		lineKeyWord.addView(kwSearchBtn);
		ScrollView scrollView = new ScrollView(this);
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		search.addView(scrollView);

		LinearLayout body = new LinearLayout(this);
		body.setGravity(Gravity.CENTER_HORIZONTAL);
		body.setBackgroundColor(Color.TRANSPARENT);
		body.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(body);
		//热词搜索标题
		TextView hotwordTitle = new TextView(this);
		hotwordTitle.setPadding(scale(20), scaleY(15), scaleY(10), 0);
		hotwordTitle.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		hotwordTitle.setText("热词搜索");
		hotwordTitle.setTextSize(18);
		hotwordTitle.setTextColor(Color.WHITE);
		body.addView(hotwordTitle);
		//热词列表
		LinearLayout hwContainerOutter = new LinearLayout(this);
		hwContainerOutter.setGravity(Gravity.CENTER_HORIZONTAL);
		hwContainerOutter.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		body.addView(hwContainerOutter);
		// Holds the loading hint until the worker thread's result replaces or rewrites it. It is
		// declared final so the posted runnables can reach it.
		final LinearLayout hwContainer = new LinearLayout(this);
		hwContainer.setOrientation(LinearLayout.VERTICAL);
		hwContainer.setPadding(scale(20), 0, scale(20), 0);
		hwContainer.setBackgroundResource(R.drawable.round_white);
		hwContainer.setLayoutParams(new ViewGroup.LayoutParams(
				getScreenWidth() - scale(30),
				ViewGroup.LayoutParams.WRAP_CONTENT));

		final TextView waitingHint = new TextView(this);
		waitingHint.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, scale(40)));
		waitingHint.setText("正在加载热词, 请稍候...");
		waitingHint.setGravity(Gravity.CENTER);
		hwContainer.addView(waitingHint);

		body.addView(hwContainer);
		// 设置热词列表
		final Handler handler = new Handler();
		
		// The Handler is created on the main thread in onCreate, so its runnables run on the main
		// thread. The network fetch and parsing stay on this worker thread, and every view change
		// is posted back.
		new Thread(new Runnable() {
			public void run() {
				try {
					// Any exception from fetching or parsing jumps to the catch block, which
					// changes only the hint text and leaves the list otherwise untouched.
					List<Group> groups = HotJsonParser.parserHotJson(HotJsonParser.getHotJson());
					handler.post(new Runnable() {
						public void run() {
							// Clearing removes the loading hint; an empty group list leaves the
							// white box with no rows.
							hwContainer.removeAllViews();
							int j = groups.size();
							for (int i = 0; i < j; i++) {
								// The flag is false only for the final group, so separators appear
								// between rows but not after the last one.
								addHotword(hwContainer, groups.get(i), i != j-1);
							}
						}
						private void addHotword(LinearLayout container, final Group group, boolean addSep) {
							Button hotword = new Button(SearchActivity.this);
							hotword.setBackgroundColor(Color.TRANSPARENT);
							hotword.setTextColor(Color.BLACK);
							hotword.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
							hotword.setText(group.name);
							hotword.setTextSize(textSize);
							hotword.setGravity(Gravity.CENTER_VERTICAL);
							hotword.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									// The group's icon field is handed to the browser as the
									// address to open.
									startBrowser(group.icon);
								}
							});

							container.addView(hotword);
							if (addSep) {
								View sep = new View(SearchActivity.this);
								sep.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
								sep.setBackgroundColor(Color.GRAY);
								container.addView(sep);
							}
						}
					});
				} catch (Exception e) {
					// 界面只能在主线程更新
					handler.post(new Runnable() {
						public void run() {
							waitingHint.setText("无法加载热词列表。");
						}
					});
				}
			}
		}).start();
		//选择搜索引擎Title
		TextView engineTitle = new TextView(this);
		engineTitle.setPadding(scale(20), scaleY(15), scaleY(10), 0);
		engineTitle.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		engineTitle.setText("选择您喜欢的搜索引擎");
		engineTitle.setTextSize(titleTextSize);
		engineTitle.setTextColor(Color.WHITE);
		body.addView(engineTitle);
		//搜索引擎列表
		LinearLayout searchEngine = new LinearLayout(this);
		searchEngine.setOrientation(LinearLayout.VERTICAL);
		searchEngine.setPadding(scale(20), 0, scale(20), 0);
		searchEngine.setBackgroundResource(R.drawable.round_white);
		searchEngine.setLayoutParams(new ViewGroup.LayoutParams(
				getScreenWidth() - scale(30),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		body.addView(searchEngine);

		// sign holds one check mark per engine, so any row's listener can hide all the marks and
		// then show its own.
		final int searchEngineNum = searchEngineName.length;
		final ImageView[] sign = new ImageView[searchEngineNum];
		for (int i = 0; i < searchEngineNum; i++) {
			// Copied into a final local so each listener captures its own row index rather than
			// the loop variable.
			final int engineIndex = i;
			LinearLayout lineSearchEngine = new LinearLayout(this);
			lineSearchEngine.setBackgroundColor(Color.TRANSPARENT);
			lineSearchEngine.setOrientation(LinearLayout.HORIZONTAL);
			lineSearchEngine.setGravity(Gravity.CENTER_VERTICAL);
			searchEngine.addView(lineSearchEngine);

			Button seName = new Button(this);
			seName.setBackgroundColor(Color.TRANSPARENT);
			seName.setTextColor(Color.BLACK);
			seName.setLayoutParams(new LayoutParams(getScreenWidth() * 3 / 4
					+ scale(10), LayoutParams.WRAP_CONTENT));
			seName.setText(searchEngineName[i][0]);
			seName.setTextSize(textSize);
			seName.setGravity(Gravity.LEFT);
			seName.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Hides every mark before showing the tapped one, so exactly one engine is
					// marked at a time.
					for (int i = 0; i < searchEngineNum; i++) {
						sign[i].setVisibility(View.GONE);
					}
					sign[engineIndex].setVisibility(View.VISIBLE);
					currentSearchEngine = engineIndex;
					editor.putInt("SearchEngine", engineIndex);
					// commit writes synchronously, so the choice is stored even if a search
					// immediately finishes this activity.
					editor.commit();
				}
			});
			lineSearchEngine.addView(seName);
			//选中图标
			sign[i] = new ImageView(this);
			sign[i].setImageResource(android.R.drawable.presence_online);
			sign[i].setVisibility(View.GONE);
			lineSearchEngine.addView(sign[i]);

			// 添加分隔条
			if (searchEngineNum - 1 != i) {
				View sep = new View(this);
				sep.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
						1));
				sep.setBackgroundColor(Color.GRAY);
				searchEngine.addView(sep);
			}
		}
		// -1 marks a first visit with no saved choice. The first engine is then marked and stored,
		// so later visits take the else branch.
		currentSearchEngine = sp.getInt("SearchEngine", -1);
		if (currentSearchEngine == -1) { // 如果没有选择搜索引擎,默认为百度搜索
			sign[0].setVisibility(View.VISIBLE);
			currentSearchEngine = 0;
			editor.putInt("SearchEngine", 0);
			editor.commit();
		} else {
			sign[currentSearchEngine].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens the address in whatever activity handles ACTION_VIEW for it, then finishes this screen
	 * once the view is launched.
	 */
	private void startBrowser(String str) {
		Uri uri = Uri.parse(str);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
		finish();
	}

	private int getScreenWidth() {
		return BoxApp.screenWidth;
	}

	private int getScreenHeight() {
		return BoxApp.screenHeight;
	}

	/**
	 * Multiplies by the width factor and truncates toward zero; on a 240-wide screen the factor is
	 * 0.5, so scale(25) gives 12 and scale(-10) gives -5.
	 */
	private int scale(int fullSize) {
		return (int) (fullSize*scaleFactorX);
	}
	
	/**
	 * Same as scale but uses the height factor; on an 854-tall screen scaleY(90) stays 90, and on
	 * a 427-tall one it becomes 45.
	 */
	private int scaleY(int fullSize) {
		return (int) (fullSize*scaleFactorY);
	}
}
