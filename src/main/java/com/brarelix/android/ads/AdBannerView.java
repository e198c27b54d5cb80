/*
 * Hosts one ad inside a RelativeLayout. init() creates two AdContentViews linked back to this
 * view, reads optional XML attributes, and adds a close button at the top right that stays hidden
 * until updateCloseButton() applies showCloseButton. handleAd() accepts a new ad only while
 * currentAd is null, then posts a message to messageHandler and reports success or failure to
 * adStatusListener. windowActive follows the attach, focus and visibility callbacks, so the latest
 * of those events decides its value.
 */
package com.brarelix.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brarelix.android.ads.data.AdResponse;
import com.brarelix.android.ads.layout.AdBarSize;
import com.brarelix.android.ads.layout.AdViewFactory;

/**
 * Main view that encapsulates an ad.
 */
public class AdBannerView extends RelativeLayout {

	static final String TAG = AdBannerView.class.getSimpleName();

	// 广告管理器

	private AdManager adManager;
	// 淡入展现还是直接展现图片
	boolean fadeImage = true;

	// 关闭按钮
	ImageView closeButton;

	// 是否展示关闭按钮
	boolean showCloseButton = false;

	protected AdStatusListener adStatusListener;

	AdResponse currentAd;

	// 第一个广告内容
	AdContentView primaryAdView;

	// 第二个广告内容
	AdContentView secondaryAdView;

	// 帘幕
	protected AdDoorCurtainView doorCurtainView;

	// 标记
	protected String adIdentify;

	// 消息
	final Handler messageHandler = new AdMessageHandler(this);

	// 窗口是否处于激活状态
	private boolean windowActive = true;

	public AdBannerView(Context context) {
		super(context);
		init(context, null);
	}

	public AdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public AdBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		AdLog.debug(TAG, "ADView init start");
		setClickable(true);
		primaryAdView = new AdContentView(context);
		primaryAdView.setAdBannerView(this);

		secondaryAdView = new AdContentView(context);
		secondaryAdView.setAdBannerView(this);

