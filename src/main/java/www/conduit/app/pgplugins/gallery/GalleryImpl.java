/*
 * Gallery widget showing zoomable full-screen images whose count, items and views all come from an
 * IGalleryEvents manager through an inner adapter. Touches go first to a ScaleGestureDetector for
 * pinch zoom, then to Gallery; flings step one item by simulated D-pad keys, drags pan a zoomed
 * image or else scroll the gallery, and double taps toggle zoom. mImageView tracks the image view
 * that these gestures act on and is refreshed from the selected view when scrolling, scaling or a
 * double tap begins. setGalleryManager must come before init, because setAdapter and setSelection
 * query the adapter, which reads the manager.
 */
package www.conduit.app.pgplugins.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

public class GalleryImpl extends Gallery implements GestureDetector.OnDoubleTapListener {

	private static final int IMAGE_SPACING = 30;
	/**
	 * Image view that pan and zoom act on; taken from the ViewHolder tag of a view.
	 */
	private ImageViewTouchBase mImageView;
	private ScaleGestureDetector mScaleGestureDetector;
	/**
	 * True from the first scroll event until the finger lifts.
	 */
	private boolean mIsScrolling = false;
	private IGalleryEvents mGalleryManager;
	/**
	 * Last position passed to getView, -1 before any.
	 */
	private int mCurrentIndex = -1;
	private boolean mIsCircularMode;

	public GalleryImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(int numberOfPhotos, int firstIndex, boolean circularMode) {

		mIsCircularMode = circularMode;
		setAdapter(new ImageAdapter());
		setSpacing(IMAGE_SPACING);
		mScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
		new GestureDetector(getContext(), this);

		int position;
		if (circularMode) {
			// Rounds down to a multiple of numberOfPhotos so the position maps back to firstIndex,
			// e.g. 5 photos, firstIndex 2: 1073741823 % 5 = 3, giving 1073741820 + 2; zero photos
			// throws ArithmeticException.
			int middlePosition = 1073741823 - (1073741823 % numberOfPhotos);
			position = middlePosition + firstIndex;
		}
		else {
			position = firstIndex;
		}
		setSelection(position);

	}

	public void setGalleryManager(IGalleryEvents listener) {
		this.mGalleryManager = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleGestureDetector.onTouchEvent(event);
		// Lifting the finger ends the scroll that is being tracked.
		if (mIsScrolling && event.getAction() == MotionEvent.ACTION_UP) {
			mIsScrolling = false;
		}
		return super.onTouchEvent(event);
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	/**
	 * Replaces Gallery's fling with a single step; while zoomed the fling is consumed without
	 * moving. A rightward swipe (e2 right of e1) goes to the previous item.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (mIsScrolling && e2.getAction() == MotionEvent.ACTION_UP) {
			mIsScrolling = false;
		}
		if (mImageView.getScale() > 1f) {

		}
		else {
			if (e2.getX() > e1.getX()) {
				onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			}
			else {
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		mGalleryManager.onScroll();
		// Multi-finger drags are consumed here and left to the scale detector.
		if (e2.getPointerCount() > 1)
			return true;

		// The first scroll event of a drag caches the selected item's image view.
		if (!mIsScrolling) {
			mIsScrolling = true;
			GalleryManager.ViewHolder vh = (GalleryManager.ViewHolder) getSelectedView().getTag();
			mImageView = vh.imageViewTouchBase;
		}

		if (mImageView.getScale() > 1f) {
			mImageView.postTranslateCenter(-distanceX, -distanceY);
		}
		else {

			// In non-circular mode, dragging past either end shifts all children by the drag
			// distance on top of Gallery's own scroll.
			if (!mIsCircularMode) {
				if (this.getLastVisiblePosition() == (this.getCount() - 1) && distanceX > 0) {
					this.offsetChildrenLeftAndRight(-(int) distanceX);
				}
				if (this.getFirstVisiblePosition() == 0 && distanceX < 0) {
					this.offsetChildrenLeftAndRight(-(int) distanceX);
				}
			}

			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		return true;

	}

	private void offsetChildrenLeftAndRight(int offset) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			getChildAt(i).offsetLeftAndRight(offset);
		}

	}

	/**
	 * Above 2x resets to 1x, otherwise zooms to 3x at the tap point: 1x or 1.5x go to 3x, 2.5x
	 * goes to 1x.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		mGalleryManager.onDoubleTap();
		GalleryManager.ViewHolder vh = (GalleryManager.ViewHolder) getSelectedView().getTag();
		mImageView = vh.imageViewTouchBase;
		float currentZoom = mImageView.getScale();
		if (currentZoom > 2F) {
			mImageView.zoomTo(1f);
		}
		else {

			mImageView.zoomToPoint(3.0f, e.getX(), e.getY());
		}
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		// Returning false leaves the event unconsumed.
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		mGalleryManager.onSingleTap();
		return true;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float span = detector.getScaleFactor();
			float deltaScale = span;
			float currentScale = mImageView.getScale();

			// Zoom applies unless a drag is underway at scale 1. The product of current scale and
			// factor is clamped to 1..8, e.g. 6 × 1.5 = 9 becomes 8.
			if (!mIsScrolling || currentScale != 1f) {
				deltaScale = currentScale * span;
				if (deltaScale < 1f) {
					if (deltaScale == currentScale) {
						return true;
					}
					deltaScale = 1f;
				}

				if (deltaScale > 8f) {
					if (deltaScale == currentScale) {
						return true;
					}
					deltaScale = 8f;
				}
				mGalleryManager.onScale();

				mImageView.zoomToPoint(deltaScale, detector.getFocusX(), detector.getFocusY());
			}
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			boolean canScale;
			GalleryManager.ViewHolder vh = (GalleryManager.ViewHolder) getSelectedView().getTag();
			// A visible progress bar means the image is still loading, so the pinch is refused.
			if (vh.progressBar.getVisibility() == View.VISIBLE) {
				canScale = false;
			}
			else {
				canScale = true;
				mImageView = vh.imageViewTouchBase;
			}

			return canScale;

		}
	}

	private class ImageAdapter extends BaseAdapter {

		public ImageAdapter() {
			super();
		}

		public int getCount() {
			return mGalleryManager.getCount();
		}

		public Object getItem(int index) {
			return mGalleryManager.getItem(index);
		}

		public long getItemId(int index) {
			return mGalleryManager.getItemId(index);
		}

		/**
		 * Records the index and caches the view's image view, so the view must carry a ViewHolder
		 * tag.
		 */
		public View getView(final int index, View convertView, ViewGroup parent) {
			mCurrentIndex = index;
			View view = mGalleryManager.getView(index, convertView);
			mImageView = ((GalleryManager.ViewHolder) view.getTag()).imageViewTouchBase;

			return view;
		}
	}

}
