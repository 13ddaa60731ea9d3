/*
 * Provides the shared FreePaid button. Initialization reports SUCCESS to the listener straight
 * after the base setup, and beginPayment returns SUCCESS without any other work. createView stacks
 * the button bitmap above a bold, centred, black label showing the method's IconLabel. Subclasses
 * set the type and image name and can override applyLabelLayout to change the label width.
 */
package com.ValnoMex.PayCore;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ValnoMex.PayCore.views.ViewsConstants;

/**
 * Base class for all FreePaid buttons.
 * 
 */
public abstract class FPPaymentMethod extends BillingMethod {

	protected TextView label;

	public FPPaymentMethod(Activity anActivity) {
		super(anActivity);
		this.group = "FreePaidBilling";
		// Stays empty until a subclass constructor assigns its own icon name.
		this.buttonImageName = "";
	}

	@Override
	protected void initialize(Activity activity,
			Responses.BillingMethodBase billingMethod) {
		super.initialize(activity, billingMethod);
		this.listener.onInitCompleted(activity, new Status(Status.Result.SUCCESS));
	}

	@Override
	protected Status beginPayment(Responses.BeginPaymentResponse response) {
		return new Status(Status.Result.SUCCESS);
	}

	@Override
	protected final View createView() {
		LinearLayout v = new LinearLayout(activity);
		v.setOrientation(LinearLayout.VERTICAL);
		ImageView im = new ImageView(activity);
		try {
			im.setImageBitmap(bitmap);
		} catch (Exception ex) {}
		
		this.label = new TextView(activity);
		// Runs after the label is created, so an override can use label without a null check.
		applyLabelLayout();
		this.label.setSingleLine(false);
		this.label.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		this.label.setText(this.billingMethod.IconLabel);
		this.label.setGravity(Gravity.CENTER);
		this.label.setTextSize(ViewsConstants.FreePaid.ITEM_TEXT_SIZE);
		this.label.setTypeface(null, Typeface.BOLD);
		this.label.setTextColor(Color.BLACK);
		v.addView(im);
		v.addView(this.label);
		return v;
	}

	protected void applyLabelLayout(){
		this.label.setLayoutParams(new LinearLayout.LayoutParams(dpConverter.getPixels(ViewsConstants.FreePaidItem.MEDIUM_TEXT_WIDTH),
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}
