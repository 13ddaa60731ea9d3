/*
 * One-method callback interface that hands its implementer a Status when called.
 */
package com.ValnoMex.PayCore.payment.listeners;

import com.ValnoMex.PayCore.Status;

public interface OnPaymentProceedListener {
	public void onPaymentProceed(Status status);
}
