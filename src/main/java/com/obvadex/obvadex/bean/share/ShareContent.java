/*
 * Bundles the title, description, link and image that PopShareHelper puts into its popup and send
 * intent; the values are set once in the constructor and only read afterwards.
 */
package com.obvadex.obvadex.bean.share;

import android.graphics.Bitmap;

/**
 * 分享的内容：标题、描述、链接和(压缩过的)图片
 */
public class ShareContent {
	private String title;
	private String description;
	private String url;
	private String picUrl;
	private Bitmap bitmap;

	public ShareContent(String title, String description, String url, String picUrl, Bitmap bitmap) {
		this.title = title;
		this.description = description;
		this.url = url;
		this.picUrl = picUrl;
		this.bitmap = bitmap;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
