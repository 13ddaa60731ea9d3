package com.ValnoMex.PayCore;

import android.app.Activity;

/**
 * This class is used for create Movie FreePaid button
 * 
 */
public class FPMoviePayemntMethod extends FPCPLPaymentMethod{

	public FPMoviePayemntMethod(Activity anActivity) {
		super(anActivity);
		// Replaces the type set by FPCPLPaymentMethod; the button image is inherited.
		this.type = "FREEPAIDMOVIE";
	}
}
