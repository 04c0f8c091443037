/*
 * Each call to show inflates a fresh popup from pop_share, fills it with the bitmap and title of
 * the ShareContent given at construction, and drops it below the anchor view. The popup is
 * focusable and closes on an outside touch. Its share button builds a plain-text send intent,
 * opens the system chooser, then dismisses the popup.
 */
package com.obvadex.obvadex.bean.share;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvadex.obvadex.R;

/**
 * 分享弹窗：在按钮处显示图片和标题，点“分享”后把标题、描述和链接交给系统的分享选择器
 */
public class PopShareHelper {
	private Activity activity;
	private ShareContent shareContent;

	public PopShareHelper(Activity activity, ShareContent shareContent) {
		this.activity = activity;
		this.shareContent = shareContent;
	}

	public void show(View anchor) {
		View view = LayoutInflater.from(activity).inflate(R.layout.pop_share, null);
		((ImageView) view.findViewById(R.id.iv_pic_pop_share)).setImageBitmap(shareContent.getBitmap());
		((TextView) view.findViewById(R.id.tv_title_pop_share)).setText(shareContent.getTitle());
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		view.findViewById(R.id.tv_share_pop_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, shareContent.getTitle());
				// The subject is the title alone. Example: title T, description D and URL U give
				// the text T, D and U on three lines.
				intent.putExtra(Intent.EXTRA_TEXT, shareContent.getTitle() + "\n"
						+ shareContent.getDescription() + "\n" + shareContent.getUrl());
				activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
				popupWindow.dismiss();
			}
		});
		popupWindow.showAsDropDown(anchor);
	}
}
