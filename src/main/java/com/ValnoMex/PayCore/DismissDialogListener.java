/*
 * Dialog button handler that only dismisses the dialog it was clicked in, whatever button index is
 * passed.
 */
package com.ValnoMex.PayCore;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

    final Payment payment;

    DismissDialogListener(Payment payment) {
        this.payment = payment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

}
