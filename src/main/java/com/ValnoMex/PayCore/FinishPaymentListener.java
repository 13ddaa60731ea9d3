/*
 * Dialog button handler that finishes the stored payment and then dismisses the dialog, whichever
 * button was clicked.
 */
package com.ValnoMex.PayCore;

import android.content.DialogInterface;

final class FinishPaymentListener implements DialogInterface.OnClickListener {

    final Payment payment;

    FinishPaymentListener(Payment payment) {
        this.payment = payment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        payment.finishPayment();
        dialogInterface.dismiss();
    }

}
