/*
 * Builds a full-screen settings screen entirely in code: a tiled title bar, a scrolling body with
 * a preference card and a card of link rows, and a bottom menu bar of four items. The preference
 * toggles take their starting state from the private "3gBox" SharedPreferences file and commit
 * every change back at once. The three interval toggles act as a radio group: currentInterval
 * points at the checked one, and the auto-update toggle enables or disables all three. Sizes are
 * scaled from a 480x854 reference layout using BoxApp's static screen size. The bottom bar tracks
 * its highlighted cell in currentSelectOpMenuItemView, and onResume moves that highlight back to
 * the settings cell.
 */
package com.braberio.box;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.braberio.box.conf.UIConf;
import com.braberio.box.utils.DimensionUtils;
import com.mobclick.android.MobclickAgent;

/**
 * BoxApp.screenWidth and BoxApp.screenHeight must already be set when an instance is constructed
 * and created, since both the constructor and onCreate read them.
 */
public class SettingsActivity extends Activity{
	private int screenWidth;
	private int screenHeight;	
	/**
	 * Ratios of the real screen to the 480x854 reference, set in onCreate; until then they are 0,
	 * so scale() and scaleY() return 0. Example: a 240-wide screen gives 0.5, so scale(20) is 10.
	 */
	private float scaleFactorX;
	private float scaleFactorY;
	/**
	 * Default text sizes; the constructor lowers them for 240-pixel-wide screens.
	 */
	private int titleTextSize=18;
	private int textSize=14;
	/**
	 * Mirrors the stored KEY_AUTO_SYNC flag; getContentView overwrites this default, and the
	 * auto-update listener keeps it current.
	 */
	private boolean autoUpdate=true;
	/**
	 * The interval toggle that is checked now. It stays null when auto-update is off at build time
	 * or the stored interval is not 0, 1 or 2, until the auto-update listener assigns it.
	 */
	private ToggleButton currentInterval;
	/**
	 * Bottom-bar cell that now shows the highlight; createOpMenuItem sets it for the cell built
	 * with current=true.
	 */
	View currentSelectOpMenuItemView=null;
	/**
	 * The cell built with MENU_SETTINGS_ID; onResume returns the highlight to it.
	 */
	View myOpMenuItemView=null;
	/**
	 * On a 240-pixel-wide screen the title size drops from 18 to 15 and the body size from 14 to
	 * 11; every other width keeps the defaults.
	 */
	public SettingsActivity(){
		if (BoxApp.screenWidth==240)
		{
			titleTextSize=15;
			textSize=11;
		}
	}
	protected void onCreate(Bundle savedInstanceState) {
		// Both window settings must come before setContentView; Android rejects
		// requestWindowFeature once content has been added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);			
		screenWidth = BoxApp.screenWidth;
		screenHeight = BoxApp.screenHeight;		
		// Example: a 480x800 screen gives scaleFactorX 1.0 and scaleFactorY 800/854, about 0.937.
		scaleFactorX = (float)screenWidth/480;
		scaleFactorY = (float)screenHeight/854;
		setContentView(getContentView());	
	}
	
