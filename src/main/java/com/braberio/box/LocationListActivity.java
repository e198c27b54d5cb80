/*
 * Shows a list of places matching the keyword passed in the Intent, sorted around the user's
 * current position, and opens a chosen place on a map screen. onCreate builds the title and shows
 * a blocking progress dialog, then asks LocationMgr for a fix. Each fix starts a
 * GetPeripheralRunnable thread that corrects the coordinates, fetches and parses three pages of
 * places, and posts them to the handler. The handler runs on the main thread and builds the
 * ListView on the first result. Later results only refresh it, and a failure closes the screen.
 */
package com.braberio.box;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braberio.box.models.GoogleInfo;
import com.braberio.box.services.GooglePeripheral;
import com.braberio.box.utils.LocationMgr;
import com.braberio.box.utils.LocationObserver;
import com.mobclick.android.MobclickAgent;

import java.util.List;

public class LocationListActivity extends Activity implements LocationObserver {

	private List<GoogleInfo> googleInfos;
	/**
	 * Written by the location callback and again by the fetch thread with corrected values, and
	 * read on the main thread for item distances and the extras sent to the map screen. Volatile
	 * makes each write visible across these threads.
	 */
	private volatile double lat, lon;
	private String keyword;
	private LinearLayout root;
	private ListView list;
	/**
	 * Stays null until the first successful result, and the handler uses that to decide whether
	 * the list still has to be built.
	 */
	private BaseAdapter adapter;

	private ProgressDialog waitingDialog;

	/**
	 * Ratio of the real screen width to a 480-pixel design width, applied through scale(). A
	 * 320-pixel-wide screen gives 0.667, so scale(18) becomes 12.
	 */
	private float scaleFactorX;

	private float scaleFactorY;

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

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Both factors must be set before createTitle, because its height goes through scaleY. On
		// an 854-pixel-high screen scaleY(90) stays 90; on a 480-pixel-high one it becomes
		// (int)(90 * 0.562) = 50.
		scaleFactorX = getScreenWidth() / 480f;
		scaleFactorY = getScreenHeight() / 854f;

		// The keyword is used in the dialog text, the title and every places query, so it must be
		// read before any of them.
		this.keyword = getIntent().getStringExtra("keyword");

		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root
				.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
		root.addView(createTitle());
		setContentView(root);

		// The result comes back through onLocationUpdated or onFail. The dialog shown next stays
		// up until the handler gets message 1 or 2.
		LocationMgr.request(this, this);

