/*
 * Keeps a window of three preloaded image views around the gallery's current index, indices
 * wrapping modulo the image count. setCurrentindex compares each new index with the last one and
 * either shifts the window one slot, downloading the newly exposed neighbour, or reloads all three
 * slots. The visible gallery view is then served from the matching slot, either by copying a
 * bitmap that is already loaded or by handing the gallery view to the slot. clearAll resets the
 * last index and recycles every slot.
 */
package www.conduit.app.pgplugins.gallery;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.util.LinkedList;

import www.conduit.app.ImageDownloader;

public class GalleryCache {

	private ImageData[] mImageData;
	/**
	 * Holds previous, center and next views in that order; loadImageToGallery reads slot offSet +
	 * 1, so offsets -1, 0 and 1 map to slots 0, 1 and 2.
	 */
	private LinkedList<ImageViewTouchBase> mCacheWindow = new LinkedList<ImageViewTouchBase>();
	private static final int CACHE_WINDOW_SIZE = 3;
	private Context mContext;
	private ImageDownloader mImageDownloader;
	/**
	 * MAX_VALUE means no index has been recorded yet; clearAll restores it.
	 */
	private int mLastIndex = Integer.MAX_VALUE;
	private boolean isFirstLoad = true;

	public GalleryCache(Context context, ImageData[] imageData, int selectedIndex) {
		mImageData = imageData;
		mContext = context;
		mImageDownloader = ImageDownloader.getInstance();
		for (int i = 0; i < CACHE_WINDOW_SIZE; i++) {
			mCacheWindow.add(new ImageViewTouchBase(mContext));
		}
		updateCache(selectedIndex);
	}

	/**
	 * Wraps i into 0..n-1 for any i from -n upward, e.g. i = -1, n = 5 gives 4 and i = 6 gives 1.
	 */
	private static int negativeModulo(int i, int n) {
		return (i % n < 0) ? i + n : i % n;
	}

	public void setCurrentindex(int index, ImageViewTouchBase imageFromGallery) {

		// Same index again: serve the center slot without moving the window.
		if (mLastIndex == index) {
			loadImageToGallery(imageFromGallery, index, 0);
		}
		else if (isFirstLoad) {
			loadImageToGallery(imageFromGallery, index, 0);
			mLastIndex = index;
			isFirstLoad = false;
		}
		else {

			// A step of one to either side, wrapping at the ends, shifts the window. Any other
			// jump fills the window anew around the new index.
			if ((negativeModulo(mLastIndex + 1, mImageData.length)) == index || (negativeModulo((mLastIndex - 1), mImageData.length)) == index) {
				// Wrapping overrides the plain comparison: with 5 images, going from 4 to 0 counts
				// as right.
				boolean isRightDirection = mLastIndex < index || (index == 0 && mLastIndex == mImageData.length - 1);
				// Going from 0 to the last index would pass mLastIndex < index, so it is forced to
				// left.
				if (mLastIndex == 0 && index == mImageData.length - 1) {
					isRightDirection = false;
				}
				moveOneRightOrLeft(isRightDirection, index, imageFromGallery);

			}
			else {
				updateCache(index);
				loadImageToGallery(imageFromGallery, index, 0);
			}

			mLastIndex = index;
		}
	}

