/*
 * Builds a scrollable tab view from the app data tables. create() finds the table by title,
 * remembers its id, then walks its groups in order. Groups whose id matches the first or last
 * group's id become rows of two image tiles through quickRecommended, which sets pictures through
 * returnImage. Every other group becomes a full-width button from createKeywordListItem, and a
 * star-and-label header comes before the group whose id is one above the first. Both builders read
 * the image loader and table id that create() sets, so create() must run before quickRecommended
 * or returnImage are called directly.
 */
package com.braberio.box.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braberio.box.ImageCallback;
import com.braberio.box.R;
import com.braberio.box.MoreActivity;
import com.braberio.box.models.Group;
import com.braberio.box.models.Item;
import com.braberio.box.models.Table;
import com.braberio.box.utils.AsyncImageHttpLoader;
import com.braberio.box.utils.CompositeDrawableUtils;

import java.util.List;

/**
 * Builds the "装机必备" tab. The first and last groups are shown as paired image tiles, and every
 * other group as a button that opens MoreActivity. If no table carries that title, only a
 * message is shown.
 */
public class SoftwareTabContentWidget extends ScrollableWidget {

  /**
   * Shared background for group buttons that have no icon or no ready picture: the list
   * background, a right arrow and the small placeholder icon, layered into one drawable by
   * CompositeDrawableUtils.
   */
  private Drawable defaultLineItemBg;
  private AsyncImageHttpLoader asyncImgLoader;
  /**
   * Id of the matched table, set in create() before any group button is built; each
   * GroupClickListener copies it.
   */
  private int tableId;
  /**
   * Text size for titles and buttons; lowered to 11 on 240-wide screens.
   */
  private int textSize = 14;

  public SoftwareTabContentWidget(Context context) {
    super(context);

    Drawable bg = context.getResources().getDrawable(R.drawable.location_list_item_bg);
    bg.setBounds(0, 0, bg.getIntrinsicWidth(), bg.getIntrinsicHeight());
    Drawable arrow = context.getResources().getDrawable(R.drawable.arrow_right_up);
    // The arrow sits scale(20) in from the background's right edge and is centred vertically; with
    // a 60-high background and a 20-high arrow, top = (60-20)/2 = 20 and bottom = (60+20)/2 = 40.
    arrow.setBounds(bg.getIntrinsicWidth() - arrow.getIntrinsicWidth() - scale(20),
        (bg.getIntrinsicHeight()-arrow.getIntrinsicHeight())/2,
        bg.getIntrinsicWidth()-scale(20),
        (bg.getIntrinsicHeight()+arrow.getIntrinsicHeight())/2
        );
    Drawable icon = context.getResources().getDrawable(R.drawable.no_image_small);
    // The icon's right edge adds scale(18) on 320-wide screens and subtracts it on all others; the
    // same expression is repeated for the text padding in createKeywordListItem.
    icon.setBounds(scale(18), scaleY(18), 
        icon.getIntrinsicWidth()+scale(18)*(getScreenWidth()==320? 1:-1), 
        icon.getIntrinsicHeight()+scaleY(18)        
        );

    // On 240-wide screens the icon top is a fixed 10 instead of scaleY(18); the inner width test
    // is then false, so the right edge takes the subtracting branch.
    if(getScreenWidth()==240){
      icon.setBounds(scale(18), 10, 
        icon.getIntrinsicWidth()+scale(18)*(getScreenWidth()==320? 1:-1), 
        icon.getIntrinsicHeight()+ 10        
        );
      textSize=11;
    }
    
    defaultLineItemBg = CompositeDrawableUtils.create(new Drawable[] { bg, 
        arrow, icon });
  }

