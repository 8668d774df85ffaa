/*
 * Click listener that dismisses the BottomSheetDialog passed to its constructor whenever the
 * clicked view fires.
 */
package com.weldanex.link

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class DismissOnClickListener(private val shareSelectDialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        shareSelectDialog.dismiss()
    }
}
