/*
 * A confirm-or-cancel dialog for ending a trip, built from a data-binding layout, which passes the
 * confirm press to the listener from its constructor. Cancel only dismisses the dialog. Confirm
 * calls onConfirmEndTrip and then dismisses. setListener reads the binding with !!, so it has to
 * run after onCreate's inflate.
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
import com.velvilia.driver.databinding.DailogTripEndBinding
import com.velvilia.driver.service.ContextService

class TripEndConfirmation(context:Activity,private val dialogTripEndListener: DialogTripEndListener) : Dialog(context), View.OnClickListener {

    private var tripEndDialogBinding: DailogTripEndBinding? = null

  interface  DialogTripEndListener{
      fun onConfirmEndTrip()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      // Must precede setContentView, as Android accepts window features only before content is
      // set.
      requestWindowFeature(Window.FEATURE_NO_TITLE)
      tripEndDialogBinding = DataBindingUtil.inflate(
              LayoutInflater.from(context),
        R.layout.dailog_trip_end, null,
              false
      )
      setContentView(tripEndDialogBinding!!.root)
      setListener()
      window!!.setLayout(MATCH_PARENT, WRAP_CONTENT)
      window!!.setBackgroundDrawable(ContextService.instance.appContext!!.resources.getDrawable(R.drawable.insets))
  }



  private fun setListener() {
      tripEndDialogBinding!!.btnCancelEndTripDialogId.setOnClickListener(this)
      tripEndDialogBinding!!.btnConfirmEndTripId.setOnClickListener(this)
  }

  override fun onClick(v: View) {
      when (v.id) {
          R.id.btn_cancel_end_trip_dialog_id -> {
              dismiss()
          }

          R.id.btn_confirm_end_trip_id -> {
              // The callback runs before dismiss, while the dialog is still on screen; if it
              // throws, the dialog stays open.
              dialogTripEndListener.onConfirmEndTrip()
              dismiss()
          }
      }
  }
}