  public View create() 
  {
	// A new loader is made on every call; returnImage and createKeywordListItem read this field,
	// so they need create() to have run first.
	asyncImgLoader  = new AsyncImageHttpLoader();
	
    Table table = null;
    List<Table> tables = getAppData();
    // The first table whose title matches wins; if none matches or the data list is null, table
    // stays null and only the message view is returned.
    if (tables != null) {
      for (Table t : tables) {
        if ("装机必备".equals(t.title)) {
          table = t;
          tableId = table.id;
          break;
        }
      }
    }

    View view;
    if (table == null) {
      TextView noDataView = new TextView(context);
      view = noDataView;
      noDataView.setText("无法获取装机必备页面信息。");
      noDataView.setTextColor(Color.WHITE);
      noDataView.setTextSize(14);
    } else {
      LinearLayout layout = new LinearLayout(context);
      view = layout;
      layout.setOrientation(LinearLayout.VERTICAL);
      // The height is the screen height minus the scaled header height of MainFrameWidget.
      layout.setLayoutParams(new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.FILL_PARENT, getScreenHeight()
              - scale(MainFrameWidget.HEAD_HEIGHT)));
      {
        LinearLayout titleLine = new LinearLayout(context);
        titleLine.setPadding(scale(12), scale(8), 0, scale(8));
        titleLine.setGravity(Gravity.CENTER_VERTICAL);
        titleLine.setBackgroundColor(Color.WHITE);
        layout.addView(titleLine);
        // 星星标识
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.icon_star);
        // The star is sized as a square from its drawable's scaled intrinsic width.
        int iconSize = scale(icon.getDrawable().getIntrinsicWidth());
        titleLine.addView(icon, new ViewGroup.LayoutParams(iconSize, iconSize));
        // 标题
        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(textSize);
        title.setPadding(scale(12), 0, 0, 0);
        title.setText("为您提供精挑细选的常用软件，全部免费。");
        titleLine.addView(title);
      }
      ScrollView kwListScrollContainer = new ScrollView(context);
      kwListScrollContainer.setLayoutParams(new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
      {
        LinearLayout kwListContainer = new LinearLayout(context);
        kwListContainer.setOrientation(LinearLayout.VERTICAL);
        kwListContainer.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        kwListContainer.setBackgroundColor(0xffadacb1);
        kwListScrollContainer.addView(kwListContainer);

        // A null or empty group list leaves only the grey container under the title line.
        if (table.groups != null && !table.groups.isEmpty()) {
          List<Group> groups = table.groups;
          int totalGroupNum = groups.size();
          // Ids of the first and last groups decide which groups become image tiles; with a single
          // group both ids are the same.
          int startGroupId = groups.get(0).id;
          int lastGroupId = groups.get(totalGroupNum - 1).id;

          int space = 5;
          {
            View sep = new View(context);
            sep.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                space));
            sep.setBackgroundColor(Color.TRANSPARENT);

            kwListContainer.addView(sep);
          }

          // the first and last groups are shown as image tiles, the others as list items
          for (Group group : table.groups) {
            if (group.id == startGroupId || group.id == lastGroupId) {
              List<Item> items = group.items;
              int totalItemNum = items.size();
              // Items are taken two at a time; five items give rows (0,1), (2,3) and (4, none),
              // each followed by a 5-high transparent spacer.
              for (int i = 0; i < totalItemNum; i += 2) {
                if (i + 1 < totalItemNum) {
                  kwListContainer
                      .addView(quickRecommended(group.id, space, items.get(i),
                          items.get(i + 1)));
                } else {
                  kwListContainer.addView(quickRecommended(group.id, space,
                      items.get(i), null));
                }

                {
                  View sep = new View(context);
                  sep
                      .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                          space));
                  sep.setBackgroundColor(Color.TRANSPARENT);
                  kwListContainer.addView(sep);
                }
              }
            } else if (group.id == startGroupId + 1) {
              {
                // The header is added only for the group whose id is exactly one above the first
                // group's id; if no group has that id, no header appears.
                LinearLayout line = new LinearLayout(context);
                line.setBackgroundColor(Color.WHITE);
                line.setPadding(scale(12), scale(8), 0, scale(8));
                line.setGravity(Gravity.CENTER_VERTICAL);
                kwListContainer.addView(line);
                LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // These margins apply only to the label, not to the star.
                lineLp.setMargins(scale(5), scaleY(5), scale(5), scaleY(5));

                // 星星标识
                ImageView icon = new ImageView(context);
                icon.setImageResource(R.drawable.icon_star);
                int iconSize = scale(icon.getDrawable().getIntrinsicWidth());
                line.addView(icon, new ViewGroup.LayoutParams(iconSize, iconSize));
                TextView tv = new TextView(context);
                tv.setText("类别");
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(textSize);
                line.addView(tv, lineLp);
              }

              kwListContainer.addView(createKeywordListItem(group));
            } else {
              kwListContainer.addView(createKeywordListItem(group));
            }
          }
        }
      }
      // A zero fading edge length turns off the fade at the scroll edges.
      kwListScrollContainer.setFadingEdgeLength(0);
      layout.addView(kwListScrollContainer);
    }

    return view;
  }

  /**
   * Builds one row of up to two tiles; firstItem is always used, and secondItem may be null for an
   * odd last item. The tile width leaves room for three gaps: left, middle and right.
   */
  public View quickRecommended(int groupId, int space, Item firstItem,
      Item secondItem) { 
    LinearLayout itemLine = new LinearLayout(context);
    itemLine.setBackgroundColor(0xffadacb1);
    itemLine.setGravity(Gravity.CENTER);

    // With a 480-wide screen and space 5, ivWidth = (480 - 15) / 2 = 232 and the height is
    // (int)(0.618 * 232) = 143; both tiles share these layout params.
    int ivWidth = (getScreenWidth() - space * 3) / 2;
    LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(ivWidth, (int) (0.618 * ivWidth));

    ImageView firstIv = new ImageView(context);
    firstIv.setLayoutParams(ivLp);
    returnImage(firstItem.icon, firstIv);
    firstIv.setOnClickListener(new IvClickListener(context, firstItem));
    itemLine.addView(firstIv);

    // The middle spacer and second tile are added only when a second item exists, so a lone tile
    // is centred by the row's gravity.
    if (secondItem != null) {
      View sep = new View(context);
      sep.setLayoutParams(new ViewGroup.LayoutParams(space, ViewGroup.LayoutParams.FILL_PARENT));
      sep.setBackgroundColor(Color.TRANSPARENT);
      itemLine.addView(sep);

      ImageView secondIv = new ImageView(context);
      secondIv.setLayoutParams(ivLp);
      returnImage(secondItem.icon, secondIv);
      secondIv.setOnClickListener(new IvClickListener(context, secondItem));
      itemLine.addView(secondIv);
    }
    return itemLine;
  }

