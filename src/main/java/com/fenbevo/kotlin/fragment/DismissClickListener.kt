/*
 * Closes the wrapped dialog on any click of the view it is attached to.
 */
package com.fenbevo.kotlin.fragment

import android.app.Dialog
import android.view.View

internal class DismissClickListener(private val dialog:Dialog): View.OnClickListener{
    override fun onClick(view: View?) {
        dialog.dismiss()
    }

}
