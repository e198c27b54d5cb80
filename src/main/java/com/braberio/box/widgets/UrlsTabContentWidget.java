/*
 * Builds the scrollable grid of common sites for one table of app data: create() looks up the
 * table with id TABLE_ID and hands its groups to addItemsToLinear(), or shows a fixed text message
 * when no such table exists. Each group becomes a white title row with a star icon, its name and a
 * "more" button, followed by up to two rows of item cells. Tapping the name or the "more" button
 * opens MoreActivity for that group. Tapping an item posts a click log on a background thread,
 * then lays a copy of the cell's text over the cell and passes both to ScaleAnimationHelper to
 * animate.
 */
package com.braberio.box.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braberio.box.BoxApp;
import com.braberio.box.MoreActivity;
import com.braberio.box.R;
import com.braberio.box.conf.AppConf;
import com.braberio.box.models.Group;
import com.braberio.box.models.Item;
import com.braberio.box.models.Table;
import com.braberio.box.utils.ScaleAnimationHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class UrlsTabContentWidget extends ScrollableWidget{

	/**
	 * Id of the table this widget shows; create() compares it against each Table.id.
	 */
	private int TABLE_ID = 44;
	private static final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
	private static final int FILL_PARENT = LinearLayout.LayoutParams.FILL_PARENT;
	
	/**
	 * Text size for titles, cells and the click overlay; the constructor lowers it to 11 on
	 * 240-pixel-wide screens.
	 */
	private int textSize = 14;
	
	public  UrlsTabContentWidget(Context context) {
		super(context);
		if (getScreenWidth() == 240) {
			textSize = 11;
		}
	}
	
	@Override
	public View create() {
		View result = null;
		// Only the first table whose id matches is used; if the list is empty or has no match,
		// result stays null and the fallback message below is shown instead.
		List<Table> data = getAppData();
		for(Table table : data){
			if(table.id == TABLE_ID){
				result = addItemsToLinear(context, table.groups,TABLE_ID);
				break;
			}
		}
		if (result == null) {
			TextView tv = new TextView(context);
			tv.setText("无法获取常用站点数据，请稍后再试。");
			result = tv;
		}
		return result;
	}
	
	@Override
	public void onIntent(Intent intent) {
		
	}
	
	/**得到一个可以添加item的Linear
	 */
	public ViewGroup addItemsToLinear(final Context context, List<Group> groups,final int tableID) {	
		// The RelativeLayout sits between the ScrollView and the grid, so click overlays can be
		// placed over a cell in the same scrolling coordinates as the grid itself.
		final RelativeLayout scrollContent = new RelativeLayout(context);
		LinearLayout ret = new LinearLayout(context);
		ret.setLayoutParams(new LinearLayout.LayoutParams(FILL_PARENT,FILL_PARENT));
		ret.setOrientation(LinearLayout.VERTICAL);
		//--------------------------
		ScrollView scrollPart = new ScrollView(context);
		scrollPart.setLayoutParams(new ViewGroup.LayoutParams(FILL_PARENT,FILL_PARENT));
		final LinearLayout tabContentLinear = new LinearLayout(context);
		tabContentLinear.setTag("TabContentLinear");
		tabContentLinear.setLayoutParams(new LinearLayout.LayoutParams(FILL_PARENT,FILL_PARENT));
		tabContentLinear.setOrientation(LinearLayout.VERTICAL);
		tabContentLinear.setBackgroundColor(Color.rgb(210, 210, 210));
        
		for (final Group group:groups) {
			//添加标题
			LinearLayout title = new LinearLayout(context);
			LinearLayout.LayoutParams layPar = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
			// The 1-pixel right and bottom margins let the grey background of tabContentLinear
			// show through as divider lines between the white rows and cells.
			layPar.setMargins(0, 0, 1, 1);
			title.setLayoutParams(layPar);
			title.setPadding(scale(12), scaleY(8), 0, scaleY(8));
			title.setBackgroundColor(Color.WHITE);
			title.setOrientation(LinearLayout.HORIZONTAL);
			title.setGravity(Gravity.CENTER_VERTICAL);
			ImageView imgBtn = new ImageView(context);
			imgBtn.setBackgroundColor(Color.TRANSPARENT);
			imgBtn.setImageDrawable(title.getResources().getDrawable(R.drawable.icon_star));
			// The icon's view is square, with its side set to the drawable's intrinsic width
			// passed through scale().
			int imgBtnSize = scale(imgBtn.getDrawable().getIntrinsicWidth());
			// Layout weights of 1 (star), 8 (name) and 1 (more) split the title row's spare width.
			title.addView(imgBtn, new LinearLayout.LayoutParams(imgBtnSize, imgBtnSize, 1));
			TextView text = new TextView(context);
			text.setGravity(Gravity.CENTER_VERTICAL);
			text.setText(group.name);
			text.setTextColor(Color.BLACK);
			text.setTextSize(textSize);
			text.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT,8));
			title.addView(text);
			// One listener is shared by the group name and the "more" button, so both open
			// MoreActivity with the same tableID and groupID extras.
			View.OnClickListener titleClickListener = new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context, MoreActivity.class);
					intent.putExtra("tableID", tableID);
					intent.putExtra("groupID", group.id);
					context.startActivity(intent);
				}
			};
			text.setOnClickListener(titleClickListener);
			final ImageView imgMore = new ImageView(context);
			LinearLayout.LayoutParams parItemMore = new LinearLayout.LayoutParams(
					WRAP_CONTENT, FILL_PARENT, 1);
			imgMore.setLayoutParams(parItemMore);
			imgMore.setBackgroundColor(Color.TRANSPARENT);
			imgMore.setImageDrawable(title.getResources().getDrawable(R.drawable.button_more));
			int imgMoreSize = scale(imgMore.getDrawable().getIntrinsicWidth());
			imgMore.setFocusable(true);
			// Swaps to the pressed image on press and back on release or cancel; returning false
			// leaves the event to the click listener set below.
			imgMore.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					Log.i("Action", "Action = " + action);
					if(action == MotionEvent.ACTION_DOWN){
						imgMore.setImageDrawable(v.getResources().getDrawable(R.drawable.button_more_get)); 
					} else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
						imgMore.setImageDrawable(v.getResources().getDrawable(R.drawable.button_more)); 
					} 
					return false;
				}
			});
			imgMore.setOnClickListener(titleClickListener);
			// Gives the same pressed look when the button gains focus from a keypad or trackball,
			// and restores the normal image when it loses focus.
			imgMore.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus) {
						((ImageView)v).setImageDrawable(v.getResources().getDrawable(R.drawable.button_more_get));
					} else {
						((ImageView)v).setImageDrawable(v.getResources().getDrawable(R.drawable.button_more));
					}		
				}
			});
			title.addView(imgMore, new LinearLayout.LayoutParams(imgMoreSize, imgMoreSize, 1));
			
			tabContentLinear.addView(title);
			
			//添加Items
			List<Item> items = group.items;
			// index runs across both rows, so the second row starts at the first item the first
			// row did not use.
			int index = 0;
			// A group shows at most two rows; items past those rows are not placed in the grid.
			for(int i=0;i<2;i++)
			{
				final LinearLayout linear = new LinearLayout(context);
				linear.setOrientation(LinearLayout.HORIZONTAL);//默认是从左向右
				LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(FILL_PARENT,WRAP_CONTENT);
				linear.setLayoutParams(par);
				
				// A row is added only while items remain, so a group with no items gets a title
				// and no rows.
				if (index < items.size()) {
					// The row width is the cols value of the row's first item. Example: 5 items,
					// first with cols 3: row one takes items 0 to 2 and index becomes 3; if item 3
					// has cols 3, row two takes items 3 and 4 plus one empty cell, and index ends
					// at 6.
					int count = items.get(index).cols;
					for(int j = 0;j<count; j++){
						Item item = null;
						if (index < items.size()) {
							item =  items.get(index);
						}
						
						final TextView btn = new TextView(context);
						btn.setGravity(Gravity.CENTER);//剧中显示
						// Weight 1 on every cell splits the row evenly across its cols cells.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FILL_PARENT,FILL_PARENT,1);	//每个部分的大小
	                    params.setMargins(0, 0, 1, 1);//(left, top, right, bottom)							
						btn.setLayoutParams(params);
						btn.setPadding(0, scaleY(8), 0, scaleY(8));
						btn.setTextSize(textSize);
						btn.setTextColor(Color.BLACK);
						btn.setFocusable(true);
						btn.setBackgroundColor(Color.WHITE);	
						// Cells past the end of the list stay blank white cells, with no text and
						// no listeners.
						if (item != null) {
							btn.setText(item.name);
							// Shows a grey pressed shade; returning false lets the click listener
							// still fire on release.
							View.OnTouchListener btnTouchListener = new View.OnTouchListener() {
								
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									int action = event.getAction();
									if(action == MotionEvent.ACTION_DOWN){
										((TextView)v).setBackgroundColor(Color.rgb(192,192,192));
									}else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
										((TextView)v).setBackgroundColor(Color.WHITE);
									}
									return false;
								}
							};
							btn.setOnTouchListener(btnTouchListener);
							// A final copy so the anonymous listener and the logging thread can
							// refer to the item.
							final Item mItem = item;
							btn.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {		
											// The POST runs on its own thread so it stays off the
											// UI thread; the overlay and animation below start at
											// once and do not wait for it.
											new Thread(new Runnable() {
												@Override
												public void run() {
													HttpClient httpclient = new DefaultHttpClient();			        
													HttpPost httppost = new HttpPost(AppConf.CLICK_LOG_URL);
													try {
														List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2); //计数参数
														nameValuePairs.add(new BasicNameValuePair("url", mItem.url));
														nameValuePairs.add(new BasicNameValuePair("urlid", String.valueOf(mItem.id)));
														nameValuePairs.add(new BasicNameValuePair("device", "android"));
														nameValuePairs.add(new BasicNameValuePair("deviceid", BoxApp.deviceId));
														nameValuePairs.add(new BasicNameValuePair("devicemodel", BoxApp.deviceModel));
														nameValuePairs.add(new BasicNameValuePair("coor", BoxApp.lat + "," + BoxApp.lng));
														nameValuePairs.add(new BasicNameValuePair("channelid", AppConf.getChannelId()));
														httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
														// The response is not read, and I/O or protocol
														// errors are only printed, so a failed log has no
														// effect on the UI.
														httpclient.execute(httppost);			        
													} catch (ClientProtocolException e) {
														e.printStackTrace();
													} catch (IOException e) {
														e.printStackTrace();
													}
												}
											}).start();
										TextView tv = new TextView(context);
										// The overlay has the cell's current size. Its margins add
										// the cell's offset within its row to the row's offset
										// within tabContentLinear; for a cell at left 120 in a row
										// at top 300, the overlay lands at (120, 300) in
										// scrollContent.
										RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams(btn.getRight()-btn.getLeft(),btn.getBottom()-btn.getTop());
										tvLp.leftMargin = btn.getLeft()+linear.getLeft();
										tvLp.topMargin = btn.getTop()+linear.getTop();
										tv.setLayoutParams(tvLp);
										tv.setText(btn.getText());
										tv.setTextColor(btn.getTextColors());
										tv.setSingleLine();
										tv.setGravity(btn.getGravity());
										tv.setTextSize(textSize);
										tv.setPadding(btn.getPaddingLeft(), btn.getPaddingTop(), btn.getPaddingRight(), btn.getPaddingBottom());
										scrollContent.addView(tv);
										// Hides the cell's own text so only the overlay copy is
										// seen while it is animated.
										btn.setTextColor(Color.TRANSPARENT);
										ScaleAnimationHelper scaleHelper = new ScaleAnimationHelper(context, 1, scrollContent, tv, btn,mItem);
										scaleHelper.scaleOutAnimation(tv);
								}});
							
							// Focus uses the same grey shade as a press, so keypad navigation
							// shows the selected cell.
							btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
								
								@Override
								public void onFocusChange(View v, boolean hasFocus) {
									if(hasFocus){
										((TextView)v).setBackgroundColor(Color.rgb(192,192,192));
									}else{
										((TextView)v).setBackgroundColor(Color.WHITE);
									}
									
								}
							});
						}
						linear.addView(btn);
						index++;
					}
					tabContentLinear.addView(linear);
				}
			}
		}
		// ScrollView holds exactly this one child; the grid itself sits inside the RelativeLayout.
		scrollPart.addView(scrollContent);
		scrollContent.addView(tabContentLinear);
		// Setting the fading edge length to zero turns off the faded top and bottom edges of the
		// scroll area.
		scrollPart.setFadingEdgeLength(0);
		ret.addView(scrollPart);
		//--------------------------
		return ret;
	}
}
