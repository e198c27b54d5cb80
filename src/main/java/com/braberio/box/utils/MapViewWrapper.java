/*
 * A MapView that enables clicks and installs one PoiAndPathOverlay from every constructor, then
 * passes markers, path lines and the tips-click listener on to that overlay. It also wraps the map
 * controller for centering and zoom. It switches between street, traffic and satellite display,
 * with one method per mode.
 */
package com.braberio.box.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.braberio.box.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

public class MapViewWrapper extends MapView {
	/**
	 * Used as the key only by the constructor that takes a MapActivity.
	 */
	private static final String API_KEY = "YOUR_MAPS_API_KEY";

	private PoiAndPathOverlay mPoiAndLineOverlay;
	
	public MapViewWrapper(Context context, String apiKey) {
		super(context, apiKey);
		init();
	}

	public MapViewWrapper(MapActivity mapActivity) {
		super(mapActivity, API_KEY);
		init();
	}

	public MapViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MapViewWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Each constructor calls this after the superclass constructor, so mPoiAndLineOverlay is set
	 * before addPoi, addLine or setOnTipsClickListener dereference it.
	 */
	private void init(){
		this.setEnabled(true);
		this.setClickable(true);
		
		addPoiAndLineOverlay();
	}
	
	public void setOnTipsClickListener(PoiAndPathOverlay.OnTipsClickListener l) {
		this.mPoiAndLineOverlay.setOnTipsClickListener(l);
	}

	private void addPoiAndLineOverlay() {
		// The overlay keeps this drawable as its default marker and also reads its bounds to place
		// the tip bubble above the marker.
		Drawable defaultMarker = getResources().getDrawable(R.drawable.da_marker_red);
	
		mPoiAndLineOverlay = new PoiAndPathOverlay(defaultMarker, getContext());
		// The adapter hands this view back to the overlay, so that after a tap the overlay can pan
		// this map to show the whole bubble.
		mPoiAndLineOverlay.setAdapter(new PoiAndPathOverlay.PoiOverlayAdapter() {	
			@Override
			public MapView getMapView() {
				return MapViewWrapper.this;
			}
		});
		
		this.addOverlay(mPoiAndLineOverlay);
	}
	
	public void addPoi(OverlayItem poi) {
		this.mPoiAndLineOverlay.addPoi(poi);
	}
	
	/**
	 * The two arrays are parallel coordinates in microdegrees. Each call adds a separate polyline;
	 * it does not extend the previous one.
	 */
	public void addLine(int[] latE6, int[] lonE6) {
		this.mPoiAndLineOverlay.addPath(latE6, lonE6);
	}
	
	public void addOverlay(Overlay overlay){
		this.getOverlays().add(overlay);
	}
	
	public void setMapCenter(int latE6, int lonE6){
		GeoPoint centerGeo = new GeoPoint(latE6, lonE6);
		setMapCenter(centerGeo);
	}
	
	public void setMapCenter(GeoPoint centerGeo){
		// animateTo pans smoothly to the point instead of jumping there.
		this.getController().animateTo(centerGeo);
	}
	
	public void setZoomLevel(int zoomLevel){
		this.getController().setZoom(zoomLevel);
	}
	
	public boolean zoomIn(){
	 // Returns the controller's result, which is false when the zoom level cannot change any
	 // further.
	 return this.getController().zoomIn();
	}
	
	public boolean zoomOut(){
		return this.getController().zoomOut();
	}
	
	/**
	 * Each mode method sets all three flags, so the flag of the previous mode is cleared.
	 */
	public void setStreetMode(){
		this.setSatellite(false);
		this.setTraffic(false);	
		this.setStreetView(true);
	}
	
	public void setTrafficMode(){
		this.setSatellite(false);
		this.setStreetView(false);		
		this.setTraffic(true);	
	}
	
	public void setSatelliteMode(){
		this.setSatellite(true);
		this.setStreetView(false);		
		this.setTraffic(false);	
	}
	
}
