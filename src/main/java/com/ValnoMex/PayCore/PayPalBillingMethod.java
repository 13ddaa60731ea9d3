/*
 * PayPal billing option. initialize() shows a progress dialog, then on a background thread sets up
 * the PayPal singleton once per process and posts success back through a Handler. createView()
 * shows the button only after that setup is done. beginPayment() starts PayPal checkout for the
 * server's price, currency and recipient.
 */
package com.ValnoMex.PayCore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.ValnoMex.PayCore.android.utils.AppLog;
import com.ValnoMex.PayCore.payment.PayPalStatus;
import com.ValnoMex.PayCore.payment.ResultDelegate;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;

import java.io.Serializable;
import java.math.BigDecimal;

final class PayPalBillingMethod extends BillingMethod implements Serializable {
	private Handler handler;
	private ProgressDialog progressDialog;

	public PayPalBillingMethod(final Activity activity) {
		super(activity);
		type = "PAYPAL";
		group = "WebBilling";
		buttonImageName = "pay_pal_button.png";
	}

	@Override
	protected final void initialize(final Activity activity, final Responses.BillingMethodBase billingMethod) {
		super.initialize(activity, billingMethod);

		// The Handler binds to the thread that calls initialize(), which must have a Looper. The
		// completion callback and dialog dismissal run on that thread.
		handler = new Handler();
		progressDialog = new ProgressDialog(this.activity);
		progressDialog.setMessage(this.billingMethod.LoaderText);
		progressDialog.show();
		new Thread() {
			@Override
			public final void run() {
				// The PayPal library is a process-wide singleton. If it already exists, setup is
				// skipped and success is posted at once.
				if (PayPal.getInstance() == null) {
					// without an app id the dialog stays up and no completion is reported
					if (PayPalBillingMethod.this.billingMethod.PayPalAppID == null) {
						return;
					}
					PayPal ppl = null;
					String languageType = null;
					try {
						// A failed setup also returns silently, leaving the dialog shown and no
						// completion reported.
						ppl = PayPal.initWithAppID(PayPalBillingMethod.this.activity, PayPalBillingMethod.this.billingMethod.PayPalAppID, 1);
					} catch (Exception e1) {
						return;
					}
					languageType = PayPalBillingMethod.this.billingMethod.SupportedLang;

					if (languageType != null)
						ppl.setLanguage(languageType);
					ppl.setShippingEnabled(false);
					ppl.setDynamicAmountCalculationEnabled(false);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						// The listener must have been set through setListener() before
						// initialize(), or this throws on the Handler's thread.
						listener.onInitCompleted(PayPalBillingMethod.this.activity, new Status(Status.Result.SUCCESS));
					}
				});

			}
		}.start();
	}

	@Override
	public final View createView() {
		final PayPal inst = PayPal.getInstance();
		// Returns null while the library is not yet initialized, so callers must handle a missing
		// button.
		if (!inst.isLibraryInitialized())
			return null;
		final ImageView imageView = new ImageView(activity);
		imageView.setImageBitmap(bitmap);
		return imageView;
	}

	@Override
	public final Status beginPayment(final Responses.BeginPaymentResponse response) {
		final PayPalPayment payment = new PayPalPayment();
		AppLog.log(AppLog.LogType.DEBUG, "PAYPAL currency : " + response.Currency);
		payment.setCurrencyType(response.Currency);
		payment.setRecipient(response.DeveloperEmail);
		AppLog.log(AppLog.LogType.DEBUG, "PAYPAL DeveloperEmail : " + response.DeveloperEmail);
		// BigDecimal.valueOf turns the price into a decimal subtotal without going through a float
		// constructor.
		final BigDecimal d = BigDecimal.valueOf(response.getPrice());
		AppLog.log(AppLog.LogType.DEBUG, "PAYPAL price : " + d.toString());
		payment.setSubtotal(d);
		payment.setPaymentType(0);
		final ResultDelegate delegate = new ResultDelegate();
		final Intent checkoutIntent = PayPal.getInstance().checkout(payment, activity, delegate);
		activity.startActivity(checkoutIntent);
		// The result is read as soon as startActivity() returns.
		final PayPalStatus result = delegate.getResult();
		AppLog.log(AppLog.LogType.DEBUG, "PAYPAL result : " + result.getResult() + " desc : " + result.getResultDescription());
		return result;
	}

	@Override
	protected final Status unsubscribe(final Responses.UnsubscribeResult unsubscribe) {
		// PayPal has no unsubscribe path here, so callers get null instead of a Status.
		return null;
	}
}
