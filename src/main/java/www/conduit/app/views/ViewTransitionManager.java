package www.conduit.app.views;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewAnimator;

import java.util.Stack;

import www.conduit.app.R;

/*
 * 	Shows the children of the view animator (list, grid, web page) with a back stack.
 */
public class ViewTransitionManager {

	private final ViewAnimator mAnimator;
	private final Stack<Integer> mBackStack = new Stack<Integer>();
	private boolean mIsRtl;

	public ViewTransitionManager(ViewAnimator animator) {
		mAnimator = animator;
	}

	/**
	 * The listener goes on the incoming animation; without animation it is not called.
	 */
	public void transitionPush(int index, boolean animate, boolean isRtl, Animation.AnimationListener listener) {
		// Kept so a later pop slides the opposite way to this push.
		mIsRtl = isRtl;
		Animation in = null;
		Animation out = null;
		if (animate) {
			in = load(isRtl ? R.anim.slide_in_left : R.anim.slide_in_right);
			out = load(isRtl ? R.anim.slide_out_right : R.anim.slide_out_left);
			in.setAnimationListener(listener);
		}
		// With no animation, null in and out animations switch views at once.
		show(index, in, out);
		mBackStack.push(index);
	}

	/**
	 * Returns false when there is nothing below the top view to go back to.
	 */
	public boolean transitionPop() {
		// A single entry is the view on screen, so there is nothing to go back to.
		if (mBackStack.size() <= 1) {
			return false;
		}
		mBackStack.pop();
		// The view below is shown but stays on the stack as the new top.
		show(mBackStack.peek(), load(mIsRtl ? R.anim.slide_in_right : R.anim.slide_in_left),
				load(mIsRtl ? R.anim.slide_out_left : R.anim.slide_out_right));
		return true;
	}

	public int getTopViewIndex() {
		// Before any push, the animator's own displayed child counts as the top.
		return mBackStack.isEmpty() ? mAnimator.getDisplayedChild() : mBackStack.peek();
	}

	private void show(int index, Animation in, Animation out) {
		mAnimator.setInAnimation(in);
		mAnimator.setOutAnimation(out);
		mAnimator.setDisplayedChild(index);
	}

	private Animation load(int animId) {
		Context context = mAnimator.getContext();
		return AnimationUtils.loadAnimation(context, animId);
	}
}
