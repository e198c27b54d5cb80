/*
 * Marks a widget as scrollable by overriding isScrollable to return true; everything else comes
 * from AbsWidget.
 */
package com.braberio.box.widgets;

import android.content.Context;

public abstract class ScrollableWidget extends AbsWidget {
	
	protected ScrollableWidget(Context context) {
		super(context);
	}
	
	@Override
	public boolean isScrollable() {
		return true;
	}
	
}
