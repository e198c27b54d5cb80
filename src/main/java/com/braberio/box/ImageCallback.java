package com.braberio.box;

import android.graphics.drawable.Drawable;

/**
 * Receives a loaded image together with its request URL.
 */
public interface ImageCallback {
	/**
	 * 图片加载结束后执行的方法。
	 * 
	 * @param imageDrawable
	 *            加载完毕的图片。
	 * @param imageUrl
	 *            图片的URL地址。
	 */
	public abstract void imageLoaded(Drawable imageDrawable, String imageUrl);
}
