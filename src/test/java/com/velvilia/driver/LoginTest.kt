/*
 * Drives the login flow through MainActivity under Robolectric, from the splash screen's login
 * button to the code screen, against the test backend. Each step is a real click followed by
 * draining the main looper, so the assertions see the UI only after the posted work has run.
 * openLogin and openOtp build on each other: every test starts from a fresh launch, and the
 * phone-hint picker is answered as cancelled. The backend's request log and its issued codes are
 * the evidence for what the app sent.
 */
package com.velvilia.driver

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.Navigation
import com.velvilia.driver.data.db.database.CaravanDatabase
import com.velvilia.driver.data.db.entity.otp.VerifyOtpData
import com.velvilia.driver.data.preference.SharedPreferenceHelper
import com.velvilia.driver.ui.activity.MainActivity
import com.velvilia.driver.utils.CONSTANT
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Jobs 3, 4 and 14: request a code, verify it (with the Firebase token), and the phone rules. */
class LoginTest : AppTest() {
    private lateinit var activity: MainActivity

    /**
     * Fails at once with a null-pointer error when the id is not in the current screen, instead of
     * letting a later step fail less clearly.
     */
    private fun <T : View> view(id: Int): T = activity.findViewById<T>(id)!!
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun tap(id: Int) {
        view<View>(id).performClick()
        // Drains the main looper so click handlers and anything they post have run before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun type(phone: String) {
        // Taps the clear button first, so each call replaces the number instead of appending to
        // what the last call left.
        tap(R.id.login_cross_btn)
        view<EditText>(R.id.login_phone_et).setText(phone)
    }
    /**
     * Counts only code requests in the backend's log. The rules test uses this to prove that a
     * rejected number never reached the server.
     */
    private fun otpRequests() = backend.requests.count { it == "POST /driver/get-otp" }

    /** From launch through the splash screen's login part to the login screen. */
    private fun openLogin() {
        activity = launch()
        // Lets the splash screen's timed steps run before polling for the login part. That part
        // counts as shown once its translationY is back to 0.
        idleFor(4500)
        idleUntil { idleFor(100); view<View>(R.id.linear_layout).translationY == 0f }
        tap(R.id.splash_login_btn)
        // Google Play services' part: the driver closes the phone-number hint picker without a choice.
        val picker = shadowOf(activity).lastIntentSenderRequest
        // Answering the picker as cancelled leaves the phone field empty and focused for typing.
        shadowOf(activity).callOnActivityResult(picker.requestCode, Activity.RESULT_CANCELED, null)
    }

    private fun openOtp() {
        openLogin()
        type("501234567")
        tap(R.id.login_next_btn)
        idleUntil { activity.destination() == R.id.otpFragment }
    }

    /** Empties the four code boxes, then fills them in order; the fourth submits. */
    private fun enterCode(code: String) {
        val boxes = listOf(R.id.one, R.id.two, R.id.three, R.id.four).map { view<EditText>(it) }
        boxes.forEach { it.setText("") }
        // zip stops at the shorter list, so a code shorter than four digits fills only the leading
        // boxes and never triggers the submit on the fourth.
        boxes.zip(code.toList()).forEach { (box, digit) -> box.setText(digit.toString()) }
    }

    private fun storedUser(): VerifyOtpData? =
        inBackground { CaravanDatabase.getInstance(activity).userDAO().getSingleUserData(1) }

