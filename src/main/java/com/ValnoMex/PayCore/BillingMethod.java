/*
 * Base type for a payment option shown as a button. A subclass constructor sets type, group and
 * buttonImageName. initialize() then stores the server's method description and loads the button
 * bitmap. Subclasses build the button view, start a payment or unsubscribe, and report readiness
 * through the listener passed to setListener(). The converter is static, so every instance shares
 * it.
 */
package com.ValnoMex.PayCore;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ValnoMex.PayCore.utils.DPConvertor;
import com.ValnoMex.PayCore.utils.FileHandler;
import com.ValnoMex.PayCore.utils.ImageFetchManager;

import java.io.Serializable;

abstract class BillingMethod implements Serializable {
	protected Activity activity;
	protected Bitmap bitmap;
	protected Responses.BillingMethodBase billingMethod;
	protected String group;
	protected String type;
	protected String paymentData;
	protected String buttonImageName;
	protected OnInitCompletedListener listener;
	protected static DPConvertor dpConverter;


	public BillingMethod(final Activity activity) {
		this.activity = activity;
		// Only the first instance creates the converter, using its own activity; later instances
		// reuse it even when they are built with another activity.
		if(dpConverter == null)
			dpConverter = DPConvertor.getInstance(this.activity);
	}

	protected void setListener(final OnInitCompletedListener l) {
		listener = l;
	}

	public String getType() {
		return type;
	}

	public String getGroup() {
		return group;
	}

	public void set_type(final String type) {
		this.type = type;
	}

	public void set_group(final String group) {
		this.group = group;
	}

	public String get_paymentData() {
		return paymentData;
	}

	public void set_paymentData(final String paymentData) {
		this.paymentData = paymentData;
	}

	protected void initialize(final Activity activity, final Responses.BillingMethodBase billingMethod) {
		this.activity = activity;
		this.billingMethod = billingMethod;
		// loadButtonBitmap() reads billingMethod and buttonImageName, so billingMethod must be
		// assigned first and the subclass constructor must already have set the file name.
		bitmap = loadButtonBitmap();
	}

	protected final Responses.BillingMethodBase getBillingMethod() {
		return billingMethod;
	}

	protected final Bitmap loadButtonBitmap() {
		Bitmap bitmap = null;

		final ImageFetchManager imageFetchManager = ImageFetchManager.getInstance();
		// billingMethod is dereferenced here, so this method may run only after initialize() has
		// stored a non-null description.
		if (imageFetchManager != null && this.billingMethod.IconURL != null) {
			try {
				final Drawable loadedData = imageFetchManager.getAndWait(this.billingMethod.IconURL);
				// Any exception from the fetch or the cast, such as a drawable that is not a
				// BitmapDrawable, is swallowed, and the bundled image is used instead.
				if (loadedData != null) {
					bitmap = ((BitmapDrawable) loadedData).getBitmap();
				}
			}
			catch (final Exception e) {
			}
		}
		// Falls back to the packaged file when there is no fetch manager, no icon URL, a null
		// drawable or a failed fetch.
		if (bitmap == null) {
			bitmap = FileHandler.getImage(buttonImageName, activity);
		}
		return bitmap;
	}


	protected abstract View createView();

	protected abstract Status beginPayment(Responses.BeginPaymentResponse responses);

	protected abstract Status unsubscribe(final Responses.UnsubscribeResult responses);
}
