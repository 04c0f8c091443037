/*
 * Both request methods build a Request from the URL and optional headers, run it synchronously on
 * one lazily created shared client, and return the whole body as text.
 */
package com.obvadex.obvadex.tool;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求：全应用共用一个 OkHttpClient。请求是阻塞的，要在子线程里调用；
 * 失败(无连接、非 2xx)时返回 null。
 */
public class HttpHelper {
	private static final String TAG = "HttpHelper";
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	private static OkHttpClient client;

	/**
	 * Synchronized so two threads asking at the same moment still share one client and its
	 * connection pool.
	 */
	public static synchronized OkHttpClient getClient() {
		if (client == null) {
			client = new OkHttpClient();
		}
		return client;
	}

	public static String getText(Context context, String url, Map<String, String> headers) {
		return execute(newRequest(url, headers).build());
	}

	public static String postJsonForText(Context context, String url, String json, Map<String, String> headers) {
		return execute(newRequest(url, headers).post(RequestBody.create(JSON, json)).build());
	}

	/**
	 * Each map entry becomes one header, in iteration order; a null map adds none.
	 */
	private static Request.Builder newRequest(String url, Map<String, String> headers) {
		Request.Builder builder = new Request.Builder().url(url);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				builder.addHeader(header.getKey(), header.getValue());
			}
		}
		return builder;
	}

	private static String execute(Request request) {
		try (Response response = getClient().newCall(request).execute()) {
			// try-with-resources closes the response and frees its connection. A non-2xx status
			// also yields null, so callers cannot tell it apart from a network failure.
			return response.isSuccessful() ? response.body().string() : null;
		} catch (IOException e) {
			Logger.logInfo(TAG, request.url() + " failed: " + e);
			return null;
		}
	}
}
