/*
 * Loads image drawables by URL through two caches: a static map of soft references shared by every
 * loader instance, and a file in app-private storage named from the URL's hash. loadDrawable
 * answers at once when the drawable is still in memory. Otherwise it returns null, and a
 * background thread fetches the image and hands it, or the given default, to the callback through
 * a Handler. loadImageFromUrl reads the local file first and falls back to HTTP, saving downloaded
 * images as PNG.
 */
package com.braberio.box.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.braberio.box.BoxApp;
import com.braberio.box.ImageCallback;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncImageHttpLoader {
	/**
	 * Soft references let the garbage collector reclaim cached drawables under memory pressure, so
	 * a present key can still yield null.
	 */
	private static Map<String, SoftReference<Drawable>> imageCache;
	
	public AsyncImageHttpLoader() {
		// One cache for every loader, read here and written by the loading threads.
		if (imageCache == null) {
			imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
		}
	}

	/**
	 * A non-null return only happens on a memory hit; null means the callback will be called
	 * later. Every miss starts a new thread, even when another load for the same URL is already
	 * running.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback, final Drawable defaultDrawable) {
		/*
		 *  1,检查内存缓存中是否存在对应的图标，并且图标还未被回收，存在则直接返回
		 */
		SoftReference<Drawable> softReference = imageCache.get(imageUrl);
		if (softReference != null) {			
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		/*
		 * 2,不存在，新开线程加载并且保存到缓存中
		 * handleMessage中执行回调
		 */
		final Handler handler = new Handler() {
			// The Handler is built with no looper argument on the thread that called loadDrawable,
			// so this runs on that thread; that thread must have a Looper, such as the UI thread.
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		new Thread() {
			public void run() {				
				//加载失败的图片不缓存
				Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable != null) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				else {
					// A failed load drops any stale entry and delivers the default drawable, which
					// is never put in the cache.
					imageCache.remove(imageUrl);
					drawable = defaultDrawable;
				}
				
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			};
		}.start();
		return null;
	}
	
	private static Drawable loadImageFromUrl(String imageUrl) {	
		InputStream is = null;
		boolean isDrawableFromLocal = true;
		// String.hashCode is defined by the language, so the same URL maps to the same file name
		// across runs.
		String filename = "img" + imageUrl.hashCode();
		try {
			is = BoxApp.main.openFileInput(filename);
			Log.i("3gBoxStorage", "Resource(" + imageUrl + ") located at local storage.");
		} catch (Exception e) {
			try {
				URL url = new URL(imageUrl);
				HttpURLConnection huc = (HttpURLConnection) url.openConnection();
				// Any status other than 200, or any exception while connecting, makes the whole
				// load return null.
				if (huc.getResponseCode() == HttpURLConnection.HTTP_OK){
					is = huc.getInputStream();
					isDrawableFromLocal = false;
				}
				else
					return null;
			} catch (Exception ex) {
				return null;
			}
		}
		BitmapDrawable bd = null;
		try {
			if (isDrawableFromLocal)
				bd = new BitmapDrawable(BitmapFactory.decodeStream(is));
			else{
				Bitmap bmp = BitmapFactory.decodeStream(is);
				bd = new BitmapDrawable(bmp);
				// The downloaded bitmap is written back as PNG, so the next call for this URL
				// reads it from local storage instead of the network.
				FileOutputStream fos = BoxApp.main.openFileOutput(filename, Context.MODE_PRIVATE);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				Log.i("3gBoxStorage", "Resource(" + imageUrl + ") saved to local storage.");
			}
			
		} catch (Exception e) {
			return null;
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (Exception e) {}
		}
		
		return bd;
	}

}
