/*
 * Plays a 300 ms zoom-out on a view, scaling it to three times its size about its centre while
 * fading it out. When the scaling ends, it removes the child view from its parent, sets the text
 * view's colour to black, and starts WebPageActivity with the item as the "item" extra. The values
 * given to the constructor are handed to the listener, which does this work.
 */
package com.braberio.box.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.braberio.box.WebPageActivity;
import com.braberio.box.models.Item;

public class ScaleAnimationHelper {
	private Context context;
	private int order;
	private ViewGroup father;
	private View child;
	private TextView btn;
	private Item item;
	
	public ScaleAnimationHelper(Context context, int order, ViewGroup father, View child, TextView btn, Item item){
		this.context = context;
		this.order = order;
		this.father = father;
		this.child = child;
		this.btn = btn;
		this.item = item;
	}
	
	public void scaleOutAnimation(View view){

		Animation.AnimationListener listener = new DisplayNextView(father, child, order, btn, item);
		
		// Scales from 1 to 3 on both axes, with the pivot at the view's own centre.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 3.0f, 1.0f, 3.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);   
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);   
		
		// Only the scale animation has the listener; its end opens the page.
		scaleAnimation.setAnimationListener(listener);
		
		// Passing true makes both animations share the set's interpolator. The duration set on the
		// set applies to both.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setDuration(300);
		view.startAnimation(animationSet);   
	}
	
	class DisplayNextView implements Animation.AnimationListener {
		private ViewGroup father;
		private View child;
		private int order;
		private TextView btn;
		private Item item;
		
		public DisplayNextView(ViewGroup father, View child, int order, TextView btn, Item item){
			this.father = father;
			this.child = child;
			this.order = order;
			this.btn = btn;
			this.item = item; 
		}
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			openItemPage(order);
		}
		public void onAnimationRepeat(Animation animation) {
		}

		public void openItemPage(int order){
			// The child is removed before the activity starts.
			father.removeView(child);
			btn.setTextColor(Color.BLACK);
			Intent intent = new Intent(context, WebPageActivity.class);
			// The Item is passed through putExtra, so it must be a type that an Intent extra
			// accepts.
			intent.putExtra("item", item);
			context.startActivity(intent);
		}
	}
}
