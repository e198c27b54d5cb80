/*
 * Shows one place from the list screen and the user's position as two markers on a map, with an
 * address and phone overlay and a bottom menu. onCreate reads the place and the user's coordinates
 * from the Intent extras, and the layout depends on them. The route button starts a GetLineInfo
 * thread that fetches and decodes a directions polyline into the points field. It then posts to
 * the handler, which draws the line on the main thread or shows a toast. The phone button places a
 * call to the listed number.
 */
package com.braberio.box;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braberio.box.conf.UIConf;
import com.braberio.box.models.GoogleInfo;
import com.braberio.box.services.GoogleDirections;
import com.braberio.box.utils.MapViewWrapper;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.OverlayItem;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

public class LocationOnMap extends MapActivity {

	private Context context;

	private MapViewWrapper map;

	private GoogleInfo info;
	private double lat, lon;

	private ProgressDialog progressDialog;

	/**
	 * Filled by the GetLineInfo thread before it sends message 1. The handler reads it only after
	 * that message, so each element's [0] is a latitude and [1] a longitude.
	 */
	private ArrayList<double[]> points;
	
	private float scaleFactorX;

	private float scaleFactorY;
	
	/**
	 * Used unscaled as the title text size. It becomes 11 only when the screen width is exactly
	 * 240.
	 */
	private int textSize = 14;

	/**
	 * Runs at construction and reads the static screen width from BoxApp, so that width must
	 * already be set when the activity is created.
	 */
	public LocationOnMap() {
		if (this.getScreenWidth() == 240) {
			textSize = 11;
		}
	}

	/**
	 * MapActivity requires this method. Returning false tells the map library that no route is
	 * shown.
	 */
	protected boolean isRouteDisplayed() {
		return false;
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
	protected void onCreate(Bundle icicle) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			super.onCreate(icicle);
		} catch (Exception e) {

		}
		context = this;

		
		scaleFactorX = getScreenWidth() / 480f;
		scaleFactorY = getScreenHeight() / 854f;

		Bundle bundle = getIntent().getExtras();

		// These extras are the corrected user position and the selected place from
		// LocationListActivity. Without them bundle is null and onCreate fails here.
		lat = bundle.getDouble("lat");
		lon = bundle.getDouble("lon");
		info = (GoogleInfo) bundle.getSerializable("google_info");

		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("正在获取线路, 请稍候...");
		progressDialog.setCancelable(false);

		LinearLayout linear = new LinearLayout(context);
		LayoutParams linearParams = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		linear.setLayoutParams(linearParams);
		linear.setOrientation(LinearLayout.VERTICAL);

		linear.addView(createTitle());

