/*
 * Builds a full-screen, code-only list screen for one group of items, found by the table and group
 * ids in the launching intent and looked up in the application's shared table list. onCreate
 * computes scale factors against a 480 x 854 design size. getListView then assembles a title bar,
 * an optional ad banner and a scrolling list whose rows open WebPageActivity for the tapped item.
 * The ad manager is created while the view is built and is started and stopped by onStart and
 * onStop, so it stays null when ads are off.
 */
package com.braberio.box;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braberio.box.conf.AppConf;
import com.braberio.box.models.Group;
import com.braberio.box.models.Item;
import com.braberio.box.models.Table;
import com.brarelix.android.ads.AdBannerView;
import com.brarelix.android.ads.AdManager;
import com.mobclick.android.MobclickAgent;

import java.util.Iterator;
import java.util.List;

public class MoreActivity extends Activity {
	private static final int FILL_PARENT = LinearLayout.LayoutParams.FILL_PARENT;
	private static final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
	/**
	 * Ratios of the actual screen to the design size, set in onCreate; scale and scaleY read them,
	 * so both are zero before onCreate runs.
	 */
	private float scaleFactorX;
	private float scaleFactorY;
	private int titleTextSize = 18;
	private int textSize = 14;
	private Context context;
	private Group mGroup;
	private AdManager manager;//广告管理
	private int tableId;
	
	/**
	 * Reads BoxApp's static width at construction time; a 240-pixel-wide screen shrinks both text
	 * sizes, and any other width keeps the 18 and 14 defaults.
	 */
	public MoreActivity(){
		if(this.getScreenWidth() == 240){
			titleTextSize = 15;
			textSize = 11;
		}
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//根据当前设备屏幕与设计分辨率(480 x 854)之间的比例关系调整视图中控件的大小
		this.scaleFactorX = (this.getScreenWidth() / 480f);
		// Example: a 320 x 480 screen gives scaleFactorX 0.667 and scaleFactorY about 0.562.
		this.scaleFactorY = (this.getScreenHeight() / 854f);
		// Window features must be requested before setContentView, which is called inside the loop
		// below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//得到组ID，和表的ID
		int groupId = getIntent().getIntExtra("groupID", 0);
		// Kept as a field because getListView needs it to pick the ad publisher id.
		tableId = getIntent().getIntExtra("tableID", 0);
		context = this;
		BoxApp app = (BoxApp)context.getApplicationContext();
		List<Table> list = app.data;
		// Every table is scanned and setContentView runs for each matching group, so the last
		// match wins; with no match the screen gets no content and mGroup stays null.
		Iterator<Table> tables = list.iterator();
		while(tables.hasNext()){
			Table table = tables.next();
			
			if(table.id==tableId){
				Iterator<Group> groups = table.groups.iterator();
				
				while(groups.hasNext()){
					Group group = groups.next();
					
					if(group.id == groupId){
						
						mGroup = group;
						
						setContentView(getListView(mGroup));
					}
				}
			}
		}
		
	}
	protected void onStart() {
		super.onStart();
		// manager exists only when getListView built an ad banner.
		if(manager != null)
			manager.start();//启动广告显示
	}
	
	protected void onStop() {
		super.onStop();
		
		if (manager != null)
			manager.stop();//广告停止
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause report to the statistics agent in pairs.
		MobclickAgent.onResume(this);//友盟统计
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Returns the vertical root: title, optional banner, then a ScrollView holding the item rows
	 * and, past 15 items, a show-more bar.
	 */
	private ViewGroup getListView(Group group){
		
		LinearLayout linear = new LinearLayout(context);
		linear.setLayoutParams(new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT));
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setBackgroundColor(Color.rgb(0xf7,0xf7,0xf7));
		//组名
		TextView title = new TextView(context);
		Drawable dr = context.getResources().getDrawable(R.drawable.around_list_title_bg);
		// With scaleFactorY 0.562 the title is (int)(90 * 0.562) = 50 pixels tall.
		ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(FILL_PARENT, this.scaleY(90));
		title.setLayoutParams(lp);
		title.setBackgroundDrawable(dr);
		title.setText(group.name);
		title.setTextColor(Color.WHITE);
		title.setTextSize(this.titleTextSize);
		title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		linear.addView(title);
		
		//展示广告
		if(AppConf.isShowAd()){
			// The publisher id depends on both the table and the group, so each group can have its
			// own ad slot.
			String pid = BoxApp.getPidByTableAndGroup(tableId, group.id);
			AdBannerView ad = new AdBannerView(this);
			ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			ad.setLayoutParams(lp2);
			ad.setFadeImage(true);
			ad.setBackgroundColor(0xFFFFFF);
			ad.setShowCloseButton(true);
			manager = new AdManager();
			manager.addAdBannerView(ad);
			manager.setDownloadInterval(30);
			manager.setPublisherId(pid);
			Log.i("3gBoxDebug", "[MoreActivity]pid---->" + pid);
			linear.addView(ad);
		}
		ScrollView moreScroll = new ScrollView(context);
		moreScroll.setLayoutParams(new LinearLayout.LayoutParams(FILL_PARENT,FILL_PARENT));
		linear.addView(moreScroll);
		
		LinearLayout list = new LinearLayout(context);
		list.setLayoutParams(new LinearLayout.LayoutParams(FILL_PARENT,FILL_PARENT));
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.BLACK);
		
