package com.braberio.box.widgets;

import android.content.Intent;
import android.view.View;

/**界面主要部分接口
 * 
 */
public interface Widget {
	
	/**返回根视图
	 */
	public View getRootView();

	/**处理传入的intent
	 */
	public void onIntent(Intent intent);
	
	/**在可以滚动时返回true
	 */
	public boolean isScrollable();

	
}
