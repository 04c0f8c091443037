/*
 * Carries a news-flash reply: a code, plus the flash's title and description.
 */
package com.obvadex.obvadex.bean;

/**
 * news/news_flash 的返回，code 为 0 时有快讯
 */
public class NewsFlashEntity {
	private int code;
	private String title;
	private String description;

	public int getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