    @Test
    fun requestsACode() {
        openLogin()
        assertTrue(view<EditText>(R.id.login_phone_et).isFocused)
        assertTrue(shadowOf(activity.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
        type("551234567")
        // The field formats as it is typed: 551234567 shows as "55 123 4567".
        assertEquals("55 123 4567", text(R.id.login_phone_et))
        tap(R.id.login_next_btn)
        idleUntil { view<View>(R.id.login_error_txt).isShown }
        assertEquals("Driver not found", text(R.id.login_error_txt))
        type("501234567")
        tap(R.id.login_next_btn)
        idleUntil { activity.destination() == R.id.otpFragment }
        // The code screen receives the formatted number and the country code 971 as navigation
        // arguments, and shows them joined as "+971 50 123 4567".
        val args = Navigation.findNavController(activity, R.id.nav_host_fragment).currentBackStackEntry!!.arguments!!
        assertEquals("50 123 4567", args.getString("phone"))
        assertEquals(971, args.getInt("code"))
        assertEquals("+971 50 123 4567", text(R.id.otp_number))
    }

    @Test
    fun verifiesTheCode() {
        openOtp()
        // The resend button starts its countdown as soon as the code screen opens.
        assertEquals("Resend Code 00 : 59", text(R.id.btn_otp_resend))
        enterCode("0000")
        idleUntil { view<View>(R.id.tv_otp_error).isShown }
        assertEquals("Invalid OTP", text(R.id.tv_otp_error))
        val error = activity.getDrawable(R.drawable.edittext_error)!!.constantState
        // Compares constant states because each getDrawable call returns a new instance. All four
        // boxes must switch to the error background.
        assertTrue(listOf(R.id.one, R.id.two, R.id.three, R.id.four).all { view<View>(it).background.constantState == error })
        enterCode(backend.otpFor(971, 501234567)!!)
        // Waits for both conditions, because the navigation and the database write of the verified
        // user finish independently.
        idleUntil { activity.destination() == R.id.vehicleOptions && storedUser() != null }
        val token = SharedPreferenceHelper.getPref(CONSTANT.AUTH_TOKEN, "")
        assertTrue(backend.isTokenValid(token))
        val user = storedUser()!!
        // The token saved in preferences is the same one stored with the user, and the backend
        // still accepts it.
        assertEquals(token, user.accessToken)
        assertEquals("Omar Haddad", user.user!!.name)
    }

    @Test
    fun resendAfterTheCountdownRequestsANewCode() {
        openOtp()
        // Advances past the whole countdown, after which the button reads plain "Resend Code" and
        // can be tapped.
        idleFor(60_000)
        assertEquals("Resend Code", text(R.id.btn_otp_resend))
        tap(R.id.btn_otp_resend)
        // Only a second code request in the backend's log shows that the resend reached the
        // server; the countdown restart is checked a second later.
        idleUntil { otpRequests() == 2 }
        idleFor(1000)
        assertEquals("Resend Code 00 : 59", text(R.id.btn_otp_resend))
    }

    @Test
    fun sendsTheFirebaseToken() {
        // Firebase's part: the instance-id token it hands to MainActivity.getFireBaseToken, stored as the app stores it.
        SharedPreferenceHelper.putPref(CONSTANT.FBTOKEN, "fcm-token-1")
        openOtp()
        enterCode(backend.otpFor(971, 501234567)!!)
        idleUntil { backend.deviceTokenOf(501234567) != null }
        assertEquals("fcm-token-1", backend.deviceTokenOf(501234567))
    }

    @Test
    fun acceptsOnly05Or5NumbersOf11Or12Characters() {
        openLogin()
        type("12345")
        // "12345" is too short: it is formatted but sends nothing and shows no error.
        // "501234567890" is too long and is treated the same way.
        assertEquals("12 345", text(R.id.login_phone_et))
        tap(R.id.login_next_btn)
        type("501234567890")
        tap(R.id.login_next_btn)
        assertEquals(0, otpRequests())
        assertFalse(view<View>(R.id.login_error_txt).isShown)
        type("4512345678")
        tap(R.id.login_next_btn)
        // Ten digits starting with 4 give a format error without any request.
        assertEquals("Invalid number format", text(R.id.login_error_txt))
        assertEquals(0, otpRequests())
        type("5598765430")
        tap(R.id.login_next_btn)
        idleUntil { text(R.id.login_error_txt) == "Driver not found" }
        type("0559876543")
        // With a leading 0 the grouping changes to "05 598 76543". The code is issued for
        // 559876543, so the app drops the 0 before sending.
        assertEquals("05 598 76543", text(R.id.login_phone_et))
        tap(R.id.login_next_btn)
        idleUntil { activity.destination() == R.id.otpFragment }
        assertEquals(2, otpRequests())
        assertNotNull(backend.otpFor(971, 559876543))
    }
}
