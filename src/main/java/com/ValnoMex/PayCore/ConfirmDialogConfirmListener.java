/*
 * Click handler that dismisses the holder's dialog, clears its pending and confirmed flags, then
 * passes the clicked view to the holder's confirm method.
 */
package com.ValnoMex.PayCore;

import android.view.View;

/**
 * Closes the dialog, resets the holder's flags and confirms.
 */
final class ConfirmDialogConfirmListener implements View.OnClickListener {

    final Payment.ConfirmDialogHolder holder;

    ConfirmDialogConfirmListener(Payment.ConfirmDialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        holder.dialog.dismiss();
        holder.pending = false;
        holder.confirmed = false;
        // confirm runs after both flags are reset, so it sees pending and confirmed as false.
        holder.confirm(v);
    }

}
