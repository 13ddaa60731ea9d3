package com.ValnoMex.PayCore;

import android.app.Activity;

/**
 * This class is used for create Share FreePaid button
 * 
 */
public class FPSharePaymentMethod extends FPCPLPaymentMethod{

	public FPSharePaymentMethod(Activity anActivity) {
		super(anActivity);
		// Replaces the type set by FPCPLPaymentMethod; the button image is inherited.
		this.type = "FREEPAIDSHARE";
	}
}
