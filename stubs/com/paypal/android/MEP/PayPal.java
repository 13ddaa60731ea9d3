/*
 * Stand-in for PayPal MEP's PayPal (billing: no payment is ever made here). checkout returns an
 * Intent for PayPalActivity, which tells the delegate that the payment failed.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public class PayPal {
	private static PayPal instance;
	static PayPalResultDelegate delegate;
	private String language;

	public static PayPal getInstance() {
		return instance;
	}

	/**
	 * appId and server are ignored here, and nothing is contacted.
	 */
	public static PayPal initWithAppID(Context context, String appId, int server) {
		instance = new PayPal();
		return instance;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setShippingEnabled(boolean enabled) {
	}

	public void setDynamicAmountCalculationEnabled(boolean enabled) {
	}

	public boolean isLibraryInitialized() {
		return instance == this;
	}

	public Intent checkout(PayPalPayment payment, Context context, PayPalResultDelegate resultDelegate) {
		delegate = resultDelegate;
		return new Intent(context, PayPalActivity.class).putExtra("payment", String.valueOf(payment))
				.putExtra("language", language);
	}
}
