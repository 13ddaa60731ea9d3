package com.ValnoMex.PayCore;

import android.app.Activity;

/**
 * This class is used for create Survey FreePaid button
 * 
 */
public class FPSurveyPaymentMethod extends FPCPLPaymentMethod{

	public FPSurveyPaymentMethod(Activity anActivity) {
		super(anActivity);
		// Replaces the type set by FPCPLPaymentMethod; the button image is inherited.
		this.type = "FREEPAIDSURVEY";
	}
}
