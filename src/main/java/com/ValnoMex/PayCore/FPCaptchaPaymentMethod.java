package com.ValnoMex.PayCore;

import android.app.Activity;

/**
 * This class is used for create Captcha FreePaid button
 * 
 */
public class FPCaptchaPaymentMethod extends FPCPLPaymentMethod{

	public FPCaptchaPaymentMethod(Activity anActivity) {
		super(anActivity);
		// Replaces the type set by FPCPLPaymentMethod; the button image is inherited.
		this.type = "FREEPAIDCAPTCHA";
	}
}
