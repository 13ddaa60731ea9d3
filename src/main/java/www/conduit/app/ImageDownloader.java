/*
 * Loads bitmaps into image views. A string that is not an http(s) URL is read at once from the
 * app's assets under www/. A network URL is looked up first in a memory map and then in a file
 * cache, and only on a miss is fetched by a BitmapDownloaderTask on a background thread. While
 * that task runs, the view holds a transparent DownloadedDrawable that points at it, so a later
 * request for the same view can find the task and either cancel it or skip starting a duplicate.
 * Finished downloads go into both caches.
 */
package www.conduit.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images into image views: http(s) URLs off the UI thread with a memory and file cache,
 * any other string as an asset path under www/.
 */
public class ImageDownloader {

	/**
	 * Placement picks the scale type setBitmap applies: LIST_PLACEMENT and GRID_PLACEMENT set one,
	 * and NO_PLACEMENT or any other value leaves the view's scale type as it is.
	 */
	public static final int NO_PLACEMENT = 0;
	public static final int LIST_PLACEMENT = 1;
	public static final int GRID_PLACEMENT = 2;

	private static final String LOG_TAG = "ImageDownloader";
	private static final String CACHE_DIR = "image_cache";

	public interface IImageReady {
		void onImageReady(View imageView, String url, boolean success);
	}

	private static ImageDownloader sInstance;

	/**
	 * Keyed by the full URL and guarded by synchronizing on the map, because putCached runs on a
	 * download's background thread while getCached runs on the caller's thread.
	 */
	private final Map<String, Bitmap> mMemoryCache = new HashMap<String, Bitmap>();

	/**
	 * Created on the first call, and that one instance owns the cache its downloads share.
	 */
	public static ImageDownloader getInstance() {
		if (sInstance == null) {
			sInstance = new ImageDownloader();
		}
		return sInstance;
	}

