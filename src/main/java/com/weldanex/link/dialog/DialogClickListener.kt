/*
 * Declares callbacks for a dialog's cancel and confirm clicks.
 */
package com.weldanex.link.dialog

import android.app.Dialog

interface DialogClickListener {
    fun onCancelClick(dialog: Dialog?)

    fun onConfirmClick(dialog: Dialog?)
}
