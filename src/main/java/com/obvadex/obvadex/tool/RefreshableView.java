/*
 * Takes over a downward drag only while the wrapped list is at its top and no refresh is running.
 * It shows a header while the finger moves, and starts the listener on a new thread when the
 * finger lifts with the header shown. The refreshing flag blocks further drags until
 * onRefreshComplete, which any thread may call because it posts its work to the view. The list
 * must be the only child the layout adds, since the header takes index 0.
 */
package com.obvadex.obvadex.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvadex.obvadex.R;

/**
 * 下拉刷新：包住一个 ListView。列表在顶部时往下拉出现头部，松手后在子线程里调用
 * OnRefreshListener.onRefresh()，onRefreshComplete() 收起头部。
 */
public class RefreshableView extends LinearLayout {
	private TextView header;
	private OnRefreshListener listener;
	private float downY;
	private boolean refreshing;
	private int touchSlop;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		// The touch slop in pixels doubles as the header's vertical padding.
		header.setPadding(0, touchSlop, 0, touchSlop);
		header.setVisibility(GONE);
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * @param id 区分同一界面里的多个刷新视图；每个列表只有一个，传 0
	 */
	public void setOnRefreshListener(OnRefreshListener listener, int id) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		post(new Runnable() {
			@Override
			public void run() {
				header.setVisibility(GONE);
				refreshing = false;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getRawY();
		}
		// downY is saved on every down, so later moves are measured from the start of the touch.
		// Returning true takes the rest of the gesture away from the list.
		return event.getAction() == MotionEvent.ACTION_MOVE && !refreshing && isListAtTop()
				&& event.getRawY() - downY > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing) {
			return true;
		}
		// Example: with a slop of 16 px, a move 20 px below the down point shows the header; a
		// smaller pull leaves it hidden.
		if (event.getAction() == MotionEvent.ACTION_MOVE && event.getRawY() - downY > touchSlop) {
			header.setText(R.string.pull_to_refresh);
			header.setVisibility(VISIBLE);
		} else if (event.getAction() == MotionEvent.ACTION_UP && header.getVisibility() == VISIBLE) {
			// Reached only after a pull has shown the header. setOnRefreshListener must have been
			// called before the first release.
			refreshing = true;
			header.setText(R.string.refreshing);
			new Thread(new Runnable() {
				@Override
				public void run() {
					listener.onRefresh();
				}
			}).start();
		}
		return true;
	}

	private boolean isListAtTop() {
		// Index 1 is the list because the header sits at 0. A list with no rows counts as at its
		// top.
		ListView listView = (ListView) getChildAt(1);
		return listView.getChildCount() == 0
				|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop());
	}
}
