/*
 * Shows a four-box one-time-code screen for a phone number passed in the fragment arguments,
 * submits the code once every box holds a character, and navigates on success. onViewCreated reads
 * the arguments, then opens the keyboard, fills the label, attaches listeners and starts a
 * 60-second resend countdown, in that order. A view model feeds two observed streams: verified
 * data, which selects one of two destinations, and error text, which paints all boxes with the
 * error background and sets the error flag. The next edit in any box clears that flag and restores
 * normal styling. Focus moves between boxes through a text watcher on each box, plus key
 * listeners, or input filters when the device runs KitKat exactly.
 */
package com.velvilia.driver.ui.fragment

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import com.velvilia.driver.R
import com.velvilia.driver.data.db.entity.otp.VerifyOtpData
import com.velvilia.driver.data.preference.SharedPreferenceHelper
import com.velvilia.driver.databinding.FragmentOtpBinding
import com.velvilia.driver.network.model.request.login.LoginRequest
import com.velvilia.driver.network.model.request.otp.OtpRequest
import com.velvilia.driver.repo.DriverRepository
import com.velvilia.driver.ui.activity.MainActivity
import com.velvilia.driver.utils.CONSTANT
import com.velvilia.driver.viewmodel.OtpViewModel
import com.crashlytics.android.Crashlytics
import java.util.concurrent.TimeUnit

class OtpFragment : Fragment() {

