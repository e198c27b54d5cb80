/*
 * Full-screen activity that shows a fixed title bar over a scrollable block of about text, sized
 * against a 480 by 854 reference layout. The constructor joins the about entries and picks the
 * font size from the screen width stored in BoxApp, so that width must already be set by the
 * launching activity. onCreate then derives the scale factors and builds every view in code. The
 * resume and pause hooks forward lifecycle events to the analytics agent.
 */
package com.braberio.box;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braberio.box.conf.AppConf;
import com.mobclick.android.MobclickAgent;

/**
 * About info
 */
public class AboutActivity extends Activity {

    /**
     * Font size in sp, used for both the title and the body text.
     */
    private int titleTextSize = 18;

    private String text;
    private float scaleFactorX;
    private float scaleFactorY;

    /**
     * Runs when the activity is instantiated, before onCreate, so it relies on BoxApp.screenWidth
     * set earlier by BaseActivity; a width of 0 or any value other than 240 keeps the size at 18.
     */
    public AboutActivity () {
        // Each entry is followed by a blank line, so entries come out as separate paragraphs with
        // a trailing blank line.
        StringBuffer sb = new StringBuffer();
        final int count = AppConf.ABOUT.length;
        for (int i=0; i<count; i++) {
            sb.append(AppConf.ABOUT[i]).append("\n\n");
        }
        text = sb.toString();
        if (getScreenWidth() == 240) {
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
        // Ratio of the real screen to the reference size; a 240 by 427 screen gives 0.5 on both
        // axes.
        scaleFactorX = getScreenWidth()/480.0f;
        scaleFactorY = getScreenHeight()/854.0f;

        // Window features must be requested before setContentView below, or the framework rejects
        // the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LinearLayout about = new LinearLayout(this);
        about.setGravity(Gravity.CENTER_HORIZONTAL);
        about.setBackgroundDrawable(getResources().getDrawable(R.drawable.settings_search_bg));
        about.setOrientation(LinearLayout.VERTICAL);
        setContentView(about);
        TextView titleLine = new TextView(this);
        Drawable titleLineBg = getResources().getDrawable(R.drawable.around_list_title_bg);
        // The title spans the full screen width and 90 reference pixels of height, which is 45
        // pixels on a 427-pixel-high screen.
        titleLine.setLayoutParams(new ViewGroup.LayoutParams(getScreenWidth(), scaleY(90)));
        titleLine.setBackgroundDrawable(titleLineBg);
        titleLine.setText("关于软件");
        titleLine.setTextColor(Color.WHITE);
        titleLine.setTextSize(titleTextSize);
        titleLine.setGravity(Gravity.CENTER);
        about.addView(titleLine);
        ScrollView body = new ScrollView(this);
        body.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT));
        about.addView(body);
        TextView tv = new TextView(this);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.FILL_PARENT));
        tv.setPadding(scale(15), scaleY(10), scale(15), 0);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(titleTextSize);
        body.addView(tv);
    }

    private int getScreenWidth() {
        return BoxApp.screenWidth;
    }

    private int getScreenHeight() {
        return BoxApp.screenHeight;
    }

    /**
     * The cast truncates toward zero, so scale(15) with a factor of 0.5 gives 7.
     */
    private int scale(int fullSize) {
        return (int) (fullSize * scaleFactorX);
    }

    private int scaleY(int fullSize) {
        return (int) (fullSize * scaleFactorY);
    }

}