	/**
	 * attempts is the number of tries for a network download. The listener, which may be null,
	 * hears of the result whether or not the view still shows this url.
	 */
	public void download(String url, ImageView imageView, int placement, IImageReady listener, int attempts) {
		// An empty URL fails at once and leaves the view's current image in place.
		if (url == null || url.length() == 0) {
			notifyReady(listener, imageView, url, false);
			return;
		}
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			// A null url matches no task, so any download still running into this view is
			// cancelled before the asset replaces its image.
			cancelPotentialDownload(null, imageView);
			// Decoding happens on the caller's thread, with no caching.
			Bitmap bitmap = loadAsset(imageView, url);
			if (bitmap != null) {
				setBitmap(imageView, bitmap, placement);
			}
			notifyReady(listener, imageView, url, bitmap != null);
			return;
		}
		Bitmap cached = getCached(url);
		if (cached != null) {
			cancelPotentialDownload(null, imageView);
			setBitmap(imageView, cached, placement);
			notifyReady(listener, imageView, url, true);
		} else if (cancelPotentialDownload(url, imageView)) {
			BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, url, placement, listener, attempts);
			// The placeholder ties the view to this task, and onPostExecute later sets the bitmap
			// only if the view still holds it.
			imageView.setImageDrawable(new DownloadedDrawable(task));
			task.execute();
		}
	}

	public static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
		if (imageView != null && imageView.getDrawable() instanceof DownloadedDrawable) {
			return ((DownloadedDrawable) imageView.getDrawable()).getBitmapDownloaderTask();
		}
		return null;
	}

	/**
	 * Removes the cached image files; called when the main activity is destroyed.
	 */
	public static void deleteApplicationCacheFiles() {
		File[] files = new File(ConduitApp.getFilesDirStat(), CACHE_DIR).listFiles();
		// listFiles gives null when the directory does not exist, as before the first download is
		// cached.
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/**
	 * Cancels a download running into this view for another url; false when the same url is
	 * already on its way.
	 */
	private static boolean cancelPotentialDownload(String url, ImageView imageView) {
		BitmapDownloaderTask task = getBitmapDownloaderTask(imageView);
		if (task != null) {
			// The running task will fill the view with this same URL, so the caller must not start
			// another.
			if (url != null && url.equals(task.mUrl)) {
				return false;
			}
			// A cancelled AsyncTask skips onPostExecute, so its bitmap never reaches the view and
			// its listener is not told.
			task.cancel(true);
		}
		return true;
	}

	private static void notifyReady(IImageReady listener, View view, String url, boolean success) {
		if (listener != null) {
			listener.onImageReady(view, url, success);
		}
	}

	private static void setBitmap(ImageView imageView, Bitmap bitmap, int placement) {
		if (placement == LIST_PLACEMENT) {
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setAdjustViewBounds(true);
		} else if (placement == GRID_PLACEMENT) {
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		imageView.setImageBitmap(bitmap);
	}

	private static Bitmap loadAsset(ImageView imageView, String path) {
		try {
			// URI parsing rejects characters such as spaces; these land in the catch and give
			// null.
			InputStream in = imageView.getContext().getAssets().open(new URI("www/" + path).normalize().getPath());
			try {
				// decodeStream gives null for data it cannot decode, and download reports that as
				// a failure.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w(LOG_TAG, "no asset " + path + ": " + e);
			return null;
		}
	}

	private static File cacheFile(String url) {
		// The file is named by the hex of the URL's hashCode, for example a hash of 255 gives "ff"
		// and -1 gives "ffffffff". URLs with equal hash codes map to one file.
		return new File(new File(ConduitApp.getFilesDirStat(), CACHE_DIR), Integer.toHexString(url.hashCode()));
	}

	private Bitmap getCached(String url) {
		synchronized (mMemoryCache) {
			Bitmap bitmap = mMemoryCache.get(url);
			// On a memory miss the file cache is tried, and a decoded file is kept in memory so
			// the next lookup skips the disk.
			if (bitmap == null && cacheFile(url).exists()) {
				bitmap = BitmapFactory.decodeFile(cacheFile(url).getPath());
				if (bitmap != null) {
					mMemoryCache.put(url, bitmap);
				}
			}
			return bitmap;
		}
	}

	private void putCached(String url, Bitmap bitmap) {
		synchronized (mMemoryCache) {
			mMemoryCache.put(url, bitmap);
		}
		File file = cacheFile(url);
		// Creates image_cache the first time anything is written.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// A failed write loses only the disk copy; the memory entry above stays.
			Log.w(LOG_TAG, "cannot cache " + url + ": " + e);
		}
	}

	/**
	 * Downloads one image; the view is held weakly so a finished task never keeps it alive.
	 */
	public class BitmapDownloaderTask extends AsyncTask<Void, Void, Bitmap> {
		private final String mUrl;
		/**
		 * Held weakly so a running download does not keep a discarded view alive.
		 */
		private final WeakReference<ImageView> mImageViewReference;
		private final int mPlacement;
		private final IImageReady mListener;
		private final int mAttempts;

		BitmapDownloaderTask(ImageView imageView, String url, int placement, IImageReady listener, int attempts) {
			mImageViewReference = new WeakReference<ImageView>(imageView);
			mUrl = url;
			mPlacement = placement;
			mListener = listener;
			mAttempts = attempts;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Makes at least one try even when attempts is 0 or negative. For example, attempts 3
			// allows up to three connections, and the loop stops early once the task is cancelled.
			for (int i = 0; i < Math.max(1, mAttempts) && !isCancelled(); i++) {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
					try {
						InputStream in = connection.getInputStream();
						// A null result from data that does not decode counts as a failed try and
						// loops again.
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						if (bitmap != null) {
							putCached(mUrl, bitmap);
							return bitmap;
						}
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					Log.w(LOG_TAG, "try " + (i + 1) + " of " + mUrl + " failed: " + e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = mImageViewReference.get();
			// Sets the image only if the view still exists and still holds this task's
			// placeholder, so a view reused for another URL keeps its newer image.
			if (imageView != null && bitmap != null && getBitmapDownloaderTask(imageView) == this) {
				setBitmap(imageView, bitmap, mPlacement);
			}
			// The listener is told even when the view is gone, in which case imageView is null.
			notifyReady(mListener, imageView, mUrl, bitmap != null);
		}
	}

	/**
	 * Stands in the view while its image downloads and remembers the task doing it.
	 */
	public static class DownloadedDrawable extends ColorDrawable {
		/**
		 * Weak, so the placeholder does not keep a finished task alive.
		 */
		private final WeakReference<BitmapDownloaderTask> mTaskReference;

		public DownloadedDrawable(BitmapDownloaderTask task) {
			// Transparent, so the view shows nothing while the image downloads.
			super(Color.TRANSPARENT);
			mTaskReference = new WeakReference<BitmapDownloaderTask>(task);
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return mTaskReference.get();
		}
	}
}
