package com.ValnoMex.PayCore;

import android.app.Activity;

/**
 * This class is used for create Details FreePaid button
 * 
 */
public class FPDetailsPaymentMethod extends FPCPLPaymentMethod{

	public FPDetailsPaymentMethod(Activity anActivity) {
		super(anActivity);
		// Replaces the type set by FPCPLPaymentMethod; the button image is inherited.
		this.type = "FREEPAIDDETAILS";
	}
}
