/*
 * Sees every touch before the views do: a down within 24 dp of the left edge arms the gesture, and
 * the matching up may finish the activity.
 */
package com.obvadex.obvadex.tool;

import android.view.MotionEvent;

import com.obvadex.obvadex.activity.BaseActivity;

/**
 * 右滑返回：从屏幕左边缘向右滑过三分之一屏宽就关闭页面
 */
public class SwipeBackActivity extends BaseActivity {
	private float downX, downY;
	private boolean fromEdge;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			fromEdge = downX < 24 * getResources().getDisplayMetrics().density;
		} else if (event.getAction() == MotionEvent.ACTION_UP && fromEdge) {
			float dx = event.getX() - downX;
			// Example: on a 1080 px wide window, a move right of more than 360 px that also
			// exceeds the vertical drift closes the page and consumes the up.
			if (dx > getWindow().getDecorView().getWidth() / 3f && dx > Math.abs(event.getY() - downY)) {
				finish();
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}
}
