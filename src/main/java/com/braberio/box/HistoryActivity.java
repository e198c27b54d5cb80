/*
 * Shows either the favorites list or the history list held by BoxApp, chosen by the "type" intent
 * extra, as a title bar, a scrolling list (or an empty-list message) and a bottom menu of four
 * navigation items. The whole content view is rebuilt from the list field by refreshView or
 * removeItem whenever the list or the edit mode changes, so each rebuild also recreates the
 * adapter, the title buttons and the menu. In edit mode each row gets a delete button that calls
 * removeItem, which asks BoxApp to delete the item and replaces the list field with the list it
 * returns. Sizes are scaled from a 480x854 baseline using factors computed first in onCreate.
 */
package com.braberio.box;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braberio.box.conf.UIConf;
import com.braberio.box.models.Item;
import com.braberio.box.utils.DimensionUtils;
import com.mobclick.android.MobclickAgent;

import java.util.List;

public class HistoryActivity extends Activity {
	private Context context;
	/**
	 * The list on screen, taken from BoxApp in onCreate and replaced by removeItem with whatever
	 * the delete call returns; it stays null when type matches neither BoxApp.FAVORITES nor
	 * BoxApp.HISTORY, and getListView then shows the empty message.
	 */
	List<Item> list;
	/**
	 * Toggled by the edit button and read at build time by the title label, by getView (delete
	 * buttons) and by row clicks (which it suppresses), so a change only shows after a rebuild.
	 */
	private boolean isEditing = false;
	/**
	 * Read from the "type" extra with default 0; it decides the list, the title text, whether the
	 * clear button appears, which menu item starts selected and where menu clicks navigate.
	 */
	private int type;

	/**
	 * Screen width divided by 480; for example a 720-wide screen gives 1.5, so scale(5) returns 7.
	 */
	private float scaleFactorX;
	private float scaleFactorY;

	/**
	 * The highlighted bottom menu item, set by createOpMenuItem for the item built with isSelected
	 * true; the menu click handler dereferences it, so every menu build must mark one item
	 * selected, and each rebuild replaces it with a view from the new menu.
	 */
	View currentSelectOpMenuItemView = null;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to MobclickAgent, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Tag stored on each menu item view so the shared click handler can restore the previous
	 * item's unselected icon, set the clicked item's selected icon and read which menu id was
	 * picked.
	 */
	private class OpMenuItem {
		ImageView icon;

		int unselectedResId;

		int selectedResId;

		int index;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before any layout is built, because every scale and scaleY call multiplies by
		// these factors; on an 854-tall screen scaleFactorY is exactly 1.
		scaleFactorX = getScreenWidth() / 480f;
		scaleFactorY = getScreenHeight() / 854f;

		// requestWindowFeature has to come before setContentView, which first runs inside
		// refreshView at the end of onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.context = this;
		type = this.getIntent().getIntExtra("type", 0);

		Log.i("HIS", "type = " + type);

		if (type == BoxApp.FAVORITES) {
			list = ((BoxApp) getApplication()).getFavoritesList();
		} else if (type == BoxApp.HISTORY) {
			list = ((BoxApp) getApplication()).getHistoryList();
		}

		// refreshView is the single place the first layout is built; later clicks call it again to
		// rebuild everything.
		refreshView();
	}

	private void refreshView() {

		setContentView(getListView(list));

	}

