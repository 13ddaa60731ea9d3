package com.ValnoMex.PayCore;

import android.app.Activity;

/**
 * This class is used for create Coupon FreePaid button
 * 
 */
public class FPCouponPaymentMethod extends FPCPLPaymentMethod {

	public FPCouponPaymentMethod(Activity anActivity) {
		super(anActivity);
		// Replaces the type set by FPCPLPaymentMethod; the button image is inherited.
		this.type = "FREEPAIDCOUPON";
	}
}