		FrameLayout frameLayout = new FrameLayout(context);
		// The map area is the screen height minus a fixed 40 (if the width is 480, else 25) minus
		// the scaled title and menu bands. A 480x854 screen gives 854 - 40 - 170 = 644.
		frameLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				BoxApp.screenHeight - (this.getScreenWidth() == 480 ? 40 : 25) - scaleY(170)));

		// set the map
		map = new MapViewWrapper(this);
		map.setEnabled(true);
		map.setClickable(true);

		map.getController().setZoom(15);
		map.setBuiltInZoomControls(true);

		// GeoPoint takes microdegrees, so 39.9 becomes 39900000. The cast to int cuts off anything
		// smaller than a millionth of a degree.
		GeoPoint placePoi = new GeoPoint((int)(info.latitude * 1E6),
				(int)(info.longtitude * 1E6));
		OverlayItem placeOverlayItem = new OverlayItem(placePoi, info.name,
				info.address);

		// The map is centred on the place, not on the user. The user shows up as a second marker
		// that may be off screen at zoom 15.
		map.getController().setCenter(placePoi);
		map.addPoi(placeOverlayItem);

		GeoPoint selfPoi = new GeoPoint((int)(lat * 1E6), (int)(lon * 1E6));
		// The user's marker gets the blue dot drawable instead of the default marker used for the
		// place.
		OverlayItem selfOverlayItem = new OverlayItem(selfPoi, "\u6211", "");
		selfOverlayItem.setMarker(context.getResources().getDrawable(
				R.drawable.dav_blue_dot));
		map.addPoi(selfOverlayItem);

		frameLayout.addView(map);

		LinearLayout poiInfo = new LinearLayout(context);
		poiInfo.setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		poiInfo.setBackgroundColor(0x70cccccc);
		poiInfo.setOrientation(LinearLayout.VERTICAL);

		TextView address = new TextView(context);
		address.setTextColor(Color.BLACK);
		address.setText(info.address);
		address.setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		poiInfo.addView(address);

		TextView tel = new TextView(context);
		tel.setTextColor(Color.BLACK);
		tel.setText(info.telephone);
		tel.setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		poiInfo.addView(tel);

		frameLayout.addView(poiInfo);
		// The semi-transparent panel sits over the top of the map in the frame, and it must be the
		// front child to stay visible.
		frameLayout.bringChildToFront(poiInfo);

		linear.addView(frameLayout);

		linear.addView(createMenu());

		setContentView(linear);
	}

	private View createTitle() {
		TextView text = new TextView(this);
		text.setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, scaleY(90)));
		text.setText(info.name);
		text.setTextSize(textSize);
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		Bitmap bitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.around_list_title_bg);
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		bd.setTileModeXY(TileMode.REPEAT,TileMode.CLAMP);
		bd.setDither(true);
		
		text.setBackgroundDrawable(bd);
		return text;
	}

	private View createMenu() {
		RelativeLayout mapMenuLine = new RelativeLayout(this);
		mapMenuLine.setBackgroundResource(R.drawable.op_menu_bg);
		mapMenuLine.setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, scaleY(UIConf.OP_MENU_HEIGHT)));
		mapMenuLine.setGravity(Gravity.CENTER_VERTICAL);
		// Buttons are 10 design units shorter than the menu bar. The route button is wider by the
		// factor 1/0.618, so a height of 50 gives a width of 80.
		int buttonHeight = this.scaleY(UIConf.OP_MENU_HEIGHT - 10);
		Button route = new Button(context);
		RelativeLayout.LayoutParams routeLp = new RelativeLayout.LayoutParams(
				(int) (buttonHeight / 0.618), buttonHeight);
		routeLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		routeLp.leftMargin = scale(5);
		route.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.weizhidaohang_luxian));
		mapMenuLine.addView(route, routeLp);
		route.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The dialog is shown before the thread starts. The handler dismisses it on
				// success and on failure alike.
				progressDialog.show();
				new GetLineInfo().start();
			}
		});

		Button tel = new Button(context);
		RelativeLayout.LayoutParams telLp = new RelativeLayout.LayoutParams(
				buttonHeight, buttonHeight);
		telLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		telLp.rightMargin = scale(5);
		tel.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.weizhidaohang_tel));
		mapMenuLine.addView(tel, telLp);
		tel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A blank or null number does nothing. Otherwise the hyphens are removed, the call
				// starts at once through ACTION_CALL, and this screen finishes.
				if (info.telephone != null
						&& !"".equals(info.telephone.trim())) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + parseTel(info.telephone)));
					LocationOnMap.this.startActivity(intent);
					finish();
				}
			}
		});
		return mapMenuLine;
	}

	/**
	 * Removes only hyphens, so "12-34" becomes "1234". Spaces and other characters are kept.
	 */
	private String parseTel(String tel) {
		return tel.replace("-", "");
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Each decoded point is converted to microdegrees, with latitudes in xs and longitudes
			// in ys at matching indexes, before being drawn as one line.
			if (msg.what == 1) {
				progressDialog.dismiss();
				// show line on map
				int length = points.size();

				int[] xs = new int[length];
				int[] ys = new int[length];

				for (int i = 0; i < length; i++) {
					xs[i] = (int) (points.get(i)[0] * 1E6);
					ys[i] = (int) (points.get(i)[1] * 1E6);
				}
				map.addLine(xs, ys);
				map.invalidate();
			} else if (msg.what == 2) {
				progressDialog.dismiss();
				Toast.makeText(context, "无法获取路线信息, 请稍后再试.",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 获取线路信息的线程
	 */
	private class GetLineInfo extends Thread {
		public void run() {
			try {
				// The route runs from the user's position in lat/lon to the place. Any exception
				// while fetching or decoding it turns into message 2.
				String encodedPoints = GoogleDirections.getLine(lat, lon, info.latitude,
						info.longtitude);
				points = GoogleDirections.decodePolyLine(encodedPoints);
				handler.sendEmptyMessage(1);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}
		}
	}
	
	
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
	 * Scales by the width ratio to 480, the same way the list screen does, for margins such as the
	 * 5-unit button offsets.
	 */
	private int scale(int fullSize) {
		return (int) (fullSize * scaleFactorX);
	}

	private int scaleY(int fullSize) {
		return (int) (fullSize * scaleFactorY);
	}
}
