/*
 * Stand-in for PayPal MEP's checkout screen (billing: it answers unpaid). It tells the delegate
 * that the payment failed and finishes.
 */
package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

public class PayPalActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayPalResultDelegate resultDelegate = PayPal.delegate;
		PayPal.delegate = null;
		if (resultDelegate != null) {
			resultDelegate.onPaymentFailed("FAILED", null, null, "-1", "No payment service on this device");
		}
		finish();
	}
}
