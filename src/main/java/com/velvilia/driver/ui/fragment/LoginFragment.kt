/*
 * Runs a phone-number login screen. On creation it registers view-model observers, launches the
 * Google Play services phone-number hint picker, and stores false under the trip-start preference.
 * A picked or typed number lands in the phone field, where a text watcher inserts spaces and
 * toggles the clear and next buttons. The next button turns the field into a numeric phone plus a
 * country code and passes them to the view model's login. The view model's data then either
 * navigates to the OTP screen or, through its error stream, shows a message under the field.
 */
package com.velvilia.driver.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation

import com.velvilia.driver.R
import com.velvilia.driver.data.preference.SharedPreferenceHelper
import com.velvilia.driver.databinding.FragmentLoginBinding
import com.velvilia.driver.network.model.request.login.LoginRequest
import com.velvilia.driver.network.model.response.login.LoginResponse
import com.velvilia.driver.ui.activity.MainActivity
import com.velvilia.driver.utils.CONSTANT
import com.velvilia.driver.viewmodel.LoginViewModel
import com.crashlytics.android.Crashlytics
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient


/**
 * Acts as the GoogleApiClient's connection and failure listener. Those three callbacks are empty,
 * so connection state never changes what the screen shows.
 */
class LoginFragment : Fragment(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private val TAG = LoginFragment::class.java.simpleName

    private lateinit var fragmentLoginBinding: FragmentLoginBinding
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var mGoogleApiClient: GoogleApiClient


    companion object {
        /**
         * Request code that onActivityResult matches to recognise the hint picker's result.
         */
        private var RESOLVE_HINT: Int = 1011
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as MainActivity).logScreen(TAG)

        // Observers are registered here in onCreate, but their callbacks read
        // fragmentLoginBinding, which onCreateView assigns later. Data must therefore arrive only
        // after the view exists, or the lateinit access throws.
        setUpViewModel()
        requestHint()
        SharedPreferenceHelper.putPref(CONSTANT.TRIP_START, false)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        fragmentLoginBinding =
            DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_login, container, false
            )
        return fragmentLoginBinding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setData()
        setListener()
    }

    private fun openKeyboard() {
        try {
            fragmentLoginBinding.loginPhoneEt.requestFocus()
            fragmentLoginBinding.loginPhoneEt.isFocusableInTouchMode = true
            val imgr = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imgr.showSoftInput(fragmentLoginBinding.loginPhoneEt, InputMethodManager.SHOW_IMPLICIT)
        } catch (e: Exception) {
            Crashlytics.logException(e)
        }
    }

    private fun setUpViewModel() {
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)

        loginViewModel.data.observe(this, Observer<LoginResponse?> {
            // The country-code text loses its first character before parsing, so "+44" becomes 44.
            onLoginSuccess(
                it,
                fragmentLoginBinding.loginPhoneEt.text.toString(),
                fragmentLoginBinding.loginCountrycodeTxt.text.toString().substring(1).toInt()
            )
        })

        loginViewModel.getApiNetworkError().observe(this, Observer<String?> { response ->
            onLoginFailure(response)
        })

    }

    private fun requestHint() {
        // enableAutoManage ties the client to the hosting activity. onDestroy undoes this with
        // stopAutoManage before it disconnects.
        mGoogleApiClient = GoogleApiClient.Builder(activity!!)
            .addConnectionCallbacks(this)
            .enableAutoManage(activity!!, this)
            .addApi(Auth.CREDENTIALS_API)
            .build()
        mGoogleApiClient.connect()

        val hintRequest = HintRequest.Builder()
            .setHintPickerConfig(
                CredentialPickerConfig.Builder()
                    .setShowCancelButton(true)
                    .build()
            )
            .setPhoneNumberIdentifierSupported(true)
            .build()

        // The picker's answer comes back through onActivityResult under RESOLVE_HINT.
        val intent = Auth.CredentialsApi.getHintPickerIntent(
            mGoogleApiClient, hintRequest
        )

        try {
            startIntentSenderForResult(
                intent.intentSender,
                RESOLVE_HINT,
                null,
                0,
                0,
                0,
                Bundle()
            )
        } catch (e: IntentSender.SendIntentException) {
            // A failed launch is only logged. The field stays empty and the keyboard is not opened
            // here.
            Log.e("Login", "Could not start hint picker Intent", e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mGoogleApiClient.stopAutoManage(activity!!)
        mGoogleApiClient.disconnect()
    }

    override fun onConnected(bundle: Bundle?) {
    }

    override fun onConnectionSuspended(cause: Int) {
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any outcome other than an OK hint result, including a cancelled picker or another
        // request code, focuses the phone field and asks for the soft keyboard.
        if (requestCode == RESOLVE_HINT) {
            if (resultCode == Activity.RESULT_OK) {
                val credential = data!!.getParcelableExtra<Credential>("com.google.android.gms.credentials.Credential")
                val phoneNumber = credential!!.id
                Log.e(TAG, "onActivityResult: " + phoneNumber)
                // Drops the first four characters of the credential id, so "+1234567890123" fills
                // the field with "4567890123". setText then runs the text watcher, which inserts
                // the spaces.
                fragmentLoginBinding.loginPhoneEt.setText(phoneNumber.substring(4))
            } else {
                openKeyboard()
            }
        } else {
            openKeyboard()
        }
    }


    private fun setData() {
    }


    private fun setListener() {
        loginButtonListener()

        // Touching the field clears any error and restores the accent underline. Returning false
        // lets normal touch handling, such as focus and cursor placement, continue.
        fragmentLoginBinding.loginPhoneEt.setOnTouchListener(View.OnTouchListener { v, event ->
            fragmentLoginBinding.loginErrorTxt.visibility = View.GONE
            fragmentLoginBinding.otpLine.setBackgroundResource(R.color.colorAccent)
            return@OnTouchListener false
        })
        driverPhoneNumberTextWatcher()
    }

    private fun loginButtonListener() {
        fragmentLoginBinding.loginCrossBtn.setOnClickListener(
            View.OnClickListener {
                fragmentLoginBinding.loginPhoneEt.setText("")
            }
        )

        fragmentLoginBinding.loginNextBtn.setOnClickListener {
            var phone = fragmentLoginBinding.loginPhoneEt.text.toString()

            // Lengths 11 and 12 include the spaces the watcher inserts: nine digits "501234567"
            // show as "50 123 4567" (11 characters), and ten digits "0501234567" as "05 012 34567"
            // (12). Any other length does nothing on click.
            if (phone.length == 12 || phone.length == 11) {
                var prefix = phone.substring(0, 2)
                if (prefix.equals("05", true)) {
                    // Only the leading zero is removed. "05 012 34567" becomes "5 012 34567", and
                    // stripping spaces gives 501234567 for the request.
                    var updatePhone = phone.replaceFirst("0", "")
                    Log.e(TAG, "loginButtonListener: valid number 05 " + updatePhone)
                    loginViewModel.login(
                        this,
                        LoginRequest(
                            updatePhone.replace(" ", "").toLong(),
                            "YOUR_API_KEY",
                            2,
                            fragmentLoginBinding.loginCountrycodeTxt.text.toString().substring(1).toInt()

                        )
                    )
                } else if (prefix[0] == '5') {
                    // Numbers already starting with 5 are sent as typed, minus spaces.
                    Log.e(TAG, "loginButtonListener: valid number 5")
                    loginViewModel.login(
                        this,
                        LoginRequest(
                            fragmentLoginBinding.loginPhoneEt.text.toString().replace(" ", "").toLong(),
                            "YOUR_API_KEY",
                            2,
                            fragmentLoginBinding.loginCountrycodeTxt.text.toString().substring(1).toInt()
                        )
                    )
                } else {
                    Log.e(TAG, "loginButtonListener: inValid number 5")
                    // Any other first digits show the message inline, using the same styling as a
                    // server error.
                    showError("Invalid number format")
                }
            }
        }

        fragmentLoginBinding.loginBackBtn.setOnClickListener {
            Navigation.findNavController(it).navigateUp()
        }
    }


    private fun onLoginFailure(response: String?) {
        showError(response)
    }

    private fun showError(response: String?) {
        fragmentLoginBinding.loginErrorTxt.visibility = View.VISIBLE
        fragmentLoginBinding.otpLine.setBackgroundResource(R.color.error_color)
        fragmentLoginBinding.loginErrorTxt.text = response
    }

    /**
     * The phone passed here is the field's displayed text, so spaces remain and the leading 0 is
     * not stripped. Nothing happens if the response is null or the view is gone.
     */
    private fun onLoginSuccess(response: LoginResponse?, phone: String, phonecode: Int) {

        if (response != null && view != null) {
            val bundle = Bundle()
            bundle.putString("phone", phone)
            bundle.putInt("code", phonecode)

            // The OTP destination receives the number under "phone" and the numeric country code
            // under "code".
            Navigation.findNavController(view!!).navigate(R.id.action_loginFragment_to_otpFragment, bundle)

        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    private fun driverPhoneNumberTextWatcher() {

        // Formats the entered digits as "XX XXX XXXX..." while typing
        fragmentLoginBinding.loginPhoneEt.addTextChangedListener(object : TextWatcher {

            // When true, the next afterTextChanged is the echo of this watcher's own setText. That
            // pass only clears the flag, which stops the reformat from looping.
            var editedFlag = false
            var backspacingFlag = false
            // The cursor's distance from the end of the text, taken before the edit. After
            // reformatting, the cursor is placed the same distance from the new end.
            var cursorComplement: Int = 0

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                cursorComplement = s.length - (fragmentLoginBinding.loginPhoneEt.selectionStart)
                // More characters removed than added means a deletion. Formatting is skipped then
                // so the user can delete the spaces.
                backspacingFlag = count > after
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                var string: String = s.toString()
                // Formatting is rebuilt from digits alone, so any spaces already present never
                // stack up.
                var phone: String = string.replace("[^\\d]".toRegex(), "")

                if (!editedFlag) {
                    // Six or more digits split as 2, 3 and the rest: "5012345" becomes "50 123
                    // 45".
                    if (phone.length >= 6 && !backspacingFlag) {
                        editedFlag = true
                        var ans = phone.substring(0, 2) + " " + phone.substring(
                            2,
                            5
                        ) + " " + phone.substring(5)
                        // setText calls this watcher again synchronously, which is why editedFlag
                        // is set first.
                        fragmentLoginBinding.loginPhoneEt.setText(ans)
                        // With the cursor at the end, cursorComplement is 0, so the cursor goes
                        // back to the end.
                        fragmentLoginBinding.loginPhoneEt.setSelection(fragmentLoginBinding.loginPhoneEt.text.length - cursorComplement)
                    } else if (phone.length >= 2 && !backspacingFlag) {
                        editedFlag = true
                        var ans = phone.substring(0, 2) + " " + phone.substring(2)
                        fragmentLoginBinding.loginPhoneEt.setText(ans)
                        fragmentLoginBinding.loginPhoneEt.setSelection(fragmentLoginBinding.loginPhoneEt.text.length - cursorComplement)
                    }
                } else {
                    // Clears the flag on the echo pass so the next user edit is formatted again.
                    editedFlag = false
                }

                var number = fragmentLoginBinding.loginPhoneEt.text.toString()
                if (number.length > 0) {
                    fragmentLoginBinding.loginCrossBtn.visibility = View.VISIBLE
                } else if (number.length == 0) {
                    fragmentLoginBinding.loginCrossBtn.visibility = View.GONE
                }
                // This only changes the next button's look. Its click handler checks the same
                // lengths on its own and runs whatever the background shows.
                if (number.length == 12 || number.length == 11) {
                    fragmentLoginBinding.loginNextBtn.setBackgroundResource(R.drawable.btn_background)
                } else {
                    fragmentLoginBinding.loginNextBtn.setBackgroundResource(R.drawable.button_grey_bg)
                }
            }
        })
    }
}