	/**
	 * Builds the whole view tree. The outer vertical layout holds the title, the scroll area and
	 * the menu bar, in that order; the scroll area's fixed height leaves room for the other two.
	 */
	private View getContentView(){
		// Made final so the click listeners below can capture it; every read and write in this
		// screen goes through this one preferences file.
		final SharedPreferences sp=this.getSharedPreferences("3gBox", Activity.MODE_PRIVATE);
		LinearLayout ret = new LinearLayout(this); 
		ret.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		ret.setOrientation(LinearLayout.VERTICAL);
		ret.addView(createTitle());
		ret.setBackgroundResource(R.drawable.settings_search_bg);
		
		ScrollView top = new ScrollView(this);
		top.setFadingEdgeLength(0);
		// The scroll area takes the screen height minus the title bar (scaleY(90), see
		// createTitle) and the bottom menu bar (scaleY(UIConf.OP_MENU_HEIGHT)). Example: at 854 high this is
		// 854-80-90 = 684.
		top.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, BoxApp.screenHeight-scaleY(UIConf.OP_MENU_HEIGHT)-scaleY(90)));
		LinearLayout root = new LinearLayout(this); 
		root.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		root.setOrientation(LinearLayout.VERTICAL);
		
		final TextView preTitle = new TextView(this);
		preTitle.setPadding(scale(20), scaleY(15), 0, 0);
		preTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		preTitle.setText("使用偏好");
		preTitle.setTextSize(titleTextSize);
		preTitle.setTextColor(Color.WHITE);
		preTitle.setGravity(Gravity.CENTER);
		root.addView(preTitle);
		
		LinearLayout preContainerOutter=new LinearLayout(this);
		preContainerOutter.setGravity(Gravity.CENTER_HORIZONTAL);
		preContainerOutter.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		root.addView(preContainerOutter);
		
		LinearLayout preContainer=new LinearLayout(this);
		preContainer.setOrientation(LinearLayout.VERTICAL);
		preContainer.setPadding(scale(20), 0, scale(20), 0);
		// The card is the screen width minus scale(30), e.g. 450 at 480 wide, with scale(20) of
		// inner padding on each side.
		preContainer.setLayoutParams(new LinearLayout.LayoutParams(this.screenWidth-scale(30), LayoutParams.WRAP_CONTENT));
		
		LinearLayout privateLine=new LinearLayout(this);
		privateLine.setPadding(scale(15), scaleY(10), scale(15), scaleY(10));
		privateLine.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		privateLine.setGravity(Gravity.CENTER_VERTICAL);
		TextView privateLabel=new TextView(this);
		privateLabel.setText("无痕迹浏览");
		privateLabel.setTextColor(Color.BLACK);
		privateLabel.setTextSize(textSize);		
		privateLine.addView(privateLabel, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,4));		
		final ToggleButton privateToggle=new ToggleButton(this);
		privateToggle.setTextOff("关");
		privateToggle.setTextOn("开");
		// The toggle starts unchecked, so toggle() turns it on only when the stored flag is true;
		// a missing key reads as false.
		if (sp.getBoolean("KEY_NO_HISTORY", false))
		{			
			privateToggle.toggle();
		}
		// ToggleButton flips its own state before onClick runs, so isChecked() here is already the
		// new value.
		privateToggle.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				if (v==privateToggle)
				{
					sp.edit().putBoolean("KEY_NO_HISTORY", privateToggle.isChecked()).commit();
				}
			}
		});
		privateLine.addView(privateToggle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1));
		preContainer.addView(privateLine);
		
		View privateSep=new View(this);
		privateSep.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
		privateSep.setBackgroundColor(Color.GRAY);
		preContainer.addView(privateSep);
		
		LinearLayout autoUpdateLine=new LinearLayout(this);
		autoUpdateLine.setPadding(scale(15), scaleY(10), scale(15), scaleY(10));
		autoUpdateLine.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		autoUpdateLine.setGravity(Gravity.CENTER_VERTICAL);
		TextView autoUpdateLabel=new TextView(this);
		autoUpdateLabel.setText("自动更新");
		autoUpdateLabel.setTextColor(Color.BLACK);
		autoUpdateLabel.setTextSize(textSize);		
		autoUpdateLine.addView(autoUpdateLabel, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,4));		
		final ToggleButton autoUpdateToggle=new ToggleButton(this);
		autoUpdateToggle.setTextOff("关");
		autoUpdateToggle.setTextOn("开");
		// A missing key defaults to true, so auto-update shows as on until the user turns it off.
		autoUpdate = sp.getBoolean("KEY_AUTO_SYNC", true);
		Log.d("3gBoxDebug","auto sync is----->"+autoUpdate);
		if (autoUpdate)
		{
			autoUpdateToggle.toggle();
		}
		autoUpdateLine.addView(autoUpdateToggle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1));
		preContainer.addView(autoUpdateLine);
		
		View autoUpdateLineSep=new View(this);
		autoUpdateLineSep.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
		autoUpdateLineSep.setBackgroundColor(Color.GRAY);
		preContainer.addView(autoUpdateLineSep);
		
		LinearLayout intervalLine=new LinearLayout(this);
		intervalLine.setPadding(scale(15), scaleY(10), scale(15), scaleY(5));
		intervalLine.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		intervalLine.setGravity(Gravity.CENTER_VERTICAL);
		TextView intervalLabel=new TextView(this);
		intervalLabel.setText("更新间隔");
		intervalLabel.setTextColor(Color.BLACK);
		intervalLabel.setTextSize(textSize);		
		// Label width is screenWidth*32/77 in integer math, e.g. 480*32/77 = 199 pixels.
		intervalLine.addView(intervalLabel, new LinearLayout.LayoutParams(BoxApp.screenWidth*32/77, LayoutParams.WRAP_CONTENT));	
		
		
		// Text, on-text and off-text are all the same string, so the label never changes; only the
		// button's look shows the checked state.
		final ToggleButton everytimeToggle=new ToggleButton(this);
		everytimeToggle.setText("每次");
		everytimeToggle.setTextOff("每次");
		everytimeToggle.setTextOn("每次");
		
		final ToggleButton everydayToggle=new ToggleButton(this);
		everydayToggle.setText("每天");
		everydayToggle.setTextOff("每天");
		everydayToggle.setTextOn("每天");
		
		final ToggleButton everyweekToggle=new ToggleButton(this);
		everyweekToggle.setText("每周");
		everyweekToggle.setTextOff("每周");
		everyweekToggle.setTextOn("每周");
		
		// With auto-update on, stored interval 0, 1 or 2 checks the first, second or third toggle
		// and records it in currentInterval; a missing key reads as 0. With it off, all three stay
		// unchecked and disabled.
		if (autoUpdate)
		{
			int interval=sp.getInt("KEY_AUTO_SYNC_INTERVAL", 0);
			switch(interval)
			{
			case 0:
				currentInterval=everytimeToggle;
				everytimeToggle.toggle();
				break;
			case 1:
				currentInterval=everydayToggle;
				everydayToggle.toggle();
				break;
			case 2:
				currentInterval=everyweekToggle;
				everyweekToggle.toggle();
				break;
			}
		}
		else
		{
			everytimeToggle.setEnabled(false);
			everydayToggle.setEnabled(false);
			everyweekToggle.setEnabled(false);
		}
		
		// Radio behaviour: a tap that checks this toggle unchecks the previous one, makes this one
		// current and stores 0.
		everytimeToggle.setOnClickListener(new ToggleButton.OnClickListener(){
			public void onClick(View v) {
				if (v==everytimeToggle)
				{
					if (everytimeToggle.isChecked())
					{
						// toggle() must run on the old value before currentInterval is reassigned,
						// or the previously checked button would stay checked.
						currentInterval.toggle();
						currentInterval=everytimeToggle;
						sp.edit().putInt("KEY_AUTO_SYNC_INTERVAL", 0).commit();
					}
					else
					{
						// The checked interval stays checked when it is tapped again.
						everytimeToggle.setChecked(true);
					}
				}
			}
		});
		
		// Same radio behaviour as the first toggle, storing 1.
		everydayToggle.setOnClickListener(new ToggleButton.OnClickListener(){
			public void onClick(View v) {
				if (v==everydayToggle)
				{
					if (everydayToggle.isChecked())
					{
						currentInterval.toggle();
						currentInterval=everydayToggle;
						sp.edit().putInt("KEY_AUTO_SYNC_INTERVAL", 1).commit();
					}
					else
					{
						// The checked interval stays checked when it is tapped again.
						everydayToggle.setChecked(true);
					}
				}
			}
		});
		
		// Same radio behaviour as the first toggle, storing 2.
		everyweekToggle.setOnClickListener(new ToggleButton.OnClickListener(){
			public void onClick(View v) {
				if (v==everyweekToggle)
				{
					if (everyweekToggle.isChecked())
					{
						currentInterval.toggle();
						currentInterval=everyweekToggle;
						sp.edit().putInt("KEY_AUTO_SYNC_INTERVAL", 2).commit();
					}
					else
					{
						// The checked interval stays checked when it is tapped again.
						everyweekToggle.setChecked(true);
					}
				}
			}
		});
		
		
		// Each interval toggle is screenWidth/7 wide, e.g. 68 pixels at 480.
		intervalLine.addView(everytimeToggle, new LinearLayout.LayoutParams(BoxApp.screenWidth/7, LayoutParams.WRAP_CONTENT));	
		intervalLine.addView(everydayToggle, new LinearLayout.LayoutParams(BoxApp.screenWidth/7, LayoutParams.WRAP_CONTENT));	
		intervalLine.addView(everyweekToggle, new LinearLayout.LayoutParams(BoxApp.screenWidth/7, LayoutParams.WRAP_CONTENT));	
		
		preContainer.addView(intervalLine);
		
		// Set after the three interval toggles are declared because it refers to them as captured
		// finals. Turning auto-update off only disables them and keeps their checked states.
		autoUpdateToggle.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				if (v==autoUpdateToggle)
				{
					autoUpdate=autoUpdateToggle.isChecked();
					sp.edit().putBoolean("KEY_AUTO_SYNC", autoUpdate).commit();

					if (autoUpdate)
					{
						everytimeToggle.setEnabled(true);
						everydayToggle.setEnabled(true);
						everyweekToggle.setEnabled(true);
						// The stored interval is read again instead of trusting currentInterval,
						// so the selection always matches what is committed.
						int interval=sp.getInt("KEY_AUTO_SYNC_INTERVAL", 0);
						switch(interval)
						{
						case 0:
							currentInterval=everytimeToggle;
							// Checked only if not already checked, because toggle() on a checked
							// button would uncheck it; this matters when auto-update was off at
							// build time and no toggle was checked.
							if (!everytimeToggle.isChecked())
							{
								everytimeToggle.toggle();
							}
							break;
						case 1:
							currentInterval=everydayToggle;
							if (!everydayToggle.isChecked())
							{
								everydayToggle.toggle();
							}
							break;
						case 2:
							currentInterval=everyweekToggle;
							if (!everyweekToggle.isChecked())
							{
								everyweekToggle.toggle();
							}
							break;
						}
					}
					else
					{
						everytimeToggle.setEnabled(false);
						everydayToggle.setEnabled(false);
						everyweekToggle.setEnabled(false);
					}
				}
			}
		});		
		
		preContainer.setBackgroundResource(R.drawable.round_white);
		preContainerOutter.addView(preContainer);
		
		TextView aboutSwTitle = new TextView(this);
		aboutSwTitle.setPadding(scale(20), scaleY(15), 0, 0);
		aboutSwTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		aboutSwTitle.setText("软件相关");
		aboutSwTitle.setTextSize(titleTextSize);
		aboutSwTitle.setTextColor(Color.WHITE);
		aboutSwTitle.setGravity(Gravity.CENTER);
		root.addView(aboutSwTitle);
		
		LinearLayout aboutSwContainerOutter=new LinearLayout(this);
		aboutSwContainerOutter.setGravity(Gravity.CENTER_HORIZONTAL);
		aboutSwContainerOutter.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		root.addView(aboutSwContainerOutter);
		
		LinearLayout aboutSwContainer=new LinearLayout(this);
		aboutSwContainer.setOrientation(LinearLayout.VERTICAL);
		aboutSwContainer.setPadding(scale(5), 0, scale(5), 0);
		// Same card width as the preference card, but with scale(5) padding so the borderless
		// buttons reach closer to the edges.
		aboutSwContainer.setLayoutParams(new LinearLayout.LayoutParams(this.screenWidth-scale(30), LayoutParams.WRAP_CONTENT));
		aboutSwContainerOutter.addView(aboutSwContainer);
		
		LinearLayout aboutSwLine=new LinearLayout(this);
		aboutSwLine.setPadding(0, scaleY(5), 0, scaleY(5));
		aboutSwLine.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// A borderless, transparent Button acts as a tappable text row; each of these rows starts
		// its activity without finishing this one.
		Button aboutSwLabel=new Button(this);
		aboutSwLabel.setGravity(Gravity.LEFT);
		aboutSwLabel.setBackgroundColor(Color.TRANSPARENT);
		aboutSwLabel.setText("关于软件");
		aboutSwLabel.setTextColor(Color.BLACK);
		aboutSwLabel.setTextSize(textSize);
		aboutSwLabel.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this,AboutActivity.class);
				startActivity(intent);				
			}			
		});
		aboutSwLine.addView(aboutSwLabel, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		aboutSwContainer.addView(aboutSwLine);
		
		View aboutSwSep=new View(this);
		aboutSwSep.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
		aboutSwSep.setBackgroundColor(Color.GRAY);
		aboutSwContainer.addView(aboutSwSep);
		
		LinearLayout helpLine=new LinearLayout(this);
		helpLine.setPadding(0, scaleY(5), 0, scaleY(5));
		helpLine.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		Button helpLabel=new Button(this);
		helpLabel.setGravity(Gravity.LEFT);
		helpLabel.setBackgroundColor(Color.TRANSPARENT);
		helpLabel.setText("使用帮助");
		helpLabel.setTextColor(Color.BLACK);
		helpLabel.setTextSize(textSize);	
		helpLabel.setOnClickListener(new Button.OnClickListener(){
		 @Override
		 public void onClick(View v) {
		  Intent intent = new Intent(SettingsActivity.this,HelperActivity.class);
		  startActivity(intent);    
		 }   
		});
		helpLine.addView(helpLabel, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		aboutSwContainer.addView(helpLine);
		
		View helpSep=new View(this);
		helpSep.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
		helpSep.setBackgroundColor(Color.GRAY);
		aboutSwContainer.addView(helpSep);
		
		LinearLayout feedbackLine=new LinearLayout(this);
		feedbackLine.setPadding(0, scaleY(5), 0, scaleY(5));
		feedbackLine.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		Button feedbackLabel=new Button(this);
		feedbackLabel.setGravity(Gravity.LEFT);
		feedbackLabel.setBackgroundColor(Color.TRANSPARENT);
		feedbackLabel.setText("意见反馈");
		feedbackLabel.setTextColor(Color.BLACK);
		feedbackLabel.setTextSize(textSize);		
		feedbackLabel.setOnClickListener(new Button.OnClickListener(){
		 @Override
		 public void onClick(View v) {
		  Intent intent = new Intent(SettingsActivity.this,FeedbackActivity.class);
		  startActivity(intent);    
		 }   
		});
		feedbackLine.addView(feedbackLabel, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		aboutSwContainer.addView(feedbackLine);
		
		aboutSwContainer.setBackgroundResource(R.drawable.round_white);
		
		// The ScrollView gets root as its single child, and then goes into the outer layout below
		// the title.
		top.addView(root);
		ret.addView(top);
		
		LinearLayout opMenuLine = new LinearLayout(this); 
		opMenuLine.setBackgroundResource(R.drawable.op_menu_bg);
		// This height is the same scaleY(UIConf.OP_MENU_HEIGHT) that was subtracted from the
		// scroll area's height.
		opMenuLine.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, scaleY(UIConf.OP_MENU_HEIGHT)));
		// The click switch and the check on MENU_SETTINGS_ID compare against these ids.
		createOpMenuItem(opMenuLine, "首页", UIConf.MENU_INDEX_ID, R.drawable.home_unselected,R.drawable.home_selected, false,4);
		createOpMenuItem(opMenuLine, "我的收藏", UIConf.MENU_FAVORITES_ID, R.drawable.fav_unselected,R.drawable.fav_selected, false,4);
		createOpMenuItem(opMenuLine, "历史记录", UIConf.MENU_HISTORY_ID, R.drawable.histry_unselected,R.drawable.histry_selected, false,4);
		// Only this call passes current=true, so the settings cell starts highlighted with its
		// selected icon.
		createOpMenuItem(opMenuLine, "设置", UIConf.MENU_SETTINGS_ID, R.drawable.settings_unselected,R.drawable.settings_selected, true,4);
		ret.addView(opMenuLine);
		
		return ret;
	}
	
	/**
	 * Builds one bottom-bar cell with an icon over a label and adds it to parent. A menuItemNum of
	 * 0 is treated as 4, which avoids dividing by zero. Example at 480 wide: (480-25)/4 = 113
	 * pixels per cell, plus a 5-pixel left margin, so four cells take 472.
	 */
	private void createOpMenuItem(ViewGroup parent, String name, int id,int unselectedResId,int selectedResId,boolean current,int menuItemNum){
		if (menuItemNum==0)
		{
			menuItemNum=4;
		}
		LinearLayout item = new LinearLayout(this);  
		LinearLayout.LayoutParams lpItem = new LinearLayout.LayoutParams((BoxApp.screenWidth-scale(25))/menuItemNum, scaleY(72));
		lpItem.leftMargin=scale(5);
		lpItem.topMargin=scaleY(4);
		item.setPadding(0, scaleY(4), 0, 0);
		item.setLayoutParams(lpItem);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView icon = new ImageView(this);
		Drawable iconImg=getResources().getDrawable(current?selectedResId:unselectedResId);
		// The icon is 4/5 of the drawable's intrinsic width, scaled, then passed to
		// DimensionUtils.getFitSize with bounds of 0.9x and 1.2x minus one. Example: intrinsic 60
		// at 480 wide gives 48, with bounds 43 and 56.
		int iconWidth=scale(iconImg.getIntrinsicWidth()*4/5);
		iconWidth=DimensionUtils.getFitSize(iconWidth, (int)(iconWidth*0.9),(int)(iconWidth*1.2)-1);
		icon.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconWidth));
		icon.setImageDrawable(iconImg);
		item.addView(icon);
		TextView text = new TextView(this);
		text.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		text.setText(name);
		text.setTextColor(Color.WHITE);
		text.setTextSize(14);
		if (current)
		{
			// This semi-transparent white fill marks the highlighted cell; the click listener and
			// onResume use the same colour.
			item.setBackgroundColor(Color.argb(150, 255, 255, 255));
			currentSelectOpMenuItemView=item;
		}
		item.addView(text);
		// The tag carries the menu id, both icon resources and the ImageView, so the listener and
		// onResume can swap icons for any cell from the view alone.
		OpMenuItem opMenuItem=new OpMenuItem();
		opMenuItem.index=id;
		opMenuItem.icon=icon;
		opMenuItem.selectedResId=selectedResId;
		opMenuItem.unselectedResId=unselectedResId;
		item.setTag(opMenuItem);
		if (id==UIConf.MENU_SETTINGS_ID)
		{
			myOpMenuItemView=item;
		}
		parent.addView(item);
		
		// A tap on the cell that is already highlighted does nothing. Otherwise the highlight and
		// icons move to the tapped cell, then the matching activity starts.
		item.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (currentSelectOpMenuItemView!=v)
				{
					currentSelectOpMenuItemView.setBackgroundColor(Color.TRANSPARENT);
					OpMenuItem menuItem=(OpMenuItem) (currentSelectOpMenuItemView.getTag());
					menuItem.icon.setImageDrawable(getResources().getDrawable(menuItem.unselectedResId));
					v.setBackgroundColor(Color.argb(150,255, 255, 255));
					currentSelectOpMenuItemView=v;
					try
					{
						OpMenuItem selectedMenuItem=(OpMenuItem) v.getTag();	
						selectedMenuItem.icon.setImageDrawable(getResources().getDrawable(selectedMenuItem.selectedResId));
						Intent intent=null;
						switch(selectedMenuItem.index){
						case UIConf.MENU_INDEX_ID:
							Log.i("Item", "HOME");
							intent=new Intent(SettingsActivity.this,Main.class);
							// REORDER_TO_FRONT brings an existing Main instance forward instead of
							// stacking a new one.
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							break;
						case UIConf.MENU_HISTORY_ID:
							Log.i("Item", "HIS");
							// History and favorites both open HistoryActivity; only the "type"
							// extra tells them apart.
							intent=new Intent(SettingsActivity.this,HistoryActivity.class);
							intent.putExtra("type", BoxApp.HISTORY);
							break;
						case UIConf.MENU_FAVORITES_ID:
							Log.i("Item", "FAV");
							intent=new Intent(SettingsActivity.this,HistoryActivity.class);
							intent.putExtra("type",BoxApp.FAVORITES);
							break;
						}
						// The settings id matches no case, so intent stays null and only finish()
						// runs.
						if (intent!=null)
						{
							startActivity(intent);
						}						
						// Runs on every path that reaches it, so this screen leaves the back stack
						// whenever another cell is chosen.
						finish();
					}
					catch(Exception e)
					{
					
					}
				}
				
			}
			
		});
	}
	
	/**
	 * Its height, scaleY(90), is the value subtracted when sizing the scroll area. The background
	 * bitmap repeats horizontally and is clamped vertically, so it fills any screen width without
	 * being stretched.
	 */
	private View createTitle()
	{
		TextView text = new TextView(this);
		text.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, scaleY(90)));
		text.setText("设置");
		text.setTextSize(titleTextSize);
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.around_list_title_bg);
		BitmapDrawable bd=new BitmapDrawable(bitmap);
		bd.setTileModeXY(TileMode.REPEAT, TileMode.CLAMP);
		bd.setDither(true);
		text.setBackgroundDrawable(bd);
		return text;
	}
	
	/**
	 * BACK is consumed and opens an exit confirmation instead of closing this screen; every other
	 * key returns false, marking it unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=false;
		switch (keyCode) {		
		case KeyEvent.KEYCODE_BACK:
			new AlertDialog.Builder(SettingsActivity.this)
			.setTitle("是否退出？")
			.setPositiveButton("退出",new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming finishes this screen and BoxApp.main (cast to Activity), then
					// System.exit(0) ends the whole process; the negative button has no listener
					// and only dismisses the dialog.
					SettingsActivity.this.finish();
					((Activity)BoxApp.main).finish();
					System.exit(0);
				}
				
			})
			.setNegativeButton("取消", null)
			.show();
			ret=true;
			break;
		}
		return ret;

	}
	
	/**
	 * The cast truncates toward zero. Example: scale(15) at 240 wide is 7.5, which becomes 7.
	 */
	private int scale(int fullSize){
		return (int) (fullSize*scaleFactorX);
	}
	
	/**
	 * Example: scaleY(90) at 800 high is 90*800/854, about 84.3, which becomes 84.
	 */
	private int scaleY(int fullSize){
		return (int) (fullSize*scaleFactorY);
	}
		
	/**
	 * If the highlight is not on the settings cell, it is moved back with the same steps as the
	 * click listener. On the first resume the two fields are equal, so nothing changes.
	 */
	protected void onResume() {
		if (currentSelectOpMenuItemView!=myOpMenuItemView)
		{
			currentSelectOpMenuItemView.setBackgroundColor(Color.TRANSPARENT);
			OpMenuItem menuItem=(OpMenuItem) (currentSelectOpMenuItemView.getTag());
			menuItem.icon.setImageDrawable(getResources().getDrawable(menuItem.unselectedResId));
			myOpMenuItemView.setBackgroundColor(Color.argb(150, 255, 255, 255));
			currentSelectOpMenuItemView=myOpMenuItemView;		
			try
			{
				OpMenuItem selectedMenuItem=(OpMenuItem) myOpMenuItemView.getTag();	
				selectedMenuItem.icon.setImageDrawable(getResources().getDrawable(selectedMenuItem.selectedResId));
			}catch(Exception e){}		
		}
		super.onResume(); 
		// MobclickAgent.onResume here and MobclickAgent.onPause in onPause are called as a pair in
		// each lifecycle cycle.
		MobclickAgent.onResume(this);
	}

	 protected void onPause() {
		 super.onPause();
		 MobclickAgent.onPause(this);
	}
	 
	 /**
	  * Holder stored as each bottom-bar cell's tag; index holds the UIConf menu id, not the cell's
	  * position.
	  */
	 private class OpMenuItem{
		 int index;
		 int unselectedResId;
		 int selectedResId;
		 ImageView icon;
	 }

}
