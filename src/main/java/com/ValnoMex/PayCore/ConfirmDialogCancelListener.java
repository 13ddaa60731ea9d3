/*
 * Click handler that dismisses the holder's dialog and clears both its pending and confirmed
 * flags, without calling the holder's confirm method.
 */
package com.ValnoMex.PayCore;

import android.view.View;

/**
 * Closes the dialog and resets the holder's flags.
 */
final class ConfirmDialogCancelListener implements View.OnClickListener {

    final Payment.ConfirmDialogHolder holder;

    ConfirmDialogCancelListener(Payment.ConfirmDialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        holder.dialog.dismiss();
        holder.pending = false;
        holder.confirmed = false;
    }

}