		//设置item
		final int itemCount = group.items.size();
		final LinearLayout listItem[] = new LinearLayout[itemCount];//列表的各个item
		for(int i=0;i<itemCount;i++){
			//item的线性布局
			LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(FILL_PARENT,WRAP_CONTENT);
			// The 1-pixel bottom margin lets the black list background show through as a divider
			// between rows.
			pp.setMargins(0,0,0,1);
			final Item item = group.items.get(i);
			listItem[i] = new LinearLayout(context);
			listItem[i].setLayoutParams(pp);
			listItem[i].setOrientation(LinearLayout.HORIZONTAL);
			listItem[i].setGravity(Gravity.CENTER_VERTICAL);
			listItem[i].setBackgroundColor(Color.rgb(0xf7,0xf7,0xf7));
			// item is final, so each listener keeps its own row's item.
			listItem[i].setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					clickItem(item);
						
					}
			});
			
			//聚焦变色
			listItem[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						v.setBackgroundColor(Color.rgb(0xc0,0xc0,0xc0));
					}
					else{
						v.setBackgroundColor(Color.rgb(0xf7,0xf7,0xf7));
					}
				}
			});
			
			// Only recolours the row; returning false leaves the event to the click and focus
			// handling.
			listItem[i].setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if(action==MotionEvent.ACTION_CANCEL || action==MotionEvent.ACTION_UP){
						v.setBackgroundColor(Color.rgb(0xf7,0xf7,0xf7));
						return false;
					}
					
					if (action == MotionEvent.ACTION_DOWN)
						v.setBackgroundColor(Color.rgb(0xc0,0xc0,0xc0));
					return false;
				}
			});
			//设置item的图标
			ImageView itemImage = new ImageView(context);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
			// At scaleFactorX 0.667 the icon gets margins of 16 and 6 pixels.
			lp2.leftMargin = this.scale(25);
			lp2.rightMargin = this.scale(10);
			itemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_star));
			listItem[i].addView(itemImage,lp2);
			//设置item的名称
			TextView itemTitle = new TextView(context);
			lp2 = new LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
			// Weight 1 lets the name take the width left over after the icon.
			lp2.weight = 1;
			itemTitle.setLayoutParams(lp2);
			itemTitle.setPadding(0,10,0,10);
			itemTitle.setText(item.name);
			itemTitle.setTextColor(Color.BLACK);
			itemTitle.setTextSize(this.textSize);
			itemTitle.setGravity(Gravity.CENTER_VERTICAL);
			//第15个之后的item先不显示
			if(i>14){
				// Indexes 15 and above start hidden, so only the first 15 rows show; with 20
				// items, rows 15 to 19 are hidden.
				listItem[i].setVisibility(View.GONE);
			}
			listItem[i].addView(itemTitle);
			list.addView(listItem[i]);
			
		}
		moreScroll.addView(list);
		//点击显示更多
		if(itemCount > 15){
			// Added after the rows inside the scrolled list; with 20 items its label shows 5.
			final TextView more = new TextView(context);
			more.setBackgroundColor(0xFFADACB1);
			more.setText("显示更多 (" + (itemCount - 15) + ")");
			more.setTextColor(Color.BLACK);
			more.setTextSize(this.textSize);
			more.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			more.setPadding(0, this.scaleY(15), 0, this.scaleY(15));
			more.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					more.setVisibility(View.GONE);
					// Reveals every hidden row at once and removes the bar, so it cannot be
					// clicked again.
					for(int i=15;i<itemCount;i++){
						listItem[i].setVisibility(View.VISIBLE);
					}
				}
			});
			list.addView(more);
		}
		return linear;
	}
	
	private void clickItem(Item item){

		Intent it = new Intent(context, WebPageActivity.class);
		// Passing an Item through putExtra requires Item to be Serializable or Parcelable.
		it.putExtra("item", item);
		context.startActivity(it);
		// Finishing removes this list, so Back from the web page does not return here.
		finish();
	}
	
	private int getScreenWidth(){
		return BoxApp.screenWidth;
	}
	
	private int getScreenHeight(){
		return BoxApp.screenHeight;
	}
	
	/**
	 * Widths scale by X and heights by Y; the cast truncates, so 25 * 0.667 gives 16.
	 */
	private int scale(int fullSize){
		return (int)(fullSize * scaleFactorX);
	}
	
	private int scaleY(int fullSize){
		return (int)(fullSize * scaleFactorY);
	}
}
