/*
 * Loads remote images on a pool of three threads, scales each one to the requested size and keeps
 * it in a synchronized in-memory map keyed by url. It then hands the image to the view on the main
 * thread. As an enum, INSTANCE is the single shared loader.
 */
package cn.com.veltanix.oasis.evolution1.mobile.comm.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import cn.com.veltanix.oasis.evolution1.mobile.comm.FileUtil;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：后台下载、缩放、缓存，再设置到ImageView
 */
public enum BitmapManager {
	INSTANCE;

	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 加载url的图片，缩放为width x height后设置到imageView；
	 * 图片到达时只在imageView的tag仍是该url时设置
	 */
	public void loadBitmap(final String url, final ImageView imageView, final int width, final int height) {
		if (url == null || url.length() == 0) {
			return;
		}
		// The tag is set first so that a later call for another url on the same view wins: if url
		// A is still loading when url B is set, A's result arrives, finds tag B and is dropped,
		// though it stays cached.
		imageView.setTag(url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		pool.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = downloadBitmap(url, width, height);
				if (bitmap == null) {
					return;
				}
				// The cache keys on url only, so a later call with another size gets this scaled
				// copy; a failed download is not cached and leaves the view unchanged.
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap downloadBitmap(String url, int width, int height) {
		InputStream is = FileUtil.loadFileFromUrl(url);
		if (is == null) {
			return null;
		}
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
		} finally {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
