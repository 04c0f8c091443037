/*
 * Carries only the integer code of the channel-binding reply.
 */
package com.obvadex.obvadex.bean;

/**
 * push/bind_channel 的返回
 */
public class BindEntity {
	private int code;

	public int getCode() {
		return code;
	}
}
