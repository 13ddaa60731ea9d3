package com.ValnoMex.PayCore;

import android.app.Activity;

/**
 * This class is used for create Facebook FreePaid button
 * 
 */
public class FPFaceBookPaymentMethod extends FPCPLPaymentMethod {

	public FPFaceBookPaymentMethod(Activity anActivity) {
		super(anActivity);
		// Replaces the type set by FPCPLPaymentMethod; the button image is inherited.
		this.type = "FREEPAIDFACEBOOK";
	}
}
