package com.brarelix.android.ads;

import android.os.Message;

/**
 * Slides a curtain toward curtainView.targetPosition on its own thread, posting each new position
 * to the view's handler as message 1 with the position in arg1, then message 3 when done.
 */
final class CurtainScrollThread extends Thread {

	private AdWindowCurtainView curtainView;

	private final int startPosition;

	CurtainScrollThread(AdWindowCurtainView curtainView, int startPosition) {
		this.curtainView = curtainView;
		this.startPosition = startPosition;
	}

	public final void run() {
		int animationPosition = startPosition;
		// The target is read once, so later changes to it do not affect a running slide.
		int targetPosition = curtainView.targetPosition;
		// 每次向目标位置递减10，直到到达目标位置
		while (animationPosition > targetPosition) {
			animationPosition -= 10;
			if (animationPosition < targetPosition) {
				animationPosition = targetPosition;
			}
			Message msg = curtainView.handler.obtainMessage();
			msg.what = 1; // 设置位置
			msg.arg1 = animationPosition;
			curtainView.handler.sendMessage(msg);
			try{
				Thread.sleep(10);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
		}
		Message msg = curtainView.handler.obtainMessage();
		msg.what = 3; // 动画结束
		curtainView.handler.sendMessage(msg);
	}
}
