/*
 * Click handler that dismisses its dialog, sets the payment's status to DENIED_BY_USER with a
 * short description, then finishes the payment.
 */
package com.ValnoMex.PayCore;

import android.app.Dialog;
import android.view.View;

final class DenyPaymentListener implements View.OnClickListener {

    final Payment payment;

    private final Dialog dialog;

    DenyPaymentListener(Payment payment, Dialog dialog) {
        this.payment = payment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        payment.paymentStatus.setResultDescription("User denied ");
        payment.paymentStatus.setResult(Status.Result.DENIED_BY_USER);
        // The result and description are set first, so finishPayment already sees the denial.
        payment.finishPayment();
    }

}
