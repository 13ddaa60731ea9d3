/*
 * Builds an SMS FreePaid button that hands beginPayment and unsubscribe to an internal
 * SmsBillingMethod created from the same activity.
 */
package com.ValnoMex.PayCore;

import android.app.Activity;

/**
 * This class is used for create SMS FreePaid button
 * 
 */

public class FPSMSPaymentMethod extends FPPaymentMethod {

	protected SmsBillingMethod smsHandler;

	public FPSMSPaymentMethod(Activity anActivity) {
		super(anActivity);
		this.type = "FREEPAIDSMS";
		this.smsHandler = new SmsBillingMethod(anActivity);
		this.buttonImageName = "ad_sms_icon.png";
	}

	@Override
	protected final void setListener(OnInitCompletedListener listener) {
		super.setListener(listener);
	}

	@Override
	protected final Status beginPayment(Responses.BeginPaymentResponse response) {
		return this.smsHandler.beginPayment(response);
	}

	@Override
	protected final Status unsubscribe(Responses.UnsubscribeResult response) {
		return this.smsHandler.unsubscribe(response);
	}

	@Override
	protected final void initialize(Activity anActivity, Responses.BillingMethodBase info) {
		this.activity = anActivity;
		this.billingMethod = info;
		this.bitmap = this.loadButtonBitmap();
		this.smsHandler.initialize(anActivity, info);
		this.listener.onInitCompleted(anActivity, new Status(Status.Result.SUCCESS));
	}

}
