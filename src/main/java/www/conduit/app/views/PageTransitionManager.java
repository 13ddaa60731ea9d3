package www.conduit.app.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import www.conduit.app.R;

/*
 * 	Covers the web view with a picture of itself while the page changes, then slides the new
 * 	page in.
 */
public class PageTransitionManager {

	private final ViewAnimator mAnimator;

	public PageTransitionManager(ViewAnimator webAnimator) {
		mAnimator = webAnimator;
	}

	/**
	 * The picture is the window content less the native bars above and below the web area.
	 */
	public void showScreenshot(int headerHeight, int footerHeight) {
		View content = ((Activity) mAnimator.getContext()).findViewById(android.R.id.content);
		int width = content.getWidth();
		// Example: content 800 high, header 50, footer 100 gives a 650 high picture of rows 50 to
		// 700.
		int height = content.getHeight() - headerHeight - footerHeight;
		ImageView screenshot = (ImageView) mAnimator.findViewById(R.id.web_screenshot);
		// Before layout the size is 0. Then no picture is taken, but the screenshot child is still
		// shown.
		if (width > 0 && height > 0) {
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Shifting up by the header puts the web area at the top of the bitmap; the footer
			// falls below it and is clipped.
			canvas.translate(0, -headerHeight);
			content.draw(canvas);
			screenshot.setImageBitmap(bitmap);
		}
		// No animations, so the picture covers the page instantly.
		mAnimator.setInAnimation(null);
		mAnimator.setOutAnimation(null);
		mAnimator.setDisplayedChild(mAnimator.indexOfChild(screenshot));
	}

	/**
	 * Going back slides the page in from the left, going forward from the right.
	 */
	public void showWeb(boolean goBack) {
		mAnimator.setInAnimation(AnimationUtils.loadAnimation(mAnimator.getContext(),
				goBack ? R.anim.slide_in_left : R.anim.slide_in_right));
		mAnimator.setOutAnimation(AnimationUtils.loadAnimation(mAnimator.getContext(),
				goBack ? R.anim.slide_out_right : R.anim.slide_out_left));
		mAnimator.setDisplayedChild(mAnimator.indexOfChild(mAnimator.findViewById(R.id.webRoot)));
	}
}
