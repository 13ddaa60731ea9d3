package com.ValnoMex.PayCore;

import android.view.View;

/**
 * Closes the dialog, marks the payment as denied by the user and finishes it.
 */
final class DenyDialogListener implements View.OnClickListener {

    final Payment.DenyDialogHolder holder;

    DenyDialogListener(Payment.DenyDialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // The holder's dialog may still be null, so the dismiss call is guarded.
        if (holder.dialog != null) {
            holder.dialog.dismiss();
        }
        // The result is set before finishPayment so the finished payment reports DENIED_BY_USER.
        holder.payment.paymentStatus.setResultDescription("User denied ");
        holder.payment.paymentStatus.setResult(Status.Result.DENIED_BY_USER);
        holder.payment.finishPayment();
    }

}