    /**
     * Passed to MainActivity.logScreen as the screen name.
     */
    private val TAG = OtpFragment::class.java.simpleName
    /**
     * Filled from the arguments in onViewCreated and sent with both the verify and the resend
     * requests.
     */
    private var phoneCode: Int = 0
    private var phone: Long = 0
    /**
     * Set by invalidPin and cleared by changeError on the next text change in any box.
     */
    private var error: Boolean = false
    /**
     * Null until onCreateView; every method dereferences it with !!, so they may run only after
     * the view has been inflated.
     */
    private var fragmentOtpBinding: FragmentOtpBinding? = null
    private var otpViewModel: OtpViewModel? = null
    /**
     * Held so startCounter can cancel a running countdown before it creates a new one.
     */
    private var counter: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as MainActivity).logScreen(TAG)
        // Observers are registered here with the fragment as lifecycle owner, so they follow the
        // fragment's lifecycle rather than its view's.
        setUpViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        fragmentOtpBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_otp, container, false)
        return fragmentOtpBinding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both "code" and "phone" must be present; missing arguments throw on the !! dereference.
        phoneCode = arguments!!.getInt("code")
        // All spaces are removed before parsing, so "98765 43210" becomes 9876543210; any other
        // non-digit character throws NumberFormatException.
        phone = arguments!!.getString("phone")!!.replace(" ".toRegex(), "").toLong()

        openKeyboard()
        setData()
        setListener()
        startCounter()
        (activity as MainActivity).getFireBaseToken()
    }

    private fun setData() {
        // Uses the raw argument with its spaces, so code 91 and "98765 43210" show as "+91 98765
        // 43210".
        fragmentOtpBinding!!.otpNumber.text = "+" + phoneCode + " " + arguments!!.getString("phone")
    }

    private fun setUpViewModel() {
        otpViewModel = ViewModelProviders.of(this).get(OtpViewModel::class.java)
        // Each verified response is handed to onOtpSuccess, which navigates only when it carries
        // an access token.
        otpViewModel!!.data.observe(this, Observer { response ->
            onOtpSuccess(response)
        })

        // Error text is shown through invalidPin.
        otpViewModel!!.apiNetworkError.observe(this, Observer { response ->
            onOtpFailure(response)
        })

    }

    private fun setListener() {
        textWatcherListener()
        fieldKeyListener()
        backListener()
        editNumberListener()
    }

    fun startCounter() {
        // 60-second countdown with one tick per second. It replaces a countdown still running
        // from an earlier view of this screen.
        counter?.cancel()
        counter = object : CountDownTimer(60 * 1000, 1000) {

            // The click listener is removed on every tick, so taps on the resend button do nothing
            // while the countdown runs.
            override fun onTick(millisUntilFinished: Long) {
                fragmentOtpBinding!!.btnOtpResend.setOnClickListener(null)
                // Seconds left minus the whole minutes gives the remainder within the minute:
                // 45,300 ms gives 45 - 0 = 45, shown as "Resend Code 00 : 45". The minutes part is
                // fixed text because the countdown never exceeds 60 seconds.
                fragmentOtpBinding!!.btnOtpResend.text = "Resend Code 00 : " + String.format("%02d",
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                            - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(
                            millisUntilFinished
                        )
                    ))
                // Only the text color changes here; isEnabled is not cleared, and enableResendCode
                // sets it back to true.
                disableResendCode()
            }

            override fun onFinish() {
                fragmentOtpBinding!!.btnOtpResend.text = "Resend Code"
                // A tap asks for a new code and restarts the countdown.
                fragmentOtpBinding!!.btnOtpResend.setOnClickListener {
                    // The request carries the same phone and country code as verification.
                    otpViewModel!!.resendOtp(LoginRequest(phone, "YOUR_API_KEY", 2, phoneCode))
                    startCounter()
                }
                enableResendCode()
            }
        }.start()
    }


    fun disableResendCode() {
        // requireContext throws IllegalStateException when the fragment is detached; the empty
        // catch lets a late tick pass without changing the color.
        try {
            fragmentOtpBinding!!.btnOtpResend.setTextColor(requireContext().resources.getColor(R.color.resend_color_text))
        } catch (e: Exception) {

        }

    }

    fun enableResendCode() {
        try {
            // Like disableResendCode, any exception, including a missing context, is ignored and
            // the button keeps its previous state.
            fragmentOtpBinding!!.btnOtpResend.isEnabled = true
            fragmentOtpBinding!!.btnOtpResend.setTextColor(requireContext().resources.getColor(R.color.colorAccent))
        } catch (e: Exception) {

        }
    }

    private fun backListener() {
        // The back button and the edit-number link both pop to the previous destination in the
        // navigation graph.
        fragmentOtpBinding!!.optBackBtn.setOnClickListener { input ->
            Navigation.findNavController(input).navigateUp()
        }
    }

    private fun editNumberListener() {
        fragmentOtpBinding!!.otpEditNumber.setOnClickListener { input ->
            Navigation.findNavController(input).navigateUp()
        }
    }

    private fun callOtp() {

        // The same four-box check as checkFilled, repeated so callOtp submits nothing while any
        // box is empty.
        if (fragmentOtpBinding!!.one.text.toString().length > 0
            && fragmentOtpBinding!!.two.text.toString().length > 0
            && fragmentOtpBinding!!.three.text.toString().length > 0
            && fragmentOtpBinding!!.four.text.toString().length > 0) {

            // The request carries the phone, the stored token under CONSTANT.FBTOKEN (with a fixed
            // default when none is stored), the platform "android", the joined pin and the country
            // code.
            otpViewModel!!.verifyOtp(this,
                OtpRequest(
                    phone, SharedPreferenceHelper.getPref(CONSTANT.FBTOKEN,"Caravan123"), "android", readPin(), phoneCode
                )
            )

        }

    }

    private fun onOtpFailure(response: String){

        invalidPin(response)

    }

    private fun onOtpSuccess(response: VerifyOtpData) {

        // A response without an access token leaves the user on this screen.
        if(response.accessToken != null){
            // isTripStarted must be non-null whenever a token is present, or the !! throws.
            if(response.isTripStarted!!){
                // The repository instance is reset on both branches before leaving the screen.
                DriverRepository.resetInstance()
                Navigation.findNavController(view!!).navigate(R.id.action_otpFragment_to_tripFragment)
            }else{
                DriverRepository.resetInstance()
                Navigation.findNavController(view!!).navigate(R.id.action_otpFragment_to_vehicleOptions)
            }
        }
    }

    private fun invalidPin(errorMessage: String) {
        // The resend button is made visible alongside the error text.
        fragmentOtpBinding!!.btnOtpResend.visibility = View.VISIBLE
        fragmentOtpBinding!!.tvOtpError.visibility = View.VISIBLE
        // While true, the next edit in any box runs changeError first.
        error = true
        fragmentOtpBinding!!.tvOtpError.text = errorMessage
        // All four boxes get the error background, whichever digit was wrong.
        setEditFieldBackground(fragmentOtpBinding!!.one, R.drawable.edittext_error)
        setEditFieldBackground(fragmentOtpBinding!!.two, R.drawable.edittext_error)
        setEditFieldBackground(fragmentOtpBinding!!.three, R.drawable.edittext_error)
        setEditFieldBackground(fragmentOtpBinding!!.four, R.drawable.edittext_error)

    }

    private fun setEditFieldBackground(editField : EditText , drawable: Int){

        // Uses requireContext, so it throws if called after the fragment detaches.
        editField.background = requireContext().resources.getDrawable(drawable)

    }

    private fun readPin(): String {
        // Joins the boxes in order one to four; boxes holding 1, 2, 3 and 4 give "1234".
        return fragmentOtpBinding!!.one.text.toString() + fragmentOtpBinding!!.two.text.toString() + fragmentOtpBinding!!.three.text.toString() + fragmentOtpBinding!!.four.text.toString()
    }

    private fun textWatcherListener() {
        fragmentOtpBinding!!.one.addTextChangedListener(GenericTextWatcher(fragmentOtpBinding!!.one))
        fragmentOtpBinding!!.two.addTextChangedListener(GenericTextWatcher(fragmentOtpBinding!!.two))
        fragmentOtpBinding!!.three.addTextChangedListener(GenericTextWatcher(fragmentOtpBinding!!.three))
        fragmentOtpBinding!!.four.addTextChangedListener(GenericTextWatcher(fragmentOtpBinding!!.four))

    }

    /**
     * Inner class so it can read the error flag and the binding of the enclosing fragment.
     */
    inner class GenericTextWatcher(private val view: View) : TextWatcher {

        override fun afterTextChanged(editable: Editable) {

            // Any change, including a deletion, clears error styling before focus is moved.
            if (error) {
                changeError()
            }

            val text = editable.toString()
            when (view.id) {

                // A box that now holds exactly one character enables and focuses the next one; box
                // four has no branch, so filling it leaves focus in place.
                R.id.one -> if (text.length == 1) {
                    fragmentOtpBinding!!.two.isEnabled = true
                    fragmentOtpBinding!!.two.requestFocus()
                }

                R.id.two -> if (text.length == 1) {
                    fragmentOtpBinding!!.three.isEnabled = true
                    fragmentOtpBinding!!.three.requestFocus()
                }

                R.id.three -> if (text.length == 1) {
                    fragmentOtpBinding!!.four.isEnabled = true
                    fragmentOtpBinding!!.four.requestFocus()
                }

            }

            // Every change that leaves all four boxes filled calls callOtp, so replacing a digit
            // in a full set submits again.
            if(checkFilled()){
                callOtp()
            }else{
                fragmentOtpBinding!!.btnOtpResend.visibility = View.VISIBLE

                if (!fragmentOtpBinding!!.btnOtpResend.text.toString().equals("Resend code 00 : 00", ignoreCase = true)) {
                    fragmentOtpBinding!!.btnOtpResend.visibility = View.VISIBLE
                }

            }
        }

        override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

        }

        override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

        }

    }

    /**
     * Resets the detail message's text and color, hides the error text and gives the boxes their
     * normal background.
     */
    private fun changeError() {
        error = false
        fragmentOtpBinding!!.otpDetailMsg.setTextColor(requireContext().resources.getColor(R.color.colorPrimaryDark))
        fragmentOtpBinding!!.tvOtpError.visibility = View.GONE
        fragmentOtpBinding!!.otpDetailMsg.text = getString(R.string.otp_subheading)
        setEditFieldBackground(fragmentOtpBinding!!.one, R.drawable.edittext_drawable)
        setEditFieldBackground(fragmentOtpBinding!!.two, R.drawable.edittext_drawable)
        setEditFieldBackground(fragmentOtpBinding!!.one, R.drawable.edittext_drawable)
        setEditFieldBackground(fragmentOtpBinding!!.three, R.drawable.edittext_drawable)
        setEditFieldBackground(fragmentOtpBinding!!.four, R.drawable.edittext_drawable)

    }

    private fun checkFilled(): Boolean {
        // Only checks that each box is non-empty; the length filters on the KitKat path limit
        // boxes two to four to one character each.
        return fragmentOtpBinding!!.one.text.toString().length > 0 && fragmentOtpBinding!!.two.text.toString().length > 0 && fragmentOtpBinding!!.three.text.toString().length > 0 && fragmentOtpBinding!!.four.text.toString().length > 0
    }

    private fun fieldKeyListener() {

        // Input filters are used only when the API level is exactly KitKat; every other version
        // uses key listeners.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            filterListener()

        } else {
            onKeyListener()

        }
    }

    private fun onKeyListener() {
        // Runs on key down, before the typed character reaches the box, so length() reflects the
        // content before this key. Returning false lets the default handling still apply the key.
        fragmentOtpBinding!!.four.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN)
                return@setOnKeyListener false
            // DEL on box four clears its character if it has one; on an empty box four it moves
            // focus to three and disables four.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (fragmentOtpBinding!!.four.length() == 1) {
                    fragmentOtpBinding!!.four.setText("")
                } else {
                    fragmentOtpBinding!!.three.isEnabled = true
                    fragmentOtpBinding!!.three.requestFocus()
                    fragmentOtpBinding!!.four.setText("")
                    fragmentOtpBinding!!.four.isEnabled = false

                }

            }


            return@setOnKeyListener false
        }

        fragmentOtpBinding!!.three.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN)
                return@setOnKeyListener false
            // Any key except DEL moves focus to four, and enables four first only if three already
            // held a character before this key.
            if (keyCode != KeyEvent.KEYCODE_DEL) {
                if (fragmentOtpBinding!!.three.length() == 1) {
                    fragmentOtpBinding!!.four.isEnabled = true
                }
                fragmentOtpBinding!!.four.requestFocus()
            } else {
                // DEL follows the same pattern as box four: clear the box if it holds a character,
                // otherwise step back to two and disable three.
                if (fragmentOtpBinding!!.three.length() == 1) {
                    fragmentOtpBinding!!.three.setText("")
                } else {
                    fragmentOtpBinding!!.two.isEnabled = true
                    fragmentOtpBinding!!.two.requestFocus()
                    fragmentOtpBinding!!.three.setText("")
                    fragmentOtpBinding!!.three.isEnabled = false
                }
            }

            return@setOnKeyListener false
        }

        fragmentOtpBinding!!.two.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN)
                return@setOnKeyListener false
            if (keyCode != KeyEvent.KEYCODE_DEL) {
                if (fragmentOtpBinding!!.two.length() == 1) {
                    fragmentOtpBinding!!.three.isEnabled = true
                }
                fragmentOtpBinding!!.three.requestFocus()
            } else {

                if (fragmentOtpBinding!!.two.length() == 1) {
                    fragmentOtpBinding!!.two.setText("")
                } else {
                    fragmentOtpBinding!!.one.isEnabled = true
                    fragmentOtpBinding!!.one.requestFocus()
                    fragmentOtpBinding!!.two.setText("")
                    fragmentOtpBinding!!.two.isEnabled = false
                }
            }
            return@setOnKeyListener false
        }

        // Box one handles only forward movement, since there is no box before it to step back to.
        fragmentOtpBinding!!.one.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN)
                return@setOnKeyListener false
            if (keyCode != KeyEvent.KEYCODE_DEL) {
                if (fragmentOtpBinding!!.one.length() == 1) {
                    fragmentOtpBinding!!.two.isEnabled = true
                }
                fragmentOtpBinding!!.two.requestFocus()

            }
            return@setOnKeyListener false
        }

    }


    private fun filterListener() {
        // Filters run before an edit is applied and always return the source unchanged, so they
        // only move focus. Deleting the single character gives end 0, dstart 0, dend 1; dend == 1
        // keeps focus on four. Edits that meet neither condition send focus back to three and
        // disable four.
        val fourFilter = InputFilter { source, start, end, dest, dstart, dend ->
            if ((end != 0 && dstart >= dend) || dend == 1) {
                return@InputFilter source
            } else {
                fragmentOtpBinding!!.three.isEnabled = true
                fragmentOtpBinding!!.three.requestFocus()
                fragmentOtpBinding!!.four.isEnabled = false
                return@InputFilter source
            }
        }
        // LengthFilter(1) caps box four at one character.
        fragmentOtpBinding!!.four.filters = arrayOf<InputFilter>(fourFilter, InputFilter.LengthFilter(1))

        val threeFilter = InputFilter { source, start, end, dest, dstart, dend ->
            if (end == 0 || dstart < dend) {
                if (fragmentOtpBinding!!.three.length() != 1) {
                    fragmentOtpBinding!!.two.isEnabled = true
                    fragmentOtpBinding!!.two.requestFocus()

                    fragmentOtpBinding!!.three.isEnabled = false
                }

            }
            return@InputFilter source
        }

        fragmentOtpBinding!!.three.filters = arrayOf<InputFilter>(threeFilter, InputFilter.LengthFilter(1))

        val twoFilter = InputFilter { source, start, end, dest, dstart, dend ->
            if (fragmentOtpBinding!!.two.length() != 1) {
                fragmentOtpBinding!!.one.isEnabled = true
                fragmentOtpBinding!!.one.requestFocus()
                fragmentOtpBinding!!.two.isEnabled = false
            }
            return@InputFilter source
        }

        fragmentOtpBinding!!.two.filters = arrayOf<InputFilter>(twoFilter, InputFilter.LengthFilter(1))

        // Box one keeps the same forward-only key listener as on the other path.
        fragmentOtpBinding!!.one.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN)
                return@setOnKeyListener false
            if (keyCode != KeyEvent.KEYCODE_DEL) {
                if (fragmentOtpBinding!!.one.length() == 1) {
                    fragmentOtpBinding!!.two.isEnabled = true
                }
                fragmentOtpBinding!!.two.requestFocus()

            }

            return@setOnKeyListener false
        }
    }

    private fun openKeyboard() {
        try {
            // Focus goes to box one first so the soft keyboard opens on it.
            fragmentOtpBinding!!.one.requestFocus()
            fragmentOtpBinding!!.one.isFocusableInTouchMode = true

            val imm =
                activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(fragmentOtpBinding!!.one, InputMethodManager.SHOW_IMPLICIT)
        } catch (e: Exception) {
            Crashlytics.logException(e)

        }

    }

    override fun onDestroy() {
        // The binding is not cleared when the view is destroyed, so it still refers to the last
        // inflated view here.
        fragmentOtpBinding!!.one.isFocusable = false
        fragmentOtpBinding!!.one.isFocusableInTouchMode = false
        super.onDestroy()
    }

}