	/**
	 * Runs before setCurrentindex updates mLastIndex, which it relies on. The neighbour slot is
	 * served first, then the far slot is dropped and a fresh view is added for the index two steps
	 * beyond mLastIndex, e.g. last 3, right, 5 images gives (3 + 1 + 1) mod 5 = 0.
	 */
	private void moveOneRightOrLeft(boolean isRightDirection, int currentIndex, ImageViewTouchBase imageFromGallery) {

		int offSet = isRightDirection ? 1 : -1;
		loadImageToGallery(imageFromGallery, currentIndex, offSet);
		
		ImageViewTouchBase newImage = new ImageViewTouchBase(mContext);
		
		int imageIndexInImageDataArray;
		if (isRightDirection) {
			imageIndexInImageDataArray = negativeModulo(((mLastIndex + 1) + 1), mImageData.length);
		}
		else {
			imageIndexInImageDataArray = negativeModulo(((mLastIndex - 1) - 1), mImageData.length);
		}

		ImageViewTouchBase image;
		if (isRightDirection) {
			image = mCacheWindow.removeFirst();
			mCacheWindow.addLast(newImage);
		}
		else {
			image = mCacheWindow.removeLast();
			mCacheWindow.addFirst(newImage);
		}
		
		image.recycle();
		newImage.mImageId = imageIndexInImageDataArray;
		// The new view is both the download target and its own ready callback.
		loadSingleImage(newImage, imageIndexInImageDataArray,newImage);

	}

	private void loadImageToGallery(ImageViewTouchBase imageFromGallery, int index, int offSet) {
		ImageViewTouchBase theImage = mCacheWindow.get(offSet + 1);
		// The slot already holds this index's image, so its bitmap is copied straight into the
		// gallery view.
		if (theImage.mImageUrl!=null && theImage.mImageUrl.equals(mImageData[index].getImageURL())) {
			BitmapDrawable drawable = (BitmapDrawable) theImage.getDrawable();
			imageFromGallery.setImageBitmap(drawable.getBitmap());
			imageFromGallery.removeProgressBar();
			imageFromGallery.postInvalidate();
			mImageData[index].onImageReady(null);
		}
		else {
			ImageDownloader.BitmapDownloaderTask bitmapDowloaderTask = ImageDownloader.getBitmapDownloaderTask(theImage);
			// No download task: the gallery view is attached to the slot and the slot is tagged
			// with the index.
			if (bitmapDowloaderTask == null) {
				theImage.setGalleryImage(imageFromGallery);
				theImage.mImageId = index;
			}
			else {
				theImage.setGalleryImage(imageFromGallery);
				AsyncTask.Status status = bitmapDowloaderTask.getStatus();
				if (status.equals(AsyncTask.Status.FINISHED)) {
					Drawable drawable = theImage.getDrawable();
					// A null drawable or a DownloadedDrawable placeholder means no bitmap to copy
					// yet, so nothing is shown.
					if (drawable == null || (drawable instanceof ImageDownloader.DownloadedDrawable)) {

					}
					else {
						imageFromGallery.setImageBitmap(((BitmapDrawable) drawable).getBitmap());
						imageFromGallery.removeProgressBar();
						imageFromGallery.postInvalidate();
						mImageData[index].onImageReady(null);
						// After copying, the slot is detached from the gallery view.
						theImage.setGalleryImage(null);

					}
				}
				else {
					// Download still running: only the index tag is updated.
					theImage.mImageId = index;

				}
			}
		}
	}

	private void updateCache(int newIndex) {
		for (int i = 0; i < CACHE_WINDOW_SIZE; i++) {
			ImageViewTouchBase image = mCacheWindow.get(i);
			// Slot i gets newIndex - 1 + i, e.g. newIndex 0 with 5 images fills slots with 4, 0
			// and 1.
			int currentIndexToUpdate = negativeModulo((newIndex - 1 + i), mImageData.length);
			loadSingleImage(image, currentIndexToUpdate, image);
			image.mImageId = currentIndexToUpdate;
		}
	}

	private void loadSingleImage(ImageViewTouchBase image, int index, ImageDownloader.IImageReady iImageReady) {
		mImageDownloader.download(mImageData[index].getImageURL(), image, ImageDownloader.NO_PLACEMENT, iImageReady, 10);
	}

	public ImageViewTouchBase getCenterImage() {
		return mCacheWindow.get(1);
	}

	public void clearAll() {
		mLastIndex = Integer.MAX_VALUE;
		for (ImageViewTouchBase image : mCacheWindow) {
			image.recycle();
		}

	}

}
