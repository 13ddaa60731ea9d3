package com.ValnoMex.PayCore;

import android.app.Activity;

/**
 * Listener that receives the result of the initialization in onInitCompleted.
 * 
 */
public interface OnInitCompletedListener {

	/**
	 * Called with the result of the initialization.
	 * 
	 * @param anActivity
	 *            - will provide you the activity context.
	 * @param aStatus
	 *            - will provide you the result of the initialization.
	 */
	void onInitCompleted(Activity anActivity, Status aStatus);
}
