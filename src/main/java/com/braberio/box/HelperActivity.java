/*
 * Shows a full-screen, scrollable help page built in code: a title bar above a single white
 * TextView. Each instance builds its help text once from AppConf.HELPER, a two-dimensional array.
 * Each inner entry becomes one line, and each outer group is followed by extra blank lines. Layout
 * sizes use the same 480x854 reference scaling as the feedback form, and resume and pause are
 * reported to MobclickAgent.
 */
package com.braberio.box;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braberio.box.conf.AppConf;
import com.mobclick.android.MobclickAgent;

public class HelperActivity extends Activity {

	private float scaleFactorX,scaleFactorY;
	private int titleTextSize = 18;
	
	/**
	 * Joined help text, built by the instance initializer before onCreate runs.
	 */
	private String text;
	
	private int getScreenWidth() {
		return BoxApp.screenWidth;
	}
	
	private int getScreenHeight() {
		return BoxApp.screenHeight;
	}
	
	private int scale(int fullSize) {
		return (int)(fullSize * scaleFactorX);
	}
	
	private int scaleY(int fullSize) {
		return (int)(fullSize * scaleFactorY);
	}
	{
		// The instance initializer runs during construction. Example: HELPER {{"a","b"},{"c"}}
		// gives "a\nb\n\n\nc\n\n\n", because each group's own lines are followed by two more
		// newlines.
		StringBuffer sb = new StringBuffer();
		for(int i=0,j=AppConf.HELPER.length; i<j; i++) {
			for(int k=0,v=AppConf.HELPER[i].length; k<v; k++) {
				sb.append(AppConf.HELPER[i][k]);
				sb.append("\n");
			}
			sb.append("\n\n");
		}
		text = sb.toString();
		// Reads BoxApp.screenWidth at construction time; on screens exactly 240 wide, the title
		// and body text drop to 15sp.
		if(getScreenWidth()==240) {
			titleTextSize = 15;
		}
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Float division; for example, a 240x427 screen gives 0.5 for both factors.
		scaleFactorX = getScreenWidth() / 480f;
		scaleFactorY = getScreenHeight() / 854f;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		LinearLayout helper = new LinearLayout(this);
		helper.setGravity(Gravity.CENTER_HORIZONTAL);
		helper.setBackgroundDrawable(getResources().getDrawable(R.drawable.settings_search_bg));
		helper.setOrientation(LinearLayout.VERTICAL);
		setContentView(helper);

			TextView titleLine = new TextView(this);
			Drawable titleLineBg = getResources().getDrawable(R.drawable.around_list_title_bg);
			titleLine.setLayoutParams(new LayoutParams(getScreenWidth(), scaleY(90)));
			titleLine.setBackgroundDrawable(titleLineBg);
			titleLine.setText("使用帮助");
			titleLine.setTextColor(Color.WHITE);
			titleLine.setTextSize(titleTextSize);
			titleLine.setGravity(Gravity.CENTER);
			helper.addView(titleLine);
			
			ScrollView body = new ScrollView(this);
			body.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			helper.addView(body);
				// The only child of the ScrollView; it uses titleTextSize, so the body text
				// matches the title size.
				TextView tv = new TextView(this);
				tv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				tv.setPadding(scale(15), scaleY(10), scale(15), 0);
				tv.setText(text);
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(titleTextSize);
				body.addView(tv);
		
	}
}
