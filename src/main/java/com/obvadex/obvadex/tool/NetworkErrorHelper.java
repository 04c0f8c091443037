/*
 * Shows a short toast with the network_error string through the given context.
 */
package com.obvadex.obvadex.tool;

import android.content.Context;
import android.widget.Toast;

import com.obvadex.obvadex.R;

/**
 * 无网络时的提示
 */
public class NetworkErrorHelper {
	public static void showNetworkError(Context context) {
		Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
	}
}
