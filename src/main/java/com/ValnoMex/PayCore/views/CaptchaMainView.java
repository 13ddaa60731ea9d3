/*
 * Builds a payment confirmation screen and puts a captcha block between the terms area and the
 * buttons. It uses layout helpers inherited from RegulationPaymentView to do this. The CaptchaView
 * is created in the constructor, but its widgets are built only inside init, and only when a
 * captcha image is given. The delegating methods below therefore need init to have run with a
 * non-null image first.
 */
package com.ValnoMex.PayCore.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class CaptchaMainView extends RegulationPaymentView {

	private CaptchaView captchaView;

	public CaptchaMainView(Activity act, boolean includeRefreshButton) {
		super(act);
		
		captchaView = new CaptchaView(act, includeRefreshButton);
	}
	
	public void init(String titleMessage, String termsMessage, String termsUrl, String confirmText, String buyText, int buyButtonTag, View.OnClickListener buyListener, 
					String cancelText, View.OnClickListener cancelListener, String captchaTitle, Bitmap captchaImage) {

		createRootLayout();
		
		//add title
		addTitle(titleMessage);

		//add additional message
		addMessage(confirmText);
		
		//add terms and conditios
		addTermsLink(termsMessage, termsUrl);
		
		//add checkbox
		addCheckBox();
		
		//add terms view
		addTermsRow();
		
		//add divider
		if(termsText != null) {
			// termsText is inherited state, so the divider appears only when the terms helpers
			// have set it. The same dp margin is used above and below.
			int verticalMargin = dpConvertor.getPixels(ViewsConstants.Divider.DIVIDER_MARGIN);
			View dividerView = Divider.getHorizontalDividerView(activity, verticalMargin, verticalMargin);
			itemViews.add(dividerView);
		}
		
		//add captcha view
		if(captchaImage != null) {
			// With a null image this block is skipped, so the captcha is never laid out and
			// captchaView's widgets stay unbuilt.
			captchaView.init(captchaTitle, captchaImage);
			itemViews.add(captchaView.getView());
		}
		
		//add buttons
		addButtonRow(buyText, buyListener, cancelText, cancelListener, buyButtonTag);
		
		
		//add all items in one linear layout
		attachItems();
	}
	
	public void setRefreshOnClickListener(View.OnClickListener listener) {
		captchaView.setRefreshOnClickListener(listener);
	}
	
	public void setCaptchaImage(Drawable d) {
		captchaView.setCaptchaImage(d);
	}

	public ImageView getCaptcha() {
		return captchaView.getCaptcha();
	}

	public String getCapthaText() {
		return captchaView.getCapthaText();
	}
}
