/*
 * Runs the splash screen: once the layout is first measured it slides the logo and bottom panel
 * into place, then after fixed delays asks SplashViewModel to initialise. Results come back
 * through three LiveData observers registered in onCreate, before any view exists. The data
 * observer either shows an update dialog or calls fetchUser. The user observer routes a signed-in
 * driver to vehicle options or the trip screen, or else reveals the login panel. The network-error
 * observer offers a retry dialog. The views that setSplashAnimation caches are later handed to
 * checkUserLogin.
 */
package com.velvilia.driver.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.velvilia.driver.R
import com.velvilia.driver.data.db.entity.otp.VerifyOtpData
import com.velvilia.driver.data.preference.SharedPreferenceHelper
import com.velvilia.driver.databinding.FragmentSplashBinding
import com.velvilia.driver.ui.activity.MainActivity
import com.velvilia.driver.ui.dialog.InitializefailedDialog
import com.velvilia.driver.ui.dialog.SupportDailogConfirmation
import com.velvilia.driver.ui.dialog.UpdateDialogVersion
import com.velvilia.driver.ui.dialog.UpdateVersionDialog
import com.velvilia.driver.utils.CONSTANT
import com.velvilia.driver.utils.Utils
import com.velvilia.driver.viewmodel.SplashViewModel

