/*
 * Adapts Picasso's Downloader to OkHttp 3 with a client derived from the shared one but given its
 * own disk cache. Picasso's network policy picks the cache rule. The body stream is handed back to
 * Picasso, and shutdown closes the cache.
 */
package com.obvadex.obvadex.tool;

import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Picasso 的下载器：用 OkHttp 3 下载图片，图片存进 cacheDir 下最多 maxSize 字节的磁盘缓存
 */
public class OkHttpDownloader implements Downloader {
	private final OkHttpClient client;

	public OkHttpDownloader(File cacheDir, long maxSize) {
		// newBuilder keeps the shared client's connection pool and dispatcher; only this copy gets
		// the picasso-cache directory.
		client = HttpHelper.getClient().newBuilder()
				.cache(new Cache(new File(cacheDir, "picasso-cache"), maxSize)).build();
	}

	@Override
	public Response load(Uri uri, int networkPolicy) throws IOException {
		Request.Builder builder = new Request.Builder().url(uri.toString());
		// Offline-only forces the cache. A policy that skips the disk cache forces the network.
		// Any other policy follows the usual HTTP cache rules.
		if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
			builder.cacheControl(CacheControl.FORCE_CACHE);
		} else if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
			builder.cacheControl(CacheControl.FORCE_NETWORK);
		}
		okhttp3.Response response = client.newCall(builder.build()).execute();
		if (!response.isSuccessful()) {
			// The body is closed before throwing, since nothing else will read it.
			response.close();
			throw new ResponseException(response.code() + " " + response.message(), networkPolicy, response.code());
		}
		ResponseBody body = response.body();
		// The stream stays open for Picasso to read. A non-null cacheResponse tells Picasso the
		// bytes came from disk.
		return new Response(body.byteStream(), response.cacheResponse() != null, body.contentLength());
	}

	@Override
	public void shutdown() {
		try {
			client.cache().close();
		} catch (IOException ignored) {
		}
	}
}
