/*
 * A full-screen, untitled loading overlay, kept as a child fragment under the tag "loader" and
 * shown and hidden through the companion helpers. The pause flag is true between onPause and
 * onResume, and while it is set, commits and dismisses use the variants that tolerate state loss.
 * The error flag marks a hide that failed, so that onResume can dismiss the loader later. When the
 * arguments carry a delay, onStart schedules one self-dismiss and then notifies a parent that
 * implements ChangePage.
 */
package com.velvilia.driver.ui.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.velvilia.driver.R

class LoaderDialog : AppCompatDialogFragment() {

    /**
     * Selects dismissAllowingStateLoss over dismiss while the host may already have saved its
     * state.
     */
    private var pause: Boolean = false
    /**
     * Set only by hideLoader when its dismiss throws; onResume checks it.
     */
    private var error: Boolean = false
    /**
     * Makes onStart apply the window flag and the timer only on the first start, not after each
     * return from the background.
     */
    private var start: Boolean = false

    interface ChangePage {
        fun changePage()
    }

    /**
     * Zero or negative values schedule nothing, so the default of -1 means no timer. For example,
     * 3000 dismisses the loader about three seconds after its first onStart. Any exception inside
     * the delayed block is printed, not rethrown.
     */
    private fun setTime(i: Int) {
        if (i > 0) {
            Handler().postDelayed({
                try {
                    if (pause) {
                        dismissAllowingStateLoss()
                    } else {
                        dismiss()
                    }
                    val frag = parentFragment
                    if (frag is ChangePage) {
                        frag.changePage()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, i.toLong())
        }
    }

    override fun onPause() {
        super.onPause()
        pause = true
    }

    override fun onResume() {
        super.onResume()
        pause = false
        if (error) {
            dismiss()
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            // Committed at once, so the tag lookups in showLoader and hideLoader find it.
            if (pause || manager.isStateSaved)
                ft.commitNowAllowingStateLoss()
            else
                ft.commitNow()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onStart() {
        super.onStart()

        /* This prevent the dialog from going full screen */
        if (!start) {
            dialog!!.window!!.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            start = true
            var i = -1
            if (this.arguments != null)
                // The key is the value of the timeLoad string resource, so callers must store the
                // delay under that same text; a missing key yields -1.
                i = this.arguments!!.getInt(this.getString(R.string.timeLoad), -1)
            this.setTime(i)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A transparent background lets only the progress layout show over the host screen.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        return inflater.inflate(R.layout.progress, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rotateLogo()
    }

    private fun rotateLogo() {
    }

    companion object {

        fun showLoader(manager: Fragment) {
            try {
                // The tag lookup keeps one loader per parent fragment; a second call while one is
                // attached returns at once.
                val fragment = manager.childFragmentManager.findFragmentByTag("loader") as LoaderDialog?
                if (fragment != null)
                    return
                val loaderDialog = LoaderDialog()
                // Back presses and outside taps cannot remove it; only hideLoader or the timer
                // can.
                loaderDialog.isCancelable = false
                loaderDialog.show(manager.childFragmentManager, "loader")
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        fun hideLoader(manager: Fragment) {
            var fragment: LoaderDialog? = null
            try {
                fragment = manager.childFragmentManager.findFragmentByTag("loader") as LoaderDialog?
                if (fragment != null) {
                    if (fragment.pause) {
                        fragment.dismissAllowingStateLoss()
                    } else {
                        fragment.dismiss()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Dismissed later in onResume
                if (fragment != null) {
                    fragment.error = true
                }

            }

        }
    }
}
