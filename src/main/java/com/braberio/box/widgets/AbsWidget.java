/*
 * Base class for widgets that build their views in code and size them against a 480×854 reference
 * screen. The constructor reads the real screen size from BoxApp once and stores the two ratios,
 * which scale and scaleY then apply. getRootView returns a cached view that is still alive, or
 * asks the subclass to build a new one.
 */
package com.braberio.box.widgets;

import android.content.Context;
import android.view.View;

import com.braberio.box.BoxApp;
import com.braberio.box.models.Table;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Widget的抽象基类
 */
public abstract class AbsWidget implements Widget {
	
	protected Context context;
	
	protected WeakReference<View> widgetRootView;
	
	private float scaleFactorX; // screen / 480
	private float scaleFactorY; // screen / 854
	
	protected AbsWidget(Context context) {
		this.context = context;
		
		scaleFactorX = getScreenWidth() / 480f;
		scaleFactorY = getScreenHeight() / 854f;
	}
	
	@Override
	public View getRootView() {
		View ret = null;
		// The view is reused only while the weak reference still holds it; create has to fill
		// widgetRootView, otherwise every call builds a new tree.
		if (widgetRootView != null) {
			ret = widgetRootView.get();
			if (ret != null) {
				return ret;
			}
		}
		
		ret = create();
		
		return ret;
	}
	
	@SuppressWarnings("unchecked")
	protected List<Table> getAppData() {
		// The application object must be a BoxApp, or this cast fails.
		return ((BoxApp)context.getApplicationContext()).data;
	}
	
	/**
	 * 每个Widget自身根据{@link AbsWidget#getRootView()}来创建组件数据。
	 */
	protected abstract View create();
	
	/**
	 * 获取屏幕高，实际值。
	 * @return screenHeight value
	 */
	protected int getScreenHeight() {
		return BoxApp.screenHeight;
	}
	
	/**
	 * 获取屏幕宽，实际值。
	 * @return screenWidth value
	 */
	protected int getScreenWidth() {
		return BoxApp.screenWidth;
	}
	
	/**
	 * 执行缩放以适应不同分辨率的宽
	 * @param fullSize 480分辨率标准
	 * @return 缩放后适应当前屏幕的宽
	 */
	protected int scale(int fullSize) {
		// The result is truncated toward zero: on a 720-wide screen the factor is 1.5, so
		// scale(21) gives 31.
		return (int) (fullSize * scaleFactorX);
	}
	
	/**
	 * 执行缩放以适应不同分辨率的高
	 * @param fullSize 480*854分辨率标准
	 * @return 缩放后适应当前屏幕的高
	 */
	protected int scaleY(int fullSize) {
		return (int) (fullSize * scaleFactorY);
	}
	
	@Override
	public boolean isScrollable() {
		return false;
	}
}
