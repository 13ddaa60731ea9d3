/*
 * Stand-in for PayPal MEP's PayPalPayment: what a checkout asks to pay.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalPayment {
	private String currencyType;
	private String recipient;
	private BigDecimal subtotal;
	private int paymentType;

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public void setSubtotal(BigDecimal subtotal) {
		this.subtotal = subtotal;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	@Override
	public String toString() {
		return subtotal + " " + currencyType + " to " + recipient + " (type " + paymentType + ")";
	}
}