/**
 * Sets the picture as the view's background: the big placeholder for a null or empty url,
 * otherwise whatever the loader returns at once, with the callback replacing it when an image
 * arrives. The placeholder is also passed to the loader.
 */
public void returnImage(String url, ImageView view) {
    Drawable icon = context.getResources().getDrawable(R.drawable.no_image_big);
    
    if(!"".equals(url) && url != null) {
    	Drawable cachedDrawable = asyncImgLoader.loadDrawable(url, new ImageCallback(){
  			
  			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
  				if (imageDrawable != null) {
  					view.setBackgroundDrawable(imageDrawable);	
  				}
  				
  			};
  		}, icon);
        // A null return means no image is ready yet, so the placeholder shows until the callback
        // runs.
        if (cachedDrawable != null) {
          view.setBackgroundDrawable(cachedDrawable);
        } else {
          view.setBackgroundDrawable(icon);
        }
    } else {
    	view.setBackgroundDrawable(icon);
    }
 }
  
  
  /**
   * Opens the item's url with ACTION_VIEW, so the system picks the activity that handles it.
   */
  class IvClickListener implements View.OnClickListener {
    private Item item;
    private Context context;
    
    public IvClickListener(Context con, Item item){
      this.item = item;
      this.context = con;      
    }
    
    public void onClick(View v) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
      context.startActivity(intent); 
      
    }
    
  }

  /**
   * Builds a full-width button for one group, with the group's icon or the placeholder in a
   * composite background, opening MoreActivity on click. The bg, arrow and icon drawables are made
   * for each button with the same bounds rules as the constructor.
   */
  private View createKeywordListItem(Group group) {
	      

    Button lineItem = new Button(context);
    lineItem.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
    lineItem.setText(group.name);
    lineItem.setTextColor(Color.BLACK);
    lineItem.setTextSize(textSize);
    lineItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    // On 240-wide screens the button height is fixed at 55 instead of wrapping its content.
    if(getScreenWidth()==240){
      lineItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
          55));
    }
    

    Drawable bg = context.getResources().getDrawable(R.drawable.location_list_item_bg);
    bg.setBounds(0, 0, bg.getIntrinsicWidth(), bg.getIntrinsicHeight());
    
    Drawable arrow = context.getResources().getDrawable(R.drawable.arrow_right_up);
    arrow.setBounds(bg.getIntrinsicWidth() - arrow.getIntrinsicWidth() - scale(20),
        (bg.getIntrinsicHeight()-arrow.getIntrinsicHeight())/2,
        bg.getIntrinsicWidth()-scale(20),
        (bg.getIntrinsicHeight()+arrow.getIntrinsicHeight())/2
        );
    
    final Drawable icon = context.getResources().getDrawable(R.drawable.no_image_small);
    icon.setBounds(scale(18), scaleY(18), 
        icon.getIntrinsicWidth()+scale(18)*(getScreenWidth()==320? 1:-1), 
        scaleY(18) + icon.getIntrinsicHeight()
        );
    
    if(getScreenWidth()==240){
      icon.setBounds(scale(18), 10, 
        icon.getIntrinsicWidth()+scale(18)*(getScreenWidth()==320? 1:-1), 
        icon.getIntrinsicHeight() + 10 
        );
    }
  // Without a group icon the shared default background is used and no download starts.
  if (group.icon == null) {
      lineItem.setBackgroundDrawable(defaultLineItemBg);
    } else {     
    	Drawable cachedDrawable = asyncImgLoader.loadDrawable(group.icon, new ImageCallback(){
			
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// The placeholder handed to the loader is skipped, so it never replaces the
				// background; a real image takes the placeholder's bounds and is layered over bg
				// and arrow.
				if (imageDrawable != null 
						&& imageDrawable!=icon) {
					imageDrawable.setBounds(icon.getBounds());
					Drawable b = CompositeDrawableUtils.create(new Drawable[] { bg, 
				        arrow, imageDrawable });
					lineItem.setBackgroundDrawable(b);
				}
				
			};
		}, icon);
      
        // A ready image is shown at once in the icon's slot; otherwise the default background
        // stays until the callback runs.
        if (cachedDrawable != null) {
        	cachedDrawable.setBounds(icon.getBounds());
        	lineItem.setBackgroundDrawable(CompositeDrawableUtils.create(new Drawable[] { bg, 
		        arrow, cachedDrawable }));
        } else { 
        	lineItem.setBackgroundDrawable(defaultLineItemBg);
        }
    }

    // Left padding puts the text past the icon's right edge plus scale(20), using the same width
    // formula as the icon bounds.
    lineItem.setPadding(icon.getIntrinsicWidth()+scale(18)*(getScreenWidth()==320? 1:-1)+scale(20), 0, 0, 0);
    // tableId was set by create() before any button is built, so each listener carries the matched
    // table's id.
    lineItem.setOnClickListener(new GroupClickListener(context, tableId, group.id));

    return lineItem;
  }

  /**
   * Opens MoreActivity for one group. The extras are keyed by the exact strings "tableID" and
   * "groupID" that MoreActivity reads.
   */
  class GroupClickListener implements View.OnClickListener{
    
    private Context context;
    private int tableId;
    private int groupId;
    
    
    public GroupClickListener(Context context, int id, int groupId) {
      super();
      this.context = context;
      this.tableId = id;
      this.groupId = groupId;
    }
    

    public void onClick(View v) {      
      Intent intent = new Intent();    
      intent.setClass(context, MoreActivity.class);
      intent.putExtra("tableID", tableId);
      intent.putExtra("groupID", groupId);
      context.startActivity(intent);      
    }

  }
  /**
   * This tab does nothing with a delivered intent.
   */
  @Override
  public void onIntent(Intent intent) {
  }
}
