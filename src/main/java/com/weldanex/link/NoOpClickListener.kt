/*
 * Singleton click listener whose handler does nothing when a view is clicked.
 */
package com.weldanex.link

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) = Unit
}
