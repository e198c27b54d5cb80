/*
 * Builds the location-navigation tab page: a header row, then a scrolling list with one button for
 * each group of the app-data table whose title matches the fourth main tab's label. The
 * constructor prepares a shared default row background from three stacked drawables. Each row
 * starts with that default and switches to its own composite once its remote icon loads. Clicking
 * a row opens LocationListActivity with the group name as the keyword.
 */
package com.braberio.box.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braberio.box.ImageCallback;
import com.braberio.box.LocationListActivity;
import com.braberio.box.R;
import com.braberio.box.models.Group;
import com.braberio.box.models.Table;
import com.braberio.box.utils.AsyncImageHttpLoader;
import com.braberio.box.utils.CompositeDrawableUtils;

import java.util.List;

/**
 * 一个标签容器里面的某个标签里的内容
 */
public class LocationTabContentWidget extends ScrollableWidget {
	private AsyncImageHttpLoader asyncImgLoader;
	/**
	 * Text size in sp; the constructor lowers it to 11 on 240-pixel-wide screens, before any row
	 * is built.
	 */
	private int textSize = 14;
	
	/**
	 * One composite of background, right arrow and placeholder icon, reused by every row that has
	 * no loaded icon.
	 */
	private Drawable defaultLineItemBg;
	
	public LocationTabContentWidget(Context context) {
		super(context);
		
		Drawable bg = context.getResources().getDrawable(R.drawable.location_list_item_bg);
		bg.setBounds(0, 0, bg.getIntrinsicWidth(), bg.getIntrinsicHeight());
		
		Drawable arrow = context.getResources().getDrawable(R.drawable.arrow_right_up);
		// Places the arrow scale(20) in from the right edge of the background and centres it
		// vertically: with a 480×80 background, a 20×30 arrow and factor 1, the bounds run from
		// 440,25 to 460,55.
		arrow.setBounds(bg.getIntrinsicWidth() - arrow.getIntrinsicWidth() - scale(20),
				(bg.getIntrinsicHeight() - arrow.getIntrinsicHeight()) / 2,
				bg.getIntrinsicWidth() - scale(20),
				(bg.getIntrinsicHeight() + arrow.getIntrinsicHeight()) / 2);
		
		Drawable icon = context.getResources().getDrawable(R.drawable.no_image_small);
		icon.setBounds(scale(18), scaleY(18), icon.getIntrinsicWidth() + scale(18) * (getScreenWidth() == 320 ? 1 : -1), icon.getIntrinsicHeight() + scaleY(18));
		
		/**
		 * 240宽屏
		 */
		if (getScreenWidth() == 240) {
			// On 240-wide screens the icon top is a fixed 10 pixels instead of a scaled value.
			icon.setBounds(scale(18), 10, icon.getIntrinsicWidth() + scale(18) * (getScreenWidth() == 320 ? 1 : -1), icon.getIntrinsicHeight() + 10);
			textSize = 11;
		}
		
		defaultLineItemBg = CompositeDrawableUtils.create(new Drawable[]{ bg, arrow, icon });
	}
	
	@Override
	public View create() {
		// A new loader is made on each create call and shared by all rows built in that call.
		asyncImgLoader = new AsyncImageHttpLoader();
		/**
		 * 搜索标签
		 */
		Table table = null;
		List<Table> tables = getAppData();
		if (tables != null) {
			for (Table t : tables) {
				// Takes the first table whose title matches exactly; with no data or no match, the
				// plain text message below is shown.
				if ("位置导航".equals(t.title)) {
					table = t;
					break;
				}
			}
		}
		View content = null;
		if (table == null) {
			TextView noDataView = new TextView(context);
			noDataView.setText("无法获取导航页面信息。");
			noDataView.setTextColor(Color.WHITE);
			noDataView.setTextSize(14);
			content = noDataView;
		} else {
			LinearLayout mainContainer = new LinearLayout(context);
			mainContainer.setOrientation(LinearLayout.VERTICAL);
			// Height is the screen height minus MainFrameWidget's head height, scaled with the
			// horizontal factor.
			mainContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					getScreenHeight() - scale(MainFrameWidget.HEAD_HEIGHT)));
			
			content = mainContainer;
			
			LinearLayout locationHeadView = new LinearLayout(context);
			locationHeadView.setPadding(scale(12), scale(8), 0, scale(8));
			locationHeadView.setGravity(Gravity.CENTER_VERTICAL);
			locationHeadView.setBackgroundColor(Color.WHITE);
			mainContainer.addView(locationHeadView);
			
			ImageView headImg = new ImageView(context);
			headImg.setImageResource(R.drawable.icon_star);
			// The square icon's side is the drawable's intrinsic width scaled horizontally.
			int headImgSize = scale(headImg.getDrawable().getIntrinsicWidth());
			locationHeadView.addView(headImg,
					new LayoutParams(headImgSize, headImgSize));
			
