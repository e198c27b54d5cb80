// Stand-in for the ad SDK's view factory: a close button and the banner's default layout.
package com.brarelix.android.ads.layout;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AdViewFactory {

	public static final ViewGroup.LayoutParams defaultLayoutParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	public static ImageView create(Context context) {
		return new ImageView(context);
	}
}
