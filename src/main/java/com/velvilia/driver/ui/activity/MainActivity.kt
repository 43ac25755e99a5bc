/*
 * Hosts the navigation graph for the driver screens and keeps the shared toolbar in step with
 * whichever destination is showing. onCreate wires everything up in a fixed order: the binding
 * comes first, then the NavController lookup, and only then the toolbar and destination listener,
 * because both of those unwrap the controller. Logout runs as a loop: the toolbar button opens
 * LogOutConfirmation, confirming calls MainViewModel.onLogout, and the view model's logout
 * LiveData then sends the app back to the splash screen. The TRIP_START preference changes how
 * navigation behaves: while it is true, up navigation is swallowed and back finishes the activity
 * on most screens.
 */
package com.velvilia.driver.ui.activity

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import com.velvilia.driver.R
import com.velvilia.driver.data.preference.SharedPreferenceHelper
import com.velvilia.driver.databinding.ActivityMainBinding
import com.velvilia.driver.ui.dialog.LogOutConfirmation
import com.velvilia.driver.ui.fragment.PassengerFragment
import com.velvilia.driver.utils.CONSTANT
import com.velvilia.driver.utils.Utils
import com.velvilia.driver.viewmodel.MainViewModel
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId

class MainActivity : AppCompatActivity(), LogOutConfirmation.DialogLogOutListener {

    /*---------------------------Variables--------------------------*/
    private var activityMainBinding: ActivityMainBinding? = null
    /**
     * Stays null until setNavigationGraph runs in onCreate. Every later use unwraps it with !!, so
     * a call made before that point throws.
     */
    private var navigation: NavController? = null
    /**
     * A new dialog replaces this on each logout tap, so onConfirmLogOut dismisses only the most
     * recent one.
     */
    private var logOutConfirmation: LogOutConfirmation? = null

    /*---------------------------ViewModel--------------------------*/
    private var mainViewModel: MainViewModel? = null
    val TAG: String = MainActivity::class.java.simpleName
    private var firebaseAnalytics: FirebaseAnalytics?=null

