/*
 * Configures a FreePaid button of type FREEPAIDAPP that shows download_icon.png. It sizes its
 * label to the long text width instead of the base class's medium width, and unsubscribe returns
 * null.
 */
package com.ValnoMex.PayCore;

import android.app.Activity;
import android.widget.LinearLayout;

import com.ValnoMex.PayCore.views.ViewsConstants;

/**
 * This class is used for create App FreePaid button
 * 
 */
public class FPApplicationMethod extends FPPaymentMethod {

	public FPApplicationMethod(Activity anActivity) {
		super(anActivity);
		this.type = "FREEPAIDAPP";
		this.buttonImageName = "download_icon.png";
	}

	@Override
	protected final void applyLabelLayout() {
		this.label.setLayoutParams(new LinearLayout.LayoutParams(dpConverter.getPixels(ViewsConstants.FreePaidItem.LONG_TEXT_WIDTH),
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	@Override
	protected final Status unsubscribe(Responses.UnsubscribeResult response) {
		return null;
	}
}
