package com.ValnoMex.PayCore.payment.handlers;

import android.app.Activity;
import android.view.View;

/** Abstract Class for click handlers */
public abstract class OnClickHandler implements View.OnClickListener{

	//	most of the sub-classes are used to run an operation related to activity
	protected Activity activity;

	/**
	 *  constructor that gets an Activity and stores it in the class
	 *
	 *   @param mActivity - the activity-context of the handler
	 *   */
	public OnClickHandler(Activity mActivity){

		// Stored for subclasses to show dialogs and build views; it is held for this handler's
		// lifetime.
		this.activity = mActivity;
	}

	/**
	 * abstract implementation.
	 * each sub-class would implement it individually.
	 * */
	@Override
	public abstract void onClick(View v);

}
