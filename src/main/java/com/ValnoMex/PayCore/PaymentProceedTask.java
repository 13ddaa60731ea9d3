/*
 * Runnable that gives a payment's stored result to its proceed listener.
 */
package com.ValnoMex.PayCore;

final class PaymentProceedTask implements Runnable {
	final Payment payment;

	PaymentProceedTask(final Payment p) {
		payment = p;
	}

	public final void run() {
		if (payment.proceedListener != null) {
			// When the flag is set, the result handler is removed before the listener runs.
			if (payment.removeResultHandlerOnProceed)
				payment.removeResultHandler();
			payment.proceedListener.onPaymentProceed(payment.result);
		}
	}
}
