/*
 * Runnable that gives a subscription's stored result to its unsubscribe listener.
 */
package com.ValnoMex.PayCore;

final class UnsubscribeTask implements Runnable {
	final Subscription subscription;

	UnsubscribeTask(final Subscription subscription) {
		this.subscription = subscription;
	}

	public final void run() {
		// With no listener set, the task does nothing, and the result is dropped.
		if (subscription.unsubscribeListener != null)
			subscription.unsubscribeListener.onUnsubscribeFinish(subscription.result);
	}

}
