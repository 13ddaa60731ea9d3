/*
 * One-method callback interface that passes a Status to its implementer when an unsubscribe
 * finishes.
 */
package com.ValnoMex.PayCore.payment.listeners;

import com.ValnoMex.PayCore.Status;

public interface OnUnsubscribeFinishListener {
	public void onUnsubscribeFinish(Status status);
}
