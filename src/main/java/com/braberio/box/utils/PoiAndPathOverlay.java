/*
 * Draws, in order, the stored polylines, the itemized markers and a text bubble above the focused
 * marker, and handles touches on that bubble. Before a path is drawn at a zoom level, it is
 * simplified once for that level: points that repeat a pixel or lie nearly on one line are marked
 * hidden in per-point bitmasks. Markers come from mPoiList through createItem and size, and
 * populate must run after each change to that list. mTipsBgRect is shared by bubble painting,
 * touch hit-testing and the pan that follows a tap.
 */
package com.braberio.box.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.braberio.box.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public class PoiAndPathOverlay extends ItemizedOverlay<OverlayItem>{
	
	private static final int TIPS_NORMAL_COLOR = Color.BLACK;
	/**
	 * Text colour while a finger is down inside the bubble; lifting the finger inside restores
	 * TIPS_NORMAL_COLOR.
	 */
	private static final int TIPS_FOCUS_COLOR = 0xff8800ff;
	
	/**
	 * Appended to snippets that are cut to fit the canvas width.
	 */
	private static final String TEXT_PLACE_HOLDER = "...";
	
	/**
	 * Backs createItem and size. It is created here so that the populate call in the constructor
	 * sees an empty list.
	 */
	private List<OverlayItem> mPoiList = new ArrayList<OverlayItem>();
	/**
	 * Stays null until the first addPath; draw skips paths while it is null.
	 */
	private List<MapPath> mPathList;
	private MapPainter mMapPainter;
	private Drawable mDrawableMarker;		
	/**
	 * Bubble bounds last written by DefaultPainter. It starts empty, so touches miss it until a
	 * bubble has been painted.
	 */
	private Rect mTipsBgRect;
	/** Set by a tap, so the next draw pans the map once the tapped item's bubble is placed. */
	private boolean mCheckTipsInView;
	private int mTipsTextColor;
	
	private Context mContext;
	
	/**
	 * When set, this paint is used for every path instead of mDefPathPaint.
	 */
	private Paint mPathPaint;
	private Paint mDefPathPaint;
	
	private OnTipsClickListener mOnTipsClickListener;
	private PoiOverlayAdapter mPoiOverlayAdapter;
	
	public interface OnTipsClickListener {
		public void onClickTips(OverlayItem item);
	}
	
	/**
	 * When no painter is set, draw creates a DefaultPainter the first time an item has focus.
	 */
	public interface MapPainter {
		public void paintPoiFocus(Canvas canvas, Point point, OverlayItem item);
	}
	
	/**
	 * Supplies the MapView to pan; taps schedule a pan only when an adapter is set.
	 */
	public interface PoiOverlayAdapter {
		public MapView getMapView();
	}
	
	public PoiAndPathOverlay(Drawable defaultMarker, Context context) {
		super(defaultMarker);	
		mContext = context;
		this.mDrawableMarker = defaultMarker;
		this.mTipsBgRect = new Rect();
		this.mTipsTextColor = TIPS_NORMAL_COLOR;
		
		// Anchors the marker's bottom centre on its point, so bounds.top is minus the marker
		// height. The bubble placement relies on this.
		boundCenterBottom(defaultMarker);
		createDefPaint();
		// ItemizedOverlay must be populated before use, even with no items.
		populate();
	}
	
	public void setOnTipsClickListener(OnTipsClickListener l) {
		this.mOnTipsClickListener = l;
	}
	
	public void setAdapter(PoiOverlayAdapter l) {
		this.mPoiOverlayAdapter = l;
	}
	
	public void setPainter(MapPainter p) {
		this.mMapPainter = p;
	}
	
	private void createDefPaint(){
		mDefPathPaint = new Paint();
		mDefPathPaint.setColor(0xff88ff00);
		mDefPathPaint.setStyle(Style.STROKE);
		// Rounds the corners of the polyline with a 20-pixel radius.
		mDefPathPaint.setPathEffect(new CornerPathEffect(20));
		mDefPathPaint.setStrokeWidth(2);
	}
	
	public void addPath(int[] latE6, int[] lonE6){
		if(mPathList == null){
			mPathList = new ArrayList<MapPath>();
		}
		
		MapPath path = new MapPath();
		// Points are read index by index, up to latE6.length.
		path.setGeoPoints(latE6, lonE6);
		mPathList.add(path);
	}
	
	public void addPoi(OverlayItem poi){
		if(mPoiList == null){
			mPoiList = new ArrayList<OverlayItem>();
		}
		
		mPoiList.add(poi);
				
		// Rebuilds the overlay's item cache; new markers are not shown or tappable until this
		// runs.
		populate();
	}
	
	public void setPathPaint(Paint paint){
		mPathPaint = paint;
	}
	
	@Override 
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		
		//draw path lines.
		if(mPathList != null){
			for(int i=0; i<mPathList.size(); i++){
				Paint paint = mDefPathPaint;
				if(mPathPaint != null){
					paint = mPathPaint;
				}
				
				// The zoom level selects which simplification bits apply. The first draw at a
				// level computes them.
				mPathList.get(i).onDrawLine(canvas, mapView.getZoomLevel(), projection, paint);
			}
		}
	
		// Markers are drawn after the paths, so they sit on top of the lines.
		super.draw(canvas, mapView, shadow);
		
		//draw tips of the focused item.
		OverlayItem item = getFocus();
		
		if(item != null) {
			if(mMapPainter == null) {
				mMapPainter = getDefaultPainter();
			}
			
			Point point = new Point();
			projection.toPixels(item.getPoint(), point);		
			
			mMapPainter.paintPoiFocus(canvas, point, item);
			// Runs after paintPoiFocus, so mTipsBgRect already holds the bubble of the newly
			// tapped item.
			if(mCheckTipsInView) {
				mCheckTipsInView = false;
				checkTipsWholeInView(mPoiOverlayAdapter);
			}
		}
	}
	private MapPainter getDefaultPainter(){
		return new DefaultPainter();
	}
	
	/**
	 * Paints a bubble background sized to the snippet text and stores its bounds in mTipsBgRect.
	 */
	class DefaultPainter implements MapPainter{
		private Drawable mTipsBg;
		
		private DefaultPainter(){
			mTipsBg = mContext.getResources().getDrawable(R.drawable.da_info_bubble);
		}
		@Override
		public void paintPoiFocus(Canvas canvas, Point point, OverlayItem item) {
			//draw converse rectangle.
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(20);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setStyle(Style.FILL);
						
			String tips = item.getSnippet();
			if(tips == null){
				tips = "";
			}
			
			int textWid = (int)paint.measureText(tips);	
			int textHei = (int)(paint.getFontMetrics().descent - paint.getFontMetrics().ascent);
			
			int hPadding = 10;	
			// Widest text that fits with 10 pixels on each side; for example, a 480-pixel canvas
			// allows 460.
			int maxTextWid = (canvas.getWidth() - hPadding - hPadding);

			if(textWid > maxTextWid) {
				// breakText returns how many characters fit. The last three are replaced by "..."
				// so the text still fits; for example, if 40 fit, 37 are kept. The width is then
				// measured again.
				int nNum = paint.breakText(tips, true, maxTextWid, null);
				tips = tips.substring(0, nNum - TEXT_PLACE_HOLDER.length());
				tips += TEXT_PLACE_HOLDER;	
				textWid = (int)paint.measureText(tips);	
			}
			
			// The padding is added on both sides: 200-pixel text gives a 220-pixel bubble.
			int tipsBgWid = textWid + (hPadding<<1);
			
			Rect bounds = mDrawableMarker.copyBounds();
			
			int vPadding = 40;
			
			// The bubble is centred on the point, and its bottom sits 2 pixels above the marker
			// top. For example, with the point at (300,400), a 40-pixel marker and 24-pixel text:
			// left 190, right 410, bottom 358, top 294.
			int left = point.x - (tipsBgWid>>1);
			int right = left + tipsBgWid;
			int bottom = point.y + bounds.top - 2;
			int top = bottom - textHei - vPadding;
			
			mTipsBgRect.set(left, top, right, bottom);
			
			mTipsBg.setBounds(left, top, right, bottom);
			mTipsBg.draw(canvas);
			
			paint.setTextAlign(Align.CENTER);
			paint.setColor(mTipsTextColor);
			
			int textL = point.x;
			// The baseline is placed vertically at the middle of the bubble; with top 294 and text
			// height 24 it is 326.
			int textT = top + vPadding/2 + (textHei >>1);
			
			canvas.drawText(tips, textL, textT, paint);
		}		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView){
		// The bubble check runs on every touch and its result is ignored, so the map and markers
		// still receive the event.
		onTipsTouchEvent(e);
		return super.onTouchEvent(e, mapView);
	}
	
	@Override
	protected boolean onTap(int index){
		if(mPoiOverlayAdapter != null) {
			// The bubble rectangle is the tapped item's only after the next draw, which pans.
			mCheckTipsInView = true;
		}
		
		return super.onTap(index);
	}
	
	/**
	 * Measures how far the bubble extends past each edge of the map view, and moves the centre by
	 * that overhang plus 5 pixels. Left takes priority over right, and top over bottom. For
	 * example, with the view's left at 0 and the bubble's left at -30, the centre moves 35 pixels
	 * left, which brings the bubble's left edge to 5.
	 */
	private void checkTipsWholeInView(PoiOverlayAdapter poiOverlayAdapter) {
		MapView mapView = poiOverlayAdapter.getMapView();

		int offsetPixX = 0;
		int offsetPixY = 0;
		
		int left = mapView.getLeft() - mTipsBgRect.left;
		int right = mTipsBgRect.right - mapView.getRight();
		
		int top = mapView.getTop() - mTipsBgRect.top;
		int bottom = mTipsBgRect.bottom - mapView.getBottom();

		int dframe = 5;		//预留边框
		
		if(left > 0) {
			offsetPixX =  -left - dframe;
		}else if(right > 0) {
			offsetPixX = right + dframe;
		}
		
		if(top > 0) {
			offsetPixY = -top - dframe;
		} else if(bottom > 0) {
			offsetPixY = bottom + dframe;
		}
	
		GeoPoint center = mapView.getMapCenter();
		Projection projection = mapView.getProjection();
		
		Point pixCenter = new Point();
		projection.toPixels(center, pixCenter);
		
		pixCenter.x += offsetPixX;
		pixCenter.y += offsetPixY;
		
		// The shifted pixel centre is converted back to a GeoPoint, because animateTo takes
		// geographic coordinates.
		GeoPoint newCenter = projection.fromPixels(pixCenter.x, pixCenter.y);
		mapView.getController().animateTo(newCenter);
	}
	
	/**
	 * A press inside the bubble highlights its text. A release inside restores the colour and
	 * reports the focused item to the listener. Moves, and touches outside the bubble, change
	 * nothing.
	 */
	private boolean onTipsTouchEvent(MotionEvent e) {
		boolean isContains = false;
		
		int x = (int)e.getX();
		int y = (int)e.getY();
	
		if(!mTipsBgRect.contains(x, y)) {
			isContains = false;
		} else {
			isContains = true;
			
			int action = e.getAction();
			
			switch(action) {
			case MotionEvent.ACTION_DOWN :
				mTipsTextColor = TIPS_FOCUS_COLOR;
				break;
				
			case MotionEvent.ACTION_UP :
				mTipsTextColor = TIPS_NORMAL_COLOR;
				
				if(mOnTipsClickListener != null) {
					mOnTipsClickListener.onClickTips(getFocus());
				}
				break;
			}
		}
		
		return isContains;
	}

	@Override
	protected OverlayItem createItem(int i) {
		// populate calls this for each index below size().
		return mPoiList.get(i);
	}

	@Override
	public int size() {
		return mPoiList.size();
	}
	
	/**
	 * Path Object for route info.
	 */
	private class MapPath{
		private List<MapLinePoint> mPointList;
		/**
		 * Bit n is set once simplification for zoom level n has run.
		 */
		private int rarefyFlag;
		public void setGeoPoints(int[] latE6, int[] lonE6){
			mPointList = new ArrayList<MapLinePoint>();
			for(int i=0; i<latE6.length; i++){
				GeoPoint p = new GeoPoint(latE6[i], lonE6[i]);
				MapLinePoint linePoint = new MapLinePoint(p);
				
				mPointList.add(linePoint);
			}
		}
		
		/**
		 * Builds one Path from the points whose bit for this level is set. The first visible point
		 * starts the path with moveTo, and the others join it with lineTo.
		 */
		void onDrawLine(Canvas canvas, int zoomLevel, Projection projection, Paint paint){
			rarefyLine(zoomLevel, projection);
		
			Path path = new Path();
			boolean isFirst = true;
			
			for(int i=0; i<mPointList.size(); i++){
				MapLinePoint linePoint = mPointList.get(i);
				boolean canbeDraw = linePoint.canbeDraw(zoomLevel);
				
				if(canbeDraw){
					Point point = new Point();
					projection.toPixels(linePoint.mGeoPoint, point);
					
					if(isFirst){
						path.moveTo(point.x, point.y);
						isFirst = false;
					}else{
						path.lineTo(point.x, point.y);
					}
				}
			}
			
			drawPath(canvas, path, paint);
		}
		
		protected void drawPath(Canvas canvas, Path path, Paint paint){
			canvas.drawPath(path, paint);
		}
		
		/**
		 * Set drawing flag for different map zoom level.
		 * @param zoomLevel
		 */
		private void setFlag(int zoomLevel){
			// In Java a shift count wraps modulo 32, so level 32 would share bit 0 with level 0.
			int tempFlag = (1 << zoomLevel);
			rarefyFlag |= tempFlag;
		}
		
		/**
		 * Get drawing flag for different map zoom level.
		 * @param zoomLevel
		 * @return
		 */
		private boolean getFlag(int zoomLevel){
			int levelflag = (1 << zoomLevel);
			return ((rarefyFlag & levelflag) != 0);
		}
		
		///////////////////////////////////////////////////////////////////////////////////
		/////////////////////////Rarefy Line In Mutil Zoom Level///////////////////////////
		///////////////////////////////////////////////////////////////////////////////////
		private void rarefyLine(int zoomLevel, Projection projection) {
		
			// Flags are computed once per level, from the projection at the first draw at that
			// level; later pans at the same level reuse them.
			if(getFlag(zoomLevel))
				return;
			
			int pointSize = mPointList.size();
			
			// Screen positions of the kept points, in order. nPointNum counts them, and
			// nLastPointIndex is the list index of the last kept point.
			Point[] pointArray = new Point[pointSize];		
			int nPointNum = 0;
			int nLastPointIndex = 0;
			
			for(int i = 0; i < pointSize; i++) {
				MapLinePoint point = mPointList.get(i);

				pointArray[nPointNum] = new Point();
				pointArray[nPointNum] = projection.toPixels(point.mGeoPoint, pointArray[nPointNum]);
				Point screenPoint = pointArray[nPointNum];

				if(i == 0) {
					// The first point is always drawn.
					point.setFlag(zoomLevel, true);
					nLastPointIndex = 0;
					nPointNum++;
				} else {
					if(i == 1) {
						Point prePoint = pointArray[0];	
						
						//与前一点在屏幕上重合的点不参与绘图
						if((screenPoint.x == prePoint.x) && (screenPoint.y == prePoint.y)) {	
							point.setFlag(zoomLevel, false);
						} else {
							point.setFlag(zoomLevel, true);
							nPointNum++;	
							nLastPointIndex = 1;
						}
					} else {
						Point prePoint = pointArray[nPointNum - 1];
						if((screenPoint.x == prePoint.x) && (screenPoint.y == prePoint.y)) {	
							point.setFlag(zoomLevel, false);
						} else {
							if(nPointNum > 1) {
								Point prePoint2 = pointArray[nPointNum - 2];

								//如果连续三个点在同一条直线上
								if(isPointsOfOneLine(prePoint2, prePoint, screenPoint)) {
									MapLinePoint lastPoint = mPointList.get(nLastPointIndex);
									lastPoint.setFlag(zoomLevel, false);
									point.setFlag(zoomLevel, true);				
									pointArray[nPointNum - 1] = screenPoint;
									nLastPointIndex = i;
								} else {
									point.setFlag(zoomLevel, true);
									nLastPointIndex = i;
									nPointNum++;
								}
							} else {
								point.setFlag(zoomLevel, true);
								nPointNum++;
								nLastPointIndex = i;
							}
						}
					}
				}
			} 

			// Marks this zoom level as done.
			setFlag(zoomLevel);
			pointArray = null;
	
			return;
		}
		
		
		/**
		 * This function use for simplify line, if one point is in line with two other points,
		 * it can be neglected.
		 * @param point1
		 * @param point2
		 * @param point3
		 * @return
		 */
		private boolean isPointsOfOneLine(Point point1, Point point2, Point point3){
			boolean isSameLine = false;
			
			if((point1.x == point2.x && point1.x == point3.x)
				|| (point1.y == point2.y && point1.y == point3.y)) {
				isSameLine = true;
			} else {
				if(point2.x != point1.x) {
					if(point2.y != point1.y) {
						double slope1 = (double)(point2.y - point1.y) / (point2.x - point1.x);
						if(slope1 == 0) {
							return false;
						}
						double slope2;
						
						int offset;						//偏移量

						// For slopes up to 1 the offset is measured along x. Steeper lines invert
						// the slope and measure along y.
						if(slope1 <= 1) {
							if(point3.x == point1.x) {
								return false;
							}
							slope2 = (double)(point3.y - point1.y) / (point3.x - point1.x);
							offset = (int)((point3.y - point1.y) / slope1) + point1.x - point3.x;
						} else {
							slope1 = 1/slope1;
							
							if(point3.y == point1.y) {
								return false;
							}
							slope2 = (double)(point3.x - point1.x) / (point3.y - point1.y);
							offset = (int)((point3.x - point1.x) / slope1) + point1.y - point3.y;
						}

						if(Math.abs(slope1 - slope2) < 0.1 && Math.abs(offset) <= 2) {
							isSameLine = true;
						} else {
							isSameLine = false;
						}
					}
				}
			}

			return isSameLine;
		}
		
		///////////////////////////////////////////////////////////////////////////////////
		/////////////////////////Rarefy Line In Mutil Zoom Level END///////////////////////////
		///////////////////////////////////////////////////////////////////////////////////
		
		
		/**
		 * Path Point Object for route info.
		 */
		private class MapLinePoint{
			GeoPoint mGeoPoint; 
			/**
			 * Every bit starts clear; onDrawLine reads this only after rarefyLine has set this
			 * level's bits.
			 */
			int mDrawFlag;					//记录每个点在地图不同级别下是否参与绘图
			private MapLinePoint(GeoPoint geo){
				mGeoPoint = geo;
			}
			
			void setFlag(int nlevel, boolean isShow){
				int levelflag = (1 << nlevel);
				
				if(isShow){
					mDrawFlag |= levelflag;
				}else{
					// Clears only this level's bit and leaves the other levels' decisions intact.
					mDrawFlag &= ~levelflag;
				}
			}
			
			boolean canbeDraw(int nlevel){
				int levelflag = (1 << nlevel);
				return ((mDrawFlag & levelflag) != 0);
			}
		}
	}
}