		// Attributes are read from the app's own resource namespace, built from its package name;
		// any failure here is only printed, leaving the defaults (fadeImage true, showCloseButton
		// false) in place.
		if (attrs != null) {
			try {
				String ns = "http://schemas.android.com/apk/res/"
						+ context.getPackageName();

				// 背景颜色
				setBackgroundColor(attrs.getAttributeUnsignedIntValue(ns,
						"backgroundColor", 0));

				// 展现风格
				fadeImage = attrs.getAttributeBooleanValue(ns, "fadeImage",
						true);

				// 关闭按钮
				showCloseButton = attrs.getAttributeBooleanValue(ns,
						"showCloseButton", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 关闭按钮
		closeButton = AdViewFactory.create(context);
		// The factory may return null, in which case the view has no close button and
		// updateCloseButton() does nothing.
		if (closeButton != null) {
			LayoutParams closeButtonParams = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			closeButton.setOnClickListener(new CloseButtonListener(this));
			closeButton.setBackgroundColor(0);
			closeButton.setVisibility(GONE);
			addView(closeButton, closeButtonParams);
		}

		setLayoutParams(AdViewFactory.defaultLayoutParams);

		AdLog.debug(TAG, "ADView init end");
	}

	/**
	 * 根据设置显示或隐藏关闭按钮
	 */
	static void updateCloseButton(AdBannerView view) {
		if (view.closeButton != null) {
			if (view.showCloseButton) {
				view.closeButton.setVisibility(VISIBLE);
			} else {
				view.closeButton.setVisibility(GONE);
			}
		}
	}

	/**
	 * 清除当前广告
	 */
	static void clearCurrentAd(AdBannerView view, AdResponse ad) {
		// Only resets the slot, which lets handleAd() accept the next ad; the ad argument is not
		// used.
		view.currentAd = null;
	}

	/**
	 * Package-level access to the AdManager.
	 */
	final AdManager getAdManager() {
		return adManager;
	}

	/**
	 * Teardown order: drop the child views, unregister from the manager before forgetting it,
	 * notify messageHandler, then detach from the parent group if there is one.
	 */
	protected final void destroy() {
		removeAllViews(); // 去掉所的子组件
		if (adManager != null) {
			adManager.removeAdBannerView(AdBannerView.this);
		}
		adManager = null; // 丢弃掉管理器变量

		// 发送信息
		messageHandler.sendEmptyMessage(5);

		// 从父组件中移除自己
		ViewParent parent = getParent();
		if (parent != null && parent instanceof ViewGroup) {
			ViewGroup adContainer = (ViewGroup) parent;
			adContainer.removeView(this);
		}
	}

	final void setDoorCurtainView(AdDoorCurtainView curtainView) {
		doorCurtainView = curtainView;
	}

	/**
	 * Associates the ad view with the adManager.
	 */
	final void setAdManager(AdManager manager) {
		adManager = manager;
	}

	/**
	 * 处理广告
	 */
	void handleAd(AdResponse ad) {
		// While an ad is showing, a new one is dropped without calling either listener method.
		if (currentAd == null) { // 没有正在展现的广告
			if (AdResponse.isValid(ad)) { // 是合法的广告
				currentAd = ad;
				Message msg = new Message();
				msg.what = 1;
				messageHandler.sendMessage(msg);

				if (adStatusListener != null) {
					adStatusListener.onReceiveAdSuccess(adIdentify);
				}
			} else {
				if (adStatusListener != null) {
					adStatusListener.onReceiveAdFail(adIdentify);
				}
			}
		}
	}

	/**
	 * 判断窗口是否处于激活状态
	 */
	boolean isWindowActive() {
		return windowActive;
	}

	/**
	 * 获得广告条高度
	 */
	public int getAdBarHeight() {
		return AdBarSize.height;
	}

	/**
	 * 获得广告条宽度
	 */
	public int getAdBarWidth() {
		return AdBarSize.width;
	}

	/**
	 * 获得广告标记
	 */
	public String getAdIdentify() {
		return adIdentify;
	}

	public boolean getFadeImage() {
		return fadeImage;
	}

	public boolean getShowCloseButton() {
		return showCloseButton;
	}

	@Override
	/**
	 * 挂接到窗口上时，修改状态为窗口激活
	 */
	protected void onAttachedToWindow() {
		AdLog.info(TAG, "onAttachedToWindow");
		super.onAttachedToWindow();
		windowActive = true;
	}

	@Override
	/**
	 * 从窗口上分离时，修改状态为窗口失效
	 */
	protected void onDetachedFromWindow() {
		AdLog.info(TAG, "onDetachedFromWindow");
		super.onDetachedFromWindow();
		windowActive = false;
	}

	@Override
	/**
	 * 窗口获得焦点时，修改状态为窗口激活；失去焦点时，修改状态为窗口无效
	 */
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		AdLog.info(TAG, "onWindowFocusChanged:" + hasWindowFocus);
		super.onWindowFocusChanged(hasWindowFocus);

		// Losing window focus marks the view inactive even if it is still attached and visible.
		if (hasWindowFocus) {
			windowActive = true;
		} else {
			windowActive = false;
		}
	}

	@Override
	/**
	 * 窗口可见时，修改状态为窗口激活；不可见时，修改状态为窗口无效
	 */
	protected void onWindowVisibilityChanged(int visibility) {
		AdLog.info(TAG, "onWindowVisibilityChanged:" + visibility);
		super.onWindowVisibilityChanged(visibility);
		if (visibility == VISIBLE) {
			windowActive = true;
		} else {
			windowActive = false;
		}
	}

	public void setAdIdentify(String adIdentify) {
		this.adIdentify = adIdentify;
	}

	public void setAdStatusListener(AdStatusListener adStatusListener) {
		this.adStatusListener = adStatusListener;
	}

	public void setFadeImage(boolean fadeImage) {
		this.fadeImage = fadeImage;
	}

	public void setShowCloseButton(boolean showCloseButton) {
		this.showCloseButton = showCloseButton;
	}

}
