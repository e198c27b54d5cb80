/*
 * Re-exports View's protected drawable state sets as public constants, so classes that are not
 * View subclasses can read them.
 */
package com.braberio.box.conf;

import android.content.Context;
import android.view.View;

public class ViewConf extends View {
	public static final int[] ENABLED_FOCUSED_STATE_SET = View.ENABLED_FOCUSED_STATE_SET;

	public static final int[] PRESSED_ENABLED_STATE_SET = View.PRESSED_ENABLED_STATE_SET;

	public static final int[] ENABLED_SELECTED_STATE_SET = View.ENABLED_SELECTED_STATE_SET;

	public static final int[] ENABLED_STATE_SET = View.ENABLED_STATE_SET;

	public static final int[] EMPTY_STATE_SET = View.EMPTY_STATE_SET;

	/**
	 * Private, so no instance can be created outside this class.
	 */
	private ViewConf(Context context) {
		super(context);
	}
}
