/*
 * Shows an untitled dialog reporting that initialization failed, built from a data-binding layout.
 * It passes a press on the update button to the listener given at construction. onCreate inflates
 * the binding before setListener reads it.
 */
package com.velvilia.driver.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import com.velvilia.driver.R
import com.velvilia.driver.databinding.DailogInitializeFailedBinding
import com.velvilia.driver.service.ContextService

class InitializefailedDialog(context:Activity, private val initializefailedDialogListener :InitializefailedDialogListener) : Dialog(context), View.OnClickListener {


    /**
     * Null until onCreate inflates the layout, so setListener's !! calls depend on that order.
     */
    private var initializeFailedDialogBinding: DailogInitializeFailedBinding? = null

    interface  InitializefailedDialogListener{
        fun update(initializefailedDialog: InitializefailedDialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, since Android accepts window features only before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        initializeFailedDialogBinding = DataBindingUtil.inflate(
                LayoutInflater.from(context),
                R.layout.dailog_initialize_failed, null,
                false
        )
        setContentView(initializeFailedDialogBinding!!.root)
        setListener()
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window!!.setBackgroundDrawable(ContextService.instance.appContext!!.resources.getDrawable(R.drawable.insets))
    }



    private fun setListener() {
        initializeFailedDialogBinding!!.btnUpdateDialogId.setOnClickListener(this)
        initializeFailedDialogBinding!!.btnLogOutId.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_update_dialog_id -> {
                // The dialog does not dismiss itself here; the listener receives this instance and
                // closes it if needed.
                initializefailedDialogListener.update(this)
            }

        }
    }
}
