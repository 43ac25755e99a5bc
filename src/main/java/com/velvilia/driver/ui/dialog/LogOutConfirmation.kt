/*
 * A confirm-or-cancel dialog for logging out, built from a data-binding layout, which reports the
 * confirm press to the listener from its constructor. Cancel only dismisses the dialog. Confirm
 * calls onConfirmLogOut and then dismisses. setListener reads the binding with !!, so it must run
 * after onCreate inflates it.
 */
package com.velvilia.driver.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import androidx.databinding.DataBindingUtil
import com.velvilia.driver.R
import com.velvilia.driver.databinding.DailogLogOutBinding
import com.velvilia.driver.service.ContextService

class LogOutConfirmation(context:Activity,private val dialogLogOutListener :DialogLogOutListener) : Dialog(context), View.OnClickListener {


  private var logOutDialogBinding: DailogLogOutBinding? = null

  interface  DialogLogOutListener{
    fun onConfirmLogOut()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Requested before setContentView, because Android accepts window features only before content
    // is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    logOutDialogBinding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
        R.layout.dailog_log_out, null,
            false
    )
    setContentView(logOutDialogBinding!!.root)
    setListener()
    window!!.setLayout(MATCH_PARENT, WRAP_CONTENT)
    window!!.setBackgroundDrawable(ContextService.instance.appContext!!.resources.getDrawable(R.drawable.insets))
  }



  private fun setListener() {
    logOutDialogBinding!!.btnCancelDialogId.setOnClickListener(this)
    logOutDialogBinding!!.btnLogOutId.setOnClickListener(this)
  }

  override fun onClick(v: View) {
    when (v.id) {
        R.id.btn_cancel_dialog_id -> {
            dismiss()
        }

        R.id.btn_log_out_id -> {
            // The listener runs first, while the dialog is still showing; if it throws, dismiss is
            // skipped.
            dialogLogOutListener.onConfirmLogOut()
            dismiss()
        }
    }
  }
}