			TextView headTitle = new TextView(context);
			headTitle.setTextColor(Color.BLACK);
			headTitle.setPadding(scale(12), 0, 0, 0);
			headTitle.setText("查找周边");
			headTitle.setTextSize(textSize);
			locationHeadView.addView(headTitle);
			
			ScrollView kwListScrollContainer = new ScrollView(context);
			kwListScrollContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
			LinearLayout kwListContainer = new LinearLayout(context);
			kwListContainer.setOrientation(LinearLayout.VERTICAL);
			kwListContainer.setLayoutParams(
					new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			kwListScrollContainer.addView(kwListContainer);
			
			// A table without groups gives an empty list, which can still scroll.
			if (table.groups != null) {
				/*
				 * 列出所有关键字
				 */
				for (Group group : table.groups) {
					kwListContainer.addView(createKeywordListItem(group));
				}
			}
			
			kwListScrollContainer.setFadingEdgeLength(0);
			
			mainContainer.addView(kwListScrollContainer);
		}
		return content;
	}
	
	private View createKeywordListItem(final Group group) {
		final Button lineItem = new Button(context);
		lineItem.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		lineItem.setText(group.name);
		lineItem.setTextColor(Color.BLACK);
		lineItem.setTextSize(textSize);
		lineItem.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		/**
		 * 240宽屏
		 */
		if (getScreenWidth() == 240) {
			// On 240-wide screens a fixed 55-pixel row height replaces the wrap-content height set
			// above.
			lineItem.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 55));
		}
		
		/*
		 * 图标加载前的初始背景
		 */
		final Drawable bg = context.getResources().getDrawable(R.drawable.location_list_item_bg);
		bg.setBounds(0, 0, bg.getIntrinsicWidth(), bg.getIntrinsicHeight());
		
		final Drawable arrow = context.getResources().getDrawable(R.drawable.arrow_right_up);
		arrow.setBounds(bg.getIntrinsicWidth() - arrow.getIntrinsicWidth() - scale(20),
				(bg.getIntrinsicHeight() - arrow.getIntrinsicHeight()) / 2,
				bg.getIntrinsicWidth() - scale(20),
				(bg.getIntrinsicHeight() + arrow.getIntrinsicHeight()) / 2);
		
		final Drawable icon = context.getResources().getDrawable(R.drawable.no_image_small);
		icon.setBounds(scale(18), scaleY(18), icon.getIntrinsicWidth() + scale(18) * (getScreenWidth() == 320 ? 1 : -1), scaleY(18) + icon.getIntrinsicHeight());
		/**
		 * 240宽屏
		 */
		if (getScreenWidth() == 240) {
			icon.setBounds(scale(18), 10, icon.getIntrinsicWidth() + scale(18) * (getScreenWidth() == 320 ? 1 : -1), icon.getIntrinsicHeight() + 10);
		}
		/*
		 * 加载图标
		 */
		if (group.icon == null) {
			lineItem.setBackgroundDrawable(defaultLineItemBg);
		} else {
			// The placeholder icon is passed to the loader as the default. The callback ignores a
			// null image or that placeholder itself, and gives a downloaded image the icon's
			// bounds so it fills the same slot.
			Drawable drawable = asyncImgLoader.loadDrawable(group.icon, new ImageCallback() {
				@Override
				public void imageLoaded(final Drawable imageDrawable, String imageUrl) {
					if (imageDrawable != null && imageDrawable != icon) {
						imageDrawable.setBounds(icon.getBounds());
						lineItem.setBackgroundDrawable(CompositeDrawableUtils.create(new Drawable[] {
								bg, arrow, imageDrawable
						}));
					}
				}
			}, icon);
			// A drawable returned at once is used right away; otherwise the shared default shows
			// until the callback replaces it.
			if (drawable != null) {
				drawable.setBounds(icon.getBounds());
				lineItem.setBackgroundDrawable(CompositeDrawableUtils.create(new Drawable[]{ bg, arrow, drawable }));
			} else {
				lineItem.setBackgroundDrawable(defaultLineItemBg);
			}
		}
		
		// Left padding moves the text past the icon slot, plus a scale(20) gap.
		lineItem.setPadding(icon.getIntrinsicWidth() + scale(18) * (getScreenWidth() == 320 ? 1 : -1) + scale(20), 0, 0, 0); // scale(20) : 图标和文字之间预留空格
		
		lineItem.setOnClickListener(new OnButtonClickListener(group.name));
		
		return lineItem;
	}
	
	/**
	 * Opens the location list for one keyword; the name is captured when the row is built.
	 */
	private class OnButtonClickListener implements View.OnClickListener {
		
		private String name;
		
		public OnButtonClickListener(String name) {
			this.name = name;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, LocationListActivity.class);
			intent.putExtra("keyword", name);
			context.startActivity(intent);
		}
	}
	
	/**
	 * This widget ignores incoming intents.
	 */
	@Override
	public void onIntent(Intent intent) {
		
	}
}
