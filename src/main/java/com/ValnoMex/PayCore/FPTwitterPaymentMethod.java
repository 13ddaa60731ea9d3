package com.ValnoMex.PayCore;

import android.app.Activity;

/**
 * This class is used for create Twitter FreePaid button
 * 
 */
public class FPTwitterPaymentMethod extends FPCPLPaymentMethod{

	public FPTwitterPaymentMethod(Activity anActivity) {
		super(anActivity);
		// Replaces the type set by FPCPLPaymentMethod; the button image is inherited.
		this.type = "FREEPAIDTWITTER";
	}
}