		Dialog dialog = createWaitingDialog();
		dialog.show();

	}

	protected Dialog createWaitingDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("正在查询周边" + keyword + ", 请稍候...");
		dialog.setIndeterminate(true);
		// Because the dialog can't be cancelled, only the handler closes it.
		dialog.setCancelable(false);
		waitingDialog = dialog;
		return dialog;
	}

	private View createTitle() {
		TextView titleLine = new TextView(this);
		Drawable titleLineBg = getResources().getDrawable(
				R.drawable.around_list_title_bg);
		titleLine.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, scaleY(90)));
		titleLine.setBackgroundDrawable(titleLineBg);
		titleLine.setText("周边的" + keyword);
		titleLine.setTextColor(Color.WHITE);
		titleLine.setTextSize(18);
		titleLine.setGravity(Gravity.CENTER);
		return titleLine;
	}

	/**
	 * Builds a new row on every call and ignores convertView. The row height is the background
	 * drawable's own height passed through scaleY.
	 */
	private View buildListItem(View convertView, int position) {

		LinearLayout item = new LinearLayout(LocationListActivity.this);

		Drawable bg = getResources().getDrawable(
				R.drawable.location_list_item_bg);
		item.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, scaleY(bg
						.getIntrinsicHeight())));
		item.setOrientation(LinearLayout.VERTICAL);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setBackgroundDrawable(bg);
		item.setPadding(scale(18), 0, scale(18), 0);

		GoogleInfo info = googleInfos.get(position);

		LinearLayout nameLine = new LinearLayout(this);
		nameLine.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView title = new TextView(this);
		title.setTextColor(Color.BLACK);
		title
				.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		title.setTextSize(scale(18));
		title.setMaxLines(1);
		title.setText(info.name);
		nameLine.addView(title);
		item.addView(nameLine);

		TextView address = new TextView(this);
		address.setTextColor(Color.BLACK);
		address.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		address.setMaxLines(1);
		// The single space keeps the address line at its full height when the place has no
		// address.
		address.setText(" ");
		address.setTextSize(scale(14));
		item.addView(address);

		if (info.address != null && !info.address.equals("")) {
			address.setText(info.address);
		}

		int BOTTOM_LINE_ID = ("bottom_line_id").hashCode();

		RelativeLayout bottomLine = new RelativeLayout(this);
		RelativeLayout.LayoutParams bottomLineLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomLine.setLayoutParams(bottomLineLayoutParams);
		bottomLine.setId(BOTTOM_LINE_ID);

		int TEL_ID = ("tel_textView").hashCode();

		// The phone line is added only for a non-empty number. The distance text is always added
		// and aligned right, so it keeps its place either way.
		if (info.telephone != null && !info.telephone.equals("")) {
			TextView tel = new TextView(this);
			tel.setTextColor(Color.BLACK);

			RelativeLayout.LayoutParams telLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tel.setLayoutParams(telLayoutParams);
			tel.setTextSize(scale(14));
			tel.setText("电话：" + info.telephone);
			tel.setId(TEL_ID);
			telLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			bottomLine.addView(tel);
		}
		int DISTANCE_ID = ("distance").hashCode();
		TextView distance = new TextView(this);
		RelativeLayout.LayoutParams distanceLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		distance.setLayoutParams(distanceLayoutParams);
		distance.setTextColor(Color.BLACK);
		distance.setId(DISTANCE_ID);
		// The distance uses the place's coordinates and the current lat/lon. After the fetch
		// thread has run, these hold the corrected position.
		distance.setText("距离："
				+ LocationMgr.obtainDistance(info.latitude, info.longtitude,
						lat, lon) + "米");
		distance.setTextSize(scale(14));
		distanceLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bottomLine.addView(distance);

		item.addView(bottomLine);

		return item;
	}

	public void locationNotAvailable() {

	}

	/**
	 * Unregistering stops further fixes from starting new fetches. Message 2 then dismisses the
	 * dialog, shows the toast and finishes.
	 */
	public void onFail() {
		LocationMgr.unregistObserver(this);
		handler.sendEmptyMessage(2);
	}

	/**
	 * Called by LocationMgr with a fix. Every update starts a new fetch thread, and each thread's
	 * places replace googleInfos. A failure to get a fix closes the screen with a toast.
	 */
	public void onLocationUpdated(Location loc) {
		this.lat = loc.getLatitude();
		this.lon = loc.getLongitude();

		new Thread(new GetPeripheralRunnable()).start();
	}

	/**
	 * Runs off the UI thread. It writes lat and lon, then posts 1 with the places to the handler on
	 * success or 2 on any exception.
	 */
	private class GetPeripheralRunnable implements Runnable {

		@Override
		public void run() {
			try {

				// The corrected pair replaces lat and lon, so the query, the row distances and the
				// extras given to LocationOnMap all use the same coordinates.
				double[] offsets = LocationMgr.offsetCorrect(lat, lon);
				
				lat = offsets[0];
				lon = offsets[1];
				
				// 查询周边信息, 再追加两次查询的结果
				String xml = GooglePeripheral.getXmlInfos(String.valueOf(offsets[0]),
						String.valueOf(offsets[1]), keyword, 0);
				List<GoogleInfo> infos = GooglePeripheral.parserXml(xml);
				// Two more requests fetch the next two pages, and their results are appended to
				// the first list.
				for (int i = 0; i < 2; i++) {
					String pageXml = GooglePeripheral.getXmlInfos(String
							.valueOf(offsets[0]), String.valueOf(offsets[1]), keyword, (i + 1) * 10);
					infos.addAll(GooglePeripheral.parserXml(pageXml));
				}
				// The list the adapter reads is replaced on the main thread only.
				handler.obtainMessage(1, infos).sendToTarget();
			} catch (Exception e) {
				// An exception in any of the three requests drops every page fetched so far and
				// closes the screen.
				handler.sendEmptyMessage(2);
			}
		}

	}

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there.
	 * What = 1 carries the place list in obj, and what = 2 means failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				googleInfos = (List<GoogleInfo>) msg.obj;
				// Only the first result builds the ListView. Later results just notify the
				// adapter, because getView and getCount read the googleInfos field directly.
				if (adapter == null) {
					try {
						list = new ListView(LocationListActivity.this);
						list
								.setLayoutParams(new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.FILL_PARENT,
										ViewGroup.LayoutParams.FILL_PARENT));
						adapter = new BaseAdapter() {

							@Override
							public View getView(int position, View convertView,
									ViewGroup parent) {
								return buildListItem(convertView, position);
							}

							@Override
							public long getItemId(int position) {
								return position;
							}

							@Override
							public Object getItem(int position) {
								// Returns null for a position at or past the end of the list
								// instead of throwing.
								return googleInfos != null ? googleInfos
										.size() > position ? googleInfos
										.get(position) : null : null;
							}

							@Override
							public int getCount() {
								return googleInfos != null ? googleInfos.size()
										: 1;
							}

						};
						list.setAdapter(adapter);
						list
								.setOnItemClickListener(new OnItemClickListener() {
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// Sends the chosen place and the corrected position to
										// LocationOnMap and then finishes, so going back does not
										// return to this list.
										if (googleInfos != null
												&& !googleInfos.isEmpty()) {
											Intent intent = new Intent();
											Bundle bundle = new Bundle();
											bundle.putSerializable(
													"google_info", googleInfos
															.get(position));
											bundle.putDouble("lat", lat);
											bundle.putDouble("lon", lon);
											intent.putExtras(bundle);
											intent.setClass(
													LocationListActivity.this,
													LocationOnMap.class);
											LocationListActivity.this
													.startActivity(intent);
											finish();
										}
									}
								});
						root.addView(list);
						if (waitingDialog.isShowing()) {
							waitingDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					adapter.notifyDataSetChanged();
				}
			} else if (msg.what == 2) {
				// Reached on a fetch exception or a location failure. The dialog check also covers
				// a failure that arrives after the list has already been shown.
				if (waitingDialog.isShowing()) {
					waitingDialog.dismiss();
				}
				Toast
						.makeText(LocationListActivity.this, "无法获得您的位置信息, 请重试.",
								Toast.LENGTH_LONG).show();
				finish();
			}
		}
	};

	/**
	 * 获取屏幕宽度
	 */
	private int getScreenWidth() {
		return BoxApp.screenWidth;
	}

	/**
	 * 获取屏幕高度
	 */
	protected int getScreenHeight() {
		return BoxApp.screenHeight;
	}

	/**
	 * Uses the horizontal factor even for text sizes. For example, setTextSize(scale(14)) is 14
	 * only on a 480-pixel-wide screen.
	 */
	private int scale(int fullSize) {
		return (int) (fullSize * scaleFactorX);
	}

	private int scaleY(int fullSize) {
		return (int) (fullSize * scaleFactorY);
	}

}
