package www.conduit.app.pgplugins.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import www.conduit.app.ImageDownloader;

/**
 * A zoomable image view of the gallery. Cache views download the images; when one finishes it
 * hands the bitmap to the gallery view attached to it.
 */
public class ImageViewTouchBase extends ImageView implements ImageDownloader.IImageReady {

	BitmapDrawable mBitmapDisplayed;
	String mImageUrl;
	/**
	 * Stays -1 until set. It must be a valid index into GalleryManager.mImageData before a gallery
	 * view is attached, since onImageReady indexes with it.
	 */
	int mImageId = -1;

	private final Matrix mBaseMatrix = new Matrix();
	/**
	 * The base matrix fits the image to the view, and this one holds the user's zoom and pan. The
	 * view shows base followed by this one.
	 */
	private final Matrix mSuppMatrix = new Matrix();
	private GalleryManager.ViewHolder mViewHolder;
	private ImageViewTouchBase mGalleryImage;

	public ImageViewTouchBase(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setViewHolder(GalleryManager.ViewHolder holder) {
		mViewHolder = holder;
	}

	public void removeProgressBar() {
		if (mViewHolder != null) {
			mViewHolder.progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * The gallery view that gets this view's image once it is downloaded; null detaches it.
	 */
	public void setGalleryImage(ImageViewTouchBase galleryImage) {
		mGalleryImage = galleryImage;
	}

	/**
	 * Drops the image; the bitmap itself may still be shown by another view, so it is not
	 * recycled.
	 */
	public void recycle() {
		setImageDrawable(null);
		mBitmapDisplayed = null;
		mImageUrl = null;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		// ImageView wraps the bitmap in a BitmapDrawable, so the cast holds. Zoom is reset for
		// every new image.
		mBitmapDisplayed = bitmap == null ? null : (BitmapDrawable) getDrawable();
		mSuppMatrix.reset();
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The fit depends on the view size. Before layout, width and height are 0, so the base
		// stays identity until this runs.
		fitImage();
	}

	/**
	 * Scale 1 is the image fitted into the view.
	 */
	public float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		// Zoom is always uniform, so the x scale alone is the zoom.
		return values[Matrix.MSCALE_X];
	}

	public void zoomTo(float scale) {
		zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
	}

	public void zoomToPoint(float scale, float x, float y) {
		// The scale is applied relative to the current one: at 2, zoomTo(3) posts 1.5.
		float delta = scale / getScale();
		mSuppMatrix.postScale(delta, delta, x, y);
		center();
	}

	public void postTranslateCenter(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		center();
	}

	@Override
	public void onImageReady(View view, String url, boolean success) {
		Drawable drawable = getDrawable();
		// During a download the view shows a color placeholder, so only a real bitmap counts.
		if (!success || !(drawable instanceof BitmapDrawable)) {
			return;
		}
		mImageUrl = url;
		mBitmapDisplayed = (BitmapDrawable) drawable;
		ImageViewTouchBase galleryImage = mGalleryImage;
		if (galleryImage != null) {
			galleryImage.setImageBitmap(mBitmapDisplayed.getBitmap());
			galleryImage.removeProgressBar();
			galleryImage.postInvalidate();
			// The gallery view is detached after one handoff, so it gets the image once.
			mGalleryImage = null;
			GalleryManager.mImageData[mImageId].onImageReady(this);
		}
	}

	private void fitImage() {
		Drawable drawable = getDrawable();
		mBaseMatrix.reset();
		if (drawable != null && getWidth() > 0 && getHeight() > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/**
	 * Keeps a zoomed image over the view: no gap on a side the image is wider than.
	 */
	private void center() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			Matrix matrix = new Matrix(mBaseMatrix);
			matrix.postConcat(mSuppMatrix);
			matrix.mapRect(rect);
			mSuppMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
		}
		applyMatrix();
	}

	/**
	 * A smaller image is centred: with size 100 and span 10..50, the shift is 20, giving 30..70. A
	 * larger one is pulled flush. A start of 5 shifts by -5, and an end of 90 shifts by +10.
	 */
	private static float shift(float start, float end, int size) {
		if (end - start < size) {
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	private void applyMatrix() {
		Matrix matrix = new Matrix(mBaseMatrix);
		matrix.postConcat(mSuppMatrix);
		setImageMatrix(matrix);
	}
}