    /*---------------------------onCreate--------------------------*/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come first, because every later step reaches its views through this binding.
        activityMainBinding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        createNotificationChannel()
        // Has to run before setNavigationToolbar and navigationListener, since both of them
        // dereference the controller it stores.
        setNavigationGraph()
        setNavigationToolbar()
        navigationListener()
        setUpViewModel()
        getFireBaseToken()
        
    }

    /**
     * Fetches the instance ID asynchronously. On failure it only logs, and any previously stored
     * token stays in place. On success it overwrites the FBTOKEN preference.
     */
    fun getFireBaseToken(){
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w(TAG, "getInstanceId failed", task.exception)
                    return@OnCompleteListener
                }

                // Get new Instance ID token
                val token = task.result!!.token
                SharedPreferenceHelper.putPref(CONSTANT.FBTOKEN, token)
            })
        }


    private fun setUpViewModel() {
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        mainViewModel!!.init()
        // The emitted value is ignored, so any emission triggers logout. Popping up to nav_graph
        // inclusively clears the whole back stack, so back cannot return to screens from the ended
        // session.
        mainViewModel!!.onLogoutObserver().observe(this, Observer { integer: Int? ->
            val navOptions = NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build()
            navigation!!.navigate(R.id.splashFragment, null, navOptions)
        })
    }


    private fun navigationListener() {
        // Runs on every destination change and hides the keyboard first. Destinations without a
        // branch here leave the toolbar exactly as the previous screen set it.
        navigation!!.addOnDestinationChangedListener { _: NavController?, destination: NavDestination, _: Bundle? ->
            Utils.hideKeyboard(this@MainActivity)
            when (destination.id) {
                R.id.loginFragment -> {
                    activityMainBinding!!.clActingToolbar.visibility=View.GONE
                }
                R.id.otpFragment -> {
                    activityMainBinding!!.clActingToolbar.visibility=View.GONE
                }
                R.id.passengerFragment -> {
                    activityMainBinding!!.clActingToolbar.visibility=View.VISIBLE
                    activityMainBinding!!.mainToolbarId.title= "Passengers"
                    // The centre container appears only on tripFragment and is hidden on
                    // passengerFragment. Other destinations keep whatever state was set last.
                    activityMainBinding!!.mainActivityCenterContainerId.visibility=View.GONE
                }
                R.id.splashFragment -> {
                    activityMainBinding!!.clActingToolbar.visibility=View.GONE
                }
                R.id.tripFragment -> {
                    activityMainBinding!!.clActingToolbar.visibility=View.VISIBLE
                    activityMainBinding!!.mainActivityCenterContainerId.visibility=View.VISIBLE
                    activityMainBinding!!.mainToolbarId.title= ""
                }

                R.id.vansFragment -> {
                    activityMainBinding!!.mainToolbarId.visibility=View.VISIBLE
                    activityMainBinding!!.clActingToolbar.visibility=View.VISIBLE
                }

                R.id.vehicleOptions->{
                    activityMainBinding!!.clActingToolbar.visibility=View.VISIBLE

                }
            }
        }
    }

    fun setNavigationToolbar() {
        // vehicleOptions is the only top-level destination, so the toolbar shows an up arrow on
        // every other screen in the graph.
        val topLevelDestinations = HashSet<Int>()
        topLevelDestinations.add(R.id.vehicleOptions)
        val configuration = AppBarConfiguration.Builder(topLevelDestinations).build()
        NavigationUI.setupWithNavController(
            activityMainBinding!!.mainToolbarId,
            navigation!!,
            configuration
        )
        setToolbarListeners()
    }


    private fun setToolbarListeners() {
        if (activityMainBinding != null) {
            if (activityMainBinding!!.logout != null) {
                activityMainBinding!!.logout.setOnClickListener { v: View? ->
                    logOutConfirmation = LogOutConfirmation(this@MainActivity, this@MainActivity)
                    if (logOutConfirmation != null) {
                        logOutConfirmation!!.show()
                    }
                }
            }
        }
    }

    private fun setNavigationGraph() {
        navigation = Navigation.findNavController(this, R.id.nav_host_fragment)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.e(TAG, "onRequestPermissionsResult: $requestCode")
    }

    // Forwards results to every fragment hosted by the nav host
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e(TAG, "onActivityResult:mainactivity $requestCode")
        // The destination fragments live in the NavHostFragment's child manager, not in
        // supportFragmentManager, so they are looped over explicitly.
        val fragment: Fragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        for (frag in fragment.childFragmentManager.fragments) {
            Utils.logError(TAG, "fragment list tag is ${frag.tag}")
            frag.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Makes the toolbar the support action bar, removes the up arrow and hides logout.
     * enableLogout restores only the logout button, not the arrow.
     */
    fun disableHomeBar() {
        setSupportActionBar(activityMainBinding!!.mainToolbarId)
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        activityMainBinding!!.logout.visibility = View.GONE
    }

    override fun onSupportNavigateUp(): Boolean {
        // Returning false while a trip is started makes the toolbar's up arrow do nothing.
        return if (SharedPreferenceHelper.getPref(
                CONSTANT.TRIP_START,
                false
            )
        ) {
            false
        } else super.onSupportNavigateUp()
    }

    override fun onBackPressed() {
        Log.e(TAG, "onBackPressed: ")
        val fragment: Fragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        // The first child fragment is taken as the current screen. If the nav host has no
        // children, this index throws.
        val frag = fragment.childFragmentManager.fragments[0]
        // PassengerFragment is checked before TRIP_START, so that screen always pops normally even
        // during a trip. Any other screen with a started trip finishes the activity instead of
        // going back.
        if (frag is PassengerFragment) {
            super.onBackPressed()
        } else if (SharedPreferenceHelper.getPref(
                CONSTANT.TRIP_START,
                false
            )
        ) {
            finish()
        } else {
            super.onBackPressed()
        }
    }


    fun enableLogout() {
        activityMainBinding!!.logout.visibility = View.VISIBLE
    }

    /*---------------------------LogOut Listener--------------------------*/
    override fun onConfirmLogOut() {
        // Safe calls skip both steps if the dialog or view model was never created.
        logOutConfirmation?.dismiss()
        mainViewModel?.onLogout()
    }

    private fun createNotificationChannel() {

        // Notification channels exist only from API 26 (O) onward; on older devices this does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = "General"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // Notifications meant for this channel must be posted with the same id string "1".
            // Re-creating an existing channel on later launches keeps its original importance.
            val channel = NotificationChannel("1", name, importance)

            // Register the channel with the system; you can't change the importance or other notification behaviors after this
            val notificationManager = getSystemService(NotificationManager::class.java)!!
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun setUpNotificationsAuth(){
        // Depends on setUpViewModel having run in onCreate; otherwise the null unwrap throws.
        mainViewModel!!.setUpNotificationsAuth()
    }

    fun logScreen(screenName: String){
        try {
            // Any exception is swallowed, so screen logging never interrupts the caller. If
            // analytics was never obtained, the safe call skips it.
            firebaseAnalytics?.setCurrentScreen(this,screenName,null)
        }catch (ignored: java.lang.Exception){

        }

    }

}
