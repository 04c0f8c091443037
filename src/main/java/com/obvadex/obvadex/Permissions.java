/*
 * Holds the custom permission string that guards JPush message delivery.
 */
package com.obvadex.obvadex;

public final class Permissions{

	//极光推送权限。
	public static final class JPushPermission{
		public static final String JPUSH_MESSAGE="com.obvadex.obvadex.permission.JPUSH_MESSAGE";

	}

}