	/**
	 * Builds a bar 90 baseline pixels high; the edit label is fixed from isEditing at build time,
	 * which is why the edit click rebuilds the screen.
	 */
	private View getTitleView() {
		RelativeLayout layout = new RelativeLayout(context);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, scaleY(90)));

		Drawable drawBack = context.getResources().getDrawable(
				R.drawable.around_list_title_bg);

		layout.setBackgroundDrawable(drawBack);
		layout.setGravity(Gravity.CENTER_VERTICAL);

		TextView title = new TextView(context);
		RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleLp.topMargin = scaleY(10);
		title.setBackgroundColor(Color.TRANSPARENT);
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		// Only a width of exactly 240 gets the smaller text; other small widths keep size 18.
		if (getScreenWidth() == 240) {
			title.setTextSize(15);
		}
		Button clearAll = new Button(context);
		RelativeLayout.LayoutParams clearAllLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		clearAllLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		clearAllLp.leftMargin = scale(5);
		clearAll.setText("清空记录");
		clearAll.setTextSize(14);
		if (getScreenWidth() == 240) {
			clearAll.setTextSize(11);
		}
		clearAll.setTextColor(Color.WHITE);
		clearAll.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.clearall));
		clearAll.setFocusable(true);
		// Clears the app-level list for the current type, then rebuilds the screen from the list
		// field.
		clearAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (type == BoxApp.FAVORITES) {
					((BoxApp) (HistoryActivity.this.context
							.getApplicationContext())).clearFavoritesList();
				} else if (type == BoxApp.HISTORY) {
					((BoxApp) (HistoryActivity.this.context
							.getApplicationContext())).clearHistoryList();
				}
				refreshView();
			}

		});
		// Swaps in the pressed background on touch and restores it on release or cancel; returning
		// false lets the event go on to the click listener.
		clearAll.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundDrawable(HistoryActivity.this.getResources()
							.getDrawable(R.drawable.clearall_2));
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					v.setBackgroundDrawable(HistoryActivity.this.getResources()
							.getDrawable(R.drawable.clearall));
					break;
				}
				return false;
			}
		});

		// Gives the button the same pressed look while it holds keyboard or trackball focus.
		clearAll.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setBackgroundDrawable(HistoryActivity.this
							.getResources().getDrawable(R.drawable.clearall_2));
				} else {
					v.setBackgroundDrawable(HistoryActivity.this
							.getResources().getDrawable(R.drawable.clearall));
				}
			}
		});

		Button edit = new Button(context);
		RelativeLayout.LayoutParams editLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		editLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		editLp.rightMargin = scale(5);
		edit.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.edit));
		edit.setTextSize(14);
		if (getScreenWidth() == 240) {
			edit.setTextSize(11);
		}
		edit.setTextColor(Color.WHITE);
		edit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setBackgroundDrawable(HistoryActivity.this
							.getResources().getDrawable(R.drawable.edit_2));
				} else {
					v.setBackgroundDrawable(HistoryActivity.this
							.getResources().getDrawable(R.drawable.edit));
				}
			}
		});

		edit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundDrawable(HistoryActivity.this.getResources()
							.getDrawable(R.drawable.edit_2));
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					v.setBackgroundDrawable(HistoryActivity.this.getResources()
							.getDrawable(R.drawable.edit));
					break;
				}
				return false;
			}
		});

		edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flipping the flag and rebuilding switches the label between 完成 and 编辑 and adds
				// or removes the delete button on every row.
				isEditing = !isEditing;
				refreshView();
			}
		});
		if (isEditing) {
			edit.setText("完成");
		} else {
			edit.setText("编辑");
		}

		// The favorites title is the default, so any type other than HISTORY shows it; only
		// history gets the clear-all button.
		title.setText("我的收藏");
		if (type == BoxApp.HISTORY) {
			title.setText("历史记录");
			layout.addView(clearAll, clearAllLp);
		}
		layout.addView(title, titleLp);
		layout.addView(edit, editLp);

		return layout;
	}

	/**
	 * Stacks the title bar, the list (or empty message) and the menu row vertically; the list
	 * height is screenHeight minus scaleY(170) plus the getFitSize value, so on an 854-tall screen
	 * the list gets 684 pixels plus that value.
	 */
	private ViewGroup getListView(List<Item> list) {
		LinearLayout linear = new LinearLayout(context);
		linear.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setBackgroundColor(Color.WHITE);
		linear.addView(getTitleView());
		// Null and empty lists both get a text view of the same height as the list would have, so
		// the menu row stays in the same place.
		if (list != null && list.size() != 0) {
			ListView listView = new ListView(context);

			MyAdapter adapter = new MyAdapter(context, list);
			listView.setBackgroundColor(Color.TRANSPARENT);
			listView.setAdapter(adapter);
			listView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, BoxApp.screenHeight
					- scaleY(170)
							+ DimensionUtils.getFitSize(0, 1, 1)));
			listView.setScrollContainer(true);
			listView.setDividerHeight(1);
			linear.addView(listView);
		} else {
			TextView backHome = new TextView(context);
			backHome.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					BoxApp.screenHeight - scaleY(170)
							+ DimensionUtils.getFitSize(0, 1, 1)));
			backHome.setText("列表为空！");
			backHome.setGravity(Gravity.LEFT | Gravity.TOP);
			linear.addView(backHome);
		}

		final LinearLayout opMenuLine = new LinearLayout(this);

		opMenuLine.setBackgroundResource(R.drawable.op_menu_bg);

		opMenuLine.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, scaleY(UIConf.OP_MENU_HEIGHT)));

		// Menu item ids: home, favorites, history, settings
		createOpMenuItem(opMenuLine, "首页", UIConf.MENU_INDEX_ID,
				R.drawable.home_unselected, R.drawable.home_selected, false, 4);
		// Exactly one item is built selected in each branch: history for the HISTORY type,
		// favorites for every other type, which keeps currentSelectOpMenuItemView non-null for the
		// click handler.
		if (type == BoxApp.HISTORY) {
			createOpMenuItem(opMenuLine, "我的收藏", UIConf.MENU_FAVORITES_ID,
					R.drawable.fav_unselected, R.drawable.fav_selected, false, 4);
			createOpMenuItem(opMenuLine, "历史记录", UIConf.MENU_HISTORY_ID,
					R.drawable.histry_unselected, R.drawable.histry_selected,
					true, 4);

		} else {
			createOpMenuItem(opMenuLine, "我的收藏", UIConf.MENU_FAVORITES_ID,
					R.drawable.fav_unselected, R.drawable.fav_selected, true, 4);
			createOpMenuItem(opMenuLine, "历史记录", UIConf.MENU_HISTORY_ID,
					R.drawable.histry_unselected, R.drawable.histry_selected,
					false, 4);
		}

		createOpMenuItem(opMenuLine, "设置", UIConf.MENU_SETTINGS_ID,
				R.drawable.settings_unselected, R.drawable.settings_selected,
				false, 4);

		linear.addView(opMenuLine);

		return linear;
	}

	/**
	 * Adds one menu item to parent; count 0 falls back to 4. Width is (screenWidth - scale(25)) /
	 * count: on a 480-wide screen that is 455 / 4 = 113, and four items plus their 5-pixel left
	 * margins take 472 pixels.
	 */
	private void createOpMenuItem(ViewGroup parent, String name, int index,
			int unselectedResId, int selectedResId, boolean isSelected,
			int count) {
		if (count == 0) {
			count = 4;
		}
		LinearLayout subItem = new LinearLayout(this);

		LinearLayout.LayoutParams subItemLp = new LinearLayout.LayoutParams(
				((BoxApp.screenWidth - scale(25)) / count), scaleY(72));
		subItemLp.leftMargin = scale(5);
		subItemLp.topMargin = scaleY(4);

		subItem.setPadding(0, scaleY(4), 0, 0);
		subItem.setLayoutParams(subItemLp);
		subItem.setOrientation(LinearLayout.VERTICAL);

		subItem.setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView iconImg = new ImageView(this);

		Drawable drawable = getResources().getDrawable(
				isSelected ? selectedResId : unselectedResId);

		// Icon size is four fifths of the drawable's intrinsic width, scaled, then passed to
		// getFitSize with 90% and 120% minus one of that value; an intrinsic width of 60 at factor
		// 1 gives getFitSize(48, 43, 56).
		int initSize = scale((drawable.getIntrinsicWidth() * 4) / 5);
		initSize = DimensionUtils.getFitSize(initSize, (int) (initSize * 0.9),
				(int) (initSize * 1.2) - 1);
		iconImg.setLayoutParams(new ViewGroup.LayoutParams(initSize, initSize));
		iconImg.setImageDrawable(drawable);

		subItem.addView(iconImg);

		TextView text = new TextView(this);

		text.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		text.setText(name);
		text.setTextColor(Color.WHITE);
		text.setTextSize(14);

		// The selected item gets a translucent white background and becomes the current item the
		// click handler starts from.
		if (isSelected) {
			subItem.setBackgroundColor(Color.argb(150, 255, 255, 255));
			currentSelectOpMenuItemView = subItem;
		}

		subItem.addView(text);

		OpMenuItem tag = new OpMenuItem();
		tag.index = index;
		tag.icon = iconImg;
		tag.selectedResId = selectedResId;
		tag.unselectedResId = unselectedResId;

		subItem.setTag(tag);
		parent.addView(subItem);

		subItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the item that is already highlighted does nothing; otherwise the old
				// item is un-highlighted and given back its unselected icon before the clicked one
				// is highlighted.
				if (currentSelectOpMenuItemView != v) {

					currentSelectOpMenuItemView.setBackgroundColor(Color.TRANSPARENT);
					OpMenuItem tag = (OpMenuItem) currentSelectOpMenuItemView
							.getTag();
					tag.icon.setImageDrawable(HistoryActivity.this
							.getResources().getDrawable(tag.unselectedResId));

					v.setBackgroundColor(Color.argb(150, 255, 255, 255));
					currentSelectOpMenuItemView = v;

					try {
						tag = (OpMenuItem) v.getTag();

						tag.icon.setImageDrawable(HistoryActivity.this
								.getResources().getDrawable(tag.selectedResId));
						Intent intent = null;
						// Home brings the existing Main instance to the front, settings starts
						// SettingsActivity, and favorites or history start a new HistoryActivity
						// with the other type; when the clicked list type is the one already shown
						// the handler returns without starting or finishing anything.
						switch (tag.index) {
						case UIConf.MENU_INDEX_ID:
							Log.i("Item", "HOME");
							intent = new Intent(HistoryActivity.this,
									Main.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							break;

						case UIConf.MENU_SETTINGS_ID:
							Log.i("Item", "SETTINGS");
							intent = new Intent(HistoryActivity.this,
									SettingsActivity.class);
							break;

						case UIConf.MENU_FAVORITES_ID:
							if (type == BoxApp.HISTORY) {
								Log.i("Item", "FAV");
								intent = new Intent(HistoryActivity.this,
										HistoryActivity.class);
								intent.putExtra("type", BoxApp.FAVORITES);
								break;
							}
							return;

						case UIConf.MENU_HISTORY_ID:
							if (type != BoxApp.HISTORY) {
								Log.i("Item", "HIS");
								intent = new Intent(HistoryActivity.this,
										HistoryActivity.class);
								intent.putExtra("type", BoxApp.HISTORY);
								break;
							}
							return;

						default:
							break;
						}
						if (intent != null) {
							startActivity(intent);
						}
						// Runs after any start, including the default case with no intent, so
						// navigating replaces this screen instead of stacking on it.
						finish();

					} catch (Exception e) {
					}

				}
			}
		});
	}

	/**
	 * Builds the text block for one row: name, a single-line url, and the description, with only
	 * the label shown when desc is null.
	 */
	private View getContent(final Item it) {

		LinearLayout msg = new LinearLayout(context);
		msg.setOrientation(LinearLayout.VERTICAL);
		msg.setGravity(Gravity.CENTER_VERTICAL);
		// Padding here is in raw pixels, unlike the scaled sizes elsewhere.
		msg.setPadding(15, 0, 15, 0);

		msg.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		TextView name = new TextView(context);
		name.setText("名称：" + it.name);
		name.setTextColor(Color.BLACK);
		name.setTextSize(14);
		if (getScreenWidth() == 240) {
			name.setTextSize(11);
		}

		TextView site = new TextView(context);
		site.setText("网址：" + it.url);
		site.setSingleLine();
		site.setTextColor(Color.BLACK);
		site.setTextSize(14);
		if (getScreenWidth() == 240) {
			site.setTextSize(11);
		}

		TextView desc = new TextView(context);
		if (it.desc == null) {
			desc.setText("介绍：");
		} else {
			desc.setText("介绍：" + it.desc);
		}
		desc.setTextColor(Color.BLACK);
		desc.setTextSize(14);
		if (getScreenWidth() == 240) {
			desc.setTextSize(11);
		}

		msg.addView(name);
		msg.addView(site);
		msg.addView(desc);
		// In edit mode a row click is ignored so the delete button is the only action; otherwise
		// the Item goes to WebPageActivity as the "item" extra, which compiles only because Item
		// is Serializable or Parcelable.
		msg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("HIS", "click = " + v + ",isEidting " + isEditing);
				if (isEditing) {
					return;
				} else {
					Intent intent = new Intent(context, WebPageActivity.class);
					intent.putExtra("item", it);
					context.startActivity(intent);
				}
			}
		});

		return msg;
	}

	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		// Back opens a confirm dialog and returns true so the key is consumed; confirming finishes
		// this activity and the activity in BoxApp.main, then ends the process with
		// System.exit(0). Other keys return false and get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);
			exitDialog
					.setTitle("是否退出？")
					.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									HistoryActivity.this.finish();
									((Activity) BoxApp.main).finish();
									System.exit(0);
								}
							}).setNegativeButton("取消", null).show();
			return true;
		} else {
			return false;
		}

	}

	/**
	 * key is an adapter position; list.get throws IndexOutOfBoundsException outside 0..size-1. The
	 * list field is replaced by the list BoxApp returns and the screen is rebuilt, with isEditing
	 * kept so the delete buttons stay visible.
	 */
	public void removeItem(int key) {
		Item item = list.get(key);

		if (item != null) {
			if (type == BoxApp.FAVORITES) {
				list = ((BoxApp) (context.getApplicationContext()))
						.deleteItemFromFavoritesList(item);
			} else if (type == BoxApp.HISTORY) {
				list = ((BoxApp) (context.getApplicationContext()))
						.deleteItemFromHistoryList(item);
			}
			setContentView(getListView(list));
		}

	}

	/**
	 * Holds its own reference to the list passed in; a new adapter is made on every rebuild, so it
	 * never needs to see later replacements of the list field.
	 */
	private class MyAdapter extends BaseAdapter {

		private Context context;
		private List<Item> list;

		public MyAdapter(Context cont, List<Item> items) {

			this.context = cont;
			this.list = items;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LinearLayout lin = new LinearLayout(context);
			lin.setOrientation(LinearLayout.HORIZONTAL);
			lin.setGravity(Gravity.CENTER_VERTICAL);
			lin.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.location_list_item_bg));

			// Rows on 240-wide screens get a fixed 55-pixel height and wrap their content
			// otherwise; weight 1 makes the text take the space left of any delete button.
			if (getScreenWidth() == 240) {
				lin.addView(getContent(list.get(position)),
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, 55, 1));
			} else {
				lin.addView(getContent(list.get(position)),
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			if (isEditing) {
				ImageButton del = new ImageButton(context);
				del.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				del.setImageDrawable(getResources().getDrawable(
						R.drawable.clear));
				del.setBackgroundColor(Color.TRANSPARENT);
				del.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						if (hasFocus) {
							((ImageButton) v).setImageDrawable(v.getResources()
									.getDrawable(R.drawable.clear));
						} else {
							((ImageButton) v).setImageDrawable(v.getResources()
									.getDrawable(R.drawable.clear));
						}

					}
				});

				del.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							((ImageButton) v).setImageDrawable(v.getResources()
									.getDrawable(R.drawable.clear));
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							((ImageButton) v).setImageDrawable(v.getResources()
									.getDrawable(R.drawable.clear));
							break;
						}
						return false;
					}
				});
				// The position is captured when the row is built; it stays valid because
				// removeItem rebuilds the whole list right after each deletion.
				del.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						removeItem(position);

					}

				});
				lin.addView(del);

			}
			return lin;
		}
	}

	private int getScreenWidth() {
		return BoxApp.screenWidth;
	}

	protected int getScreenHeight() {
		return BoxApp.screenHeight;
	}

	/**
	 * Multiplies and truncates toward zero; scaleY(90) on an 800-tall screen is 90 * 800 / 854 =
	 * 84.3, giving 84.
	 */
	private int scale(int fullSize) {
		return (int) (fullSize * scaleFactorX);
	}

	private int scaleY(int fullSize) {
		return (int) (fullSize * scaleFactorY);
	}

}
