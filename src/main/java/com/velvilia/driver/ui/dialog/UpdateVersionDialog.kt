/*
 * Shows a version-update prompt, built from a data-binding layout, that the back key and outside
 * taps cannot cancel. A press on the update button calls update on the UpdateDialogVersion given
 * at construction. The dialog does not dismiss itself, so the receiver decides what happens next.
 * onCreate inflates the binding before setListener reads it.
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
import com.velvilia.driver.databinding.DailogVersionUpdateBinding
import com.velvilia.driver.service.ContextService

class UpdateVersionDialog(context:Activity,val updateDialogVersion :UpdateDialogVersion) : Dialog(context), View.OnClickListener {

    private var versionUpdateDialogBinding: DailogVersionUpdateBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        versionUpdateDialogBinding = DataBindingUtil.inflate(
                LayoutInflater.from(context),
            R.layout.dailog_version_update, null,
                false
        )
        setContentView(versionUpdateDialogBinding!!.root)
        setListener()
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // Back presses and outside taps leave the prompt in place until code dismisses it.
        setCancelable(false)
        window!!.setBackgroundDrawable(ContextService.instance.appContext!!.resources.getDrawable(R.drawable.insets))
        setCancelable(false)

    }



    private fun setListener() {
        versionUpdateDialogBinding!!.btnUpdateDialogId.setOnClickListener(this)
        versionUpdateDialogBinding!!.btnLogOutId.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_update_dialog_id -> {
                // No dismiss follows, so the dialog stays open after the callback returns.
                updateDialogVersion.update()
            }

        }
    }
}