class SplashFragment : Fragment(), ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Used as the screen name passed to MainActivity.logScreen and as the Log tag.
     */
    val TAG = SplashFragment::class.java.simpleName

    private var fragmentSplashBinding: FragmentSplashBinding? = null
     /**
      * These three views are cached by setSplashAnimation on the first layout pass and stay null
      * until then; checkUserLogin receives them through userObserver.
      */
     private var imageView: View? = null
     private var loginPart: View? = null
     private var linearLayout :View? = null
     private var splashViewModel: SplashViewModel? = null
     private var navigation: NavController? = null

    /**
     * Assigned only when the support text is tapped, so it must not be read earlier; each tap
     * builds and shows a new dialog.
     */
    private lateinit var supportDialog : SupportDailogConfirmation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity!! as MainActivity).logScreen( TAG)

        // Observers are attached here with the fragment itself as lifecycle owner, so they outlive
        // any single view instance.
        setUpViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        fragmentSplashBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_splash, container, false)
        return fragmentSplashBinding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onGlobalLayout fires on every layout pass until setSplashAnimation removes this
        // listener, which it does only when it starts the animation.
        this.view!!.viewTreeObserver.addOnGlobalLayoutListener(this)
        setUpNavigation()
        setListener()
    }

    private fun setUpNavigation() {
        navigation = Navigation.findNavController(view!!)
    }

    private fun setListener() {
        loginButtonListener()
        supportButtonListener()
    }

    private fun supportButtonListener() {
        fragmentSplashBinding!!.splashSupportTxt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                supportDialog = SupportDailogConfirmation(activity!!)
                supportDialog.show()
            }
        })
    }

    private fun loginButtonListener() {
        fragmentSplashBinding!!.splashLoginBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                navigation!!.navigate(R.id.action_splashFragment_to_loginFragment2)
            }
        })
    }

    /**
     * Runs on each layout pass. It fixes the logo's height and stretches homeLogin to the device
     * height. If the panel height read at entry no longer matches, it pins that height and waits
     * for another pass. Otherwise it starts the entry animation and schedules initialisation,
     * once.
     */
    private fun setSplashAnimation() {

        val displaymetrics = activity!!.resources.displayMetrics
        val deviceHeight = displaymetrics.heightPixels

        // Animation
        val isUser = false
         imageView = fragmentSplashBinding!!.imageView
         loginPart = fragmentSplashBinding!!.loginPart
         linearLayout = fragmentSplashBinding!!.linearLayout
        val homeLogin = fragmentSplashBinding!!.homeLogin
        val linearLayoutLayoutParams = linearLayout!!.layoutParams as RelativeLayout.LayoutParams
        val linearLayoutHeight = linearLayout!!.height
        val imageViewLayoutParams = imageView!!.layoutParams
        imageViewLayoutParams.height = imageView!!.height
        imageView!!.layoutParams = imageViewLayoutParams
        val homeLoginLayoutParams = homeLogin.layoutParams
        homeLoginLayoutParams.height = deviceHeight
        homeLogin.layoutParams = homeLoginLayoutParams
        // Normal Init
        if (linearLayoutHeight != linearLayout!!.height) {
            linearLayoutLayoutParams.height = linearLayoutHeight
            linearLayout!!.layoutParams = linearLayoutLayoutParams
        } else {
            // The logo starts one screen height below its place; on a 1920 px tall screen it
            // begins 1920 px down and slides to 0.
            imageView!!.translationY = deviceHeight.toFloat()
            linearLayout!!.translationY = linearLayout!!.height.toFloat()
            // Removing the listener first keeps later layout passes from scheduling the animation
            // and onGetInit again.
            view!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
            Handler().postDelayed(
                Runnable {
                    // Movement Animations...
                    imageView!!.animate().translationY(0f).setDuration(1000).setInterpolator(
                        DecelerateInterpolator()
                    )
                        .start()
                    // The panel slides from its own height down to loginPart's height, 300 ms
                    // after the logo. With a 600 px panel and a 400 px loginPart it ends 400 px
                    // down, showing only its top 200 px.
                    linearLayout!!.animate().translationY((if (isUser) 0.toFloat() else loginPart!!.height).toFloat())
                        .setDuration(1000).setStartDelay(300).setInterpolator(DecelerateInterpolator())
                        .start()

                    Handler().postDelayed(
                        Runnable {
                            // This runs about 4 s after layout (1000 ms plus 3000 ms). Its outcome
                            // arrives through the data or apiNetworkError observers.
                            splashViewModel!!.onGetInit(this@SplashFragment)
                        }
                        , 3000
                    )
                }
                , 1000
            )
        }
    }

    /**
     * result is true when fetchUser reported a non-null user. The !! means a null result throws.
     */
    private fun checkUserLogin(
        loginPart: View?, imageView: View?, linearLayout: View?,
        result: Boolean?
    ) {

        Log.e(TAG, "setSplashAnimation: ")

        if (result!!) {
            // The preference defaults to false, so a missing TRIP_START key sends the driver to
            // vehicle options.
            if (!SharedPreferenceHelper.getPref(CONSTANT.TRIP_START, false)) {
                Navigation.findNavController(view!!)
                    .navigate(R.id.action_splashFragment_to_vehicleOptions)
            } else {
                Navigation.findNavController(view!!).navigate(R.id.action_splashFragment_to_tripFragment)
            }

            (activity!! as MainActivity).setUpNotificationsAuth()

        } else {

            // If loginPart is visible, the logo moves off the top and the panel returns to 0,
            // bringing the hidden login part on screen.
            if (loginPart!!.visibility == View.VISIBLE) {

                // The logo moves up by its height plus 300 px; a 500 px logo ends at -800.
                imageView!!.animate().translationY((-(imageView.height + 300)).toFloat()).setDuration(1000)
                    .setInterpolator(DecelerateInterpolator()).start()
                linearLayout!!.animate().translationY(0f).setDuration(1000).setStartDelay(300)
                    .setInterpolator(DecelerateInterpolator()).start()

            } else {

                // Without a visible login part, go straight to login after a 500 ms pause, unless
                // the screen has been left by then.
                Handler().postDelayed(
                    Runnable {
                        view?.let { Navigation.findNavController(it).navigate(R.id.action_splashFragment_to_loginFragment2) }
                    }
                    , 500
                )
            }
        }
    }

    override fun onGlobalLayout() {
        setSplashAnimation()
    }

    private fun setUpViewModel() {
        splashViewModel = ViewModelProviders.of(this).get(SplashViewModel::class.java)

        initSuccessObserver()
        userObserver()

        networkFailedObserver()

    }

    private fun initSuccessObserver() {
        splashViewModel!!.data.observe(this, object : Observer<Boolean> {
            override fun onChanged(data: Boolean?) {

                // When true, only the update dialog is shown. fetchUser is not called in that
                // branch, so the splash goes no further.
                if (data!!) {

                    val versionDialog = UpdateVersionDialog(activity!!, object : UpdateDialogVersion {
                        override fun update() {
                            Utils.openInPlayStore(activity!!)
                        }
                    })
                    versionDialog.show()

                } else {

                    // The fetched user is delivered to userObserver, which passes it to
                    // checkUserLogin.
                    splashViewModel!!.fetchUser()

                }
            }
        })
    }

    private fun networkFailedObserver() {
        splashViewModel!!.apiNetworkError.observe(this, object : Observer<String> {
            override fun onChanged(error: String?) {
                // Retry calls onGetInit again and then dismisses the dialog. The toast below shows
                // the error text alongside the dialog.
                InitializefailedDialog(activity!!, object : InitializefailedDialog.InitializefailedDialogListener {
                    override fun update(initializefailedDialog: InitializefailedDialog) {
                        splashViewModel?.onGetInit(this@SplashFragment)
                        initializefailedDialog.dismiss()
                    }

                })
                    .show()
                Toast.makeText(activity!!, error, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun userObserver() {
        splashViewModel!!.user.observe(this, object : Observer<VerifyOtpData?> {
            override fun onChanged(data: VerifyOtpData?) {
                // In this flow the cached views are set by setSplashAnimation before onGetInit,
                // and therefore before fetchUser, can run.
                checkUserLogin(loginPart, imageView, linearLayout, data != null)
            }
        })
    }

}
