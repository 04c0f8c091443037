/*
 * Fetches an image over the shared OkHttp client on a background thread, then sets it into the
 * view on the UI thread. The params must be the ImageView first and the URL string second.
 */
package com.obvadex.obvadex.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载图片并放进 ImageView：execute(imageView, url)
 */
public class BitmapLoadTask extends AsyncTask<Object, Void, Bitmap> {
	private ImageView imageView;

	@Override
	protected Bitmap doInBackground(Object... params) {
		// Kept in a field because onPostExecute receives only the bitmap.
		imageView = (ImageView) params[0];
		Request request = new Request.Builder().url((String) params[1]).build();
		try (Response response = HttpHelper.getClient().newCall(request).execute()) {
			return BitmapFactory.decodeStream(response.body().byteStream());
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A failed request or an undecodable body gives null, which leaves the view's current
		// image in place.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
