package com.ValnoMex.PayCore;

import android.app.Activity;

/**
 * This class is used for create CPL FreePaid button
 * 
 */
public class FPCPLPaymentMethod extends FPPaymentMethod {

	public FPCPLPaymentMethod(Activity anActivity) {
		super(anActivity);
		// Subclasses keep this button image and only override the type.
		this.type = "FREEPAIDCPL";
		this.buttonImageName = "sign_up_icon.png";
	}

	@Override
	protected final Status unsubscribe(Responses.UnsubscribeResult response) {
		return null;
	}
}
