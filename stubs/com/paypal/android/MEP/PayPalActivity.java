/*
 * Stand-in for PayPal MEP's checkout screen (billing: it answers unpaid). It tells the delegate
 * that the payment failed and finishes, unless a test's own call approved the next checkout.
 */
package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

public class PayPalActivity extends Activity {
	/** Set only by a test's own call: the next checkout succeeds. */
	public static boolean approveNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayPalResultDelegate resultDelegate = PayPal.delegate;
		PayPal.delegate = null;
		if (resultDelegate != null && approveNext) {
			approveNext = false;
			resultDelegate.onPaymentSucceeded("PAY-" + System.nanoTime(), "COMPLETED");
		} else if (resultDelegate != null) {
			resultDelegate.onPaymentFailed("FAILED", null, null, "-1", "No payment service on this device");
		}
		finish();
	}
}
