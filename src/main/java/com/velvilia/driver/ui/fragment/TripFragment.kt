/*
 * Runs the driver's trip screen: it shows the vehicle and driver, starts and ends a trip on a long
 * press of the toggle, and runs a duration timer while a trip is active. onCreate sets up both
 * view models and registers LiveData observers. As a result, every UI change after a start or end
 * request arrives through those observers, not as a direct return value. A long press calls
 * startTrip, or, once tripStart is true, opens TripEndConfirmation, whose confirmation calls
 * endTrip. Location permission and location-service results decide whether the toggle appears. A
 * failure in either shows a view-stub message, and tapping it re-runs the permission check.
 */
package com.velvilia.driver.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation

import com.velvilia.driver.R
import com.velvilia.driver.data.db.entity.otp.User
import com.velvilia.driver.data.preference.SharedPreferenceHelper
import com.velvilia.driver.databinding.FragmentTripBinding
import com.velvilia.driver.databinding.FragmentTripLocationValidationStubBinding
import com.velvilia.driver.service.ShiftService
import com.velvilia.driver.ui.activity.MainActivity
import com.velvilia.driver.ui.dialog.LoaderDialog
import com.velvilia.driver.ui.dialog.TripEndConfirmation
import com.velvilia.driver.utils.CONSTANT
import com.velvilia.driver.utils.Runnable.TimerRunnable
import com.velvilia.driver.utils.Utils
import com.velvilia.driver.utils.location.LocationManager
import com.velvilia.driver.viewmodel.SharedViewModelPassenger
import com.velvilia.driver.viewmodel.TripViewModel
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationServices


class TripFragment : Fragment(), TripEndConfirmation.DialogTripEndListener,
    View.OnLongClickListener, LocationManager.LocationChangeListener, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Used as the log tag and as the screen name passed to logScreen.
     */
    val TAG: String = TripFragment::class.java.simpleName

    /**
     * Null until onCreateView runs; every UI step below dereferences it, so none may run before
     * the view exists.
     */
    private var binding: FragmentTripBinding? = null
    /**
     * Stays null until displayViewStubContent first inflates the stub. The click listener and
     * later calls depend on that first inflation.
     */
    private var fragmentTripLocationValidationStubBinding: FragmentTripLocationValidationStubBinding? =
        null

    /**
     * Created with the constructing thread's looper; every TimerRunnable is posted to it and
     * removed from it by stopTimer.
     */
    private val handler = Handler()

    private var tripViewModel: TripViewModel? = null
    /**
     * Assigned only in userDataObserver. The start branch of onLongClick reads it, so user data
     * must have arrived before a trip can start.
     */
    private lateinit var user: User
    /**
     * Rebuilt on every enabledLocationContent call, so each permission success creates a new
     * manager with this fragment as listener.
     */
    private lateinit var locationManager: LocationManager
    /**
     * Stays null until onActivityResult gets RESULT_OK for the location-enabled request;
     * onLongClick reads the last location through it.
     */
    private var googleApiClient: GoogleApiClient? = null
    private lateinit var sharedViewModelPassenger: SharedViewModelPassenger
    /**
     * setUpViewModel must run first, because each observer registration dereferences tripViewModel
     * with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as MainActivity).logScreen(TAG)
        setUpViewModel()
        userDataObserver()
        startTripError()
        startTripSuccessObserver()
        passengerSaveObserver()
        endTripError()
        endTripSuccessObserver()
    }

    /**
     * After a passenger is saved, the shared passenger is cleared, so the next onViewCreated does
     * not save the same passenger again.
     */
    private fun passengerSaveObserver() {
        tripViewModel!!.onSavePassengerSuccess().observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                sharedViewModelPassenger.passenger = null
            }

        })

    }

    /**
     * Reverses startTripContent: it stops the timer and pulse, restores logout and the toolbar,
     * stops ShiftService and drops the keep-screen-on flag. Only then does it leave for the
     * vehicle options screen.
     */
    private fun endTripSuccessObserver() {
        tripViewModel!!.onEndTrip().observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                stopTimer()
                binding!!.rlTripVehicleContainerId.stopPulse()
                (activity as MainActivity).enableLogout()
                (activity as MainActivity).setNavigationToolbar()
                context?.stopService(Intent(context, ShiftService::class.java))
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                // Uses the fragment's root view; this observer is only active while the fragment
                // is started, so the view exists then.
                Navigation.findNavController(view!!)
                    .navigate(R.id.action_tripFragment_to_vehicleOptions)
            }

        })
    }

    private fun endTripError() {
        tripViewModel!!.onEndTripError().observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                LoaderDialog.hideLoader(this@TripFragment)
                Toast.makeText(activity, t, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The trip UI switches only when the view model reports success, never straight from the long
     * press.
     */
    private fun startTripSuccessObserver() {
        tripViewModel!!.onStartTripObserver()!!.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                LoaderDialog.hideLoader(this@TripFragment)
                startTripContent()
            }

        })
    }

    private fun startTripError() {
        tripViewModel!!.onStartTripError().observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                LoaderDialog.hideLoader(this@TripFragment)
                Toast.makeText(activity, t, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun userDataObserver() {
        // LiveData delivers only to started observers, which happens after onCreateView, so
        // binding is set by the time this runs.
        tripViewModel!!.getUserDataObserver()!!.observe(this, object : Observer<User> {
            override fun onChanged(t: User?) {
                // A null user or vehicle throws here; each must be present in the emitted value.
                user = t!!
                val vehicle = user.vehicle
                binding!!.tvTripCityNameId.text = vehicle!!.city
                binding!!.tvTripVehicleNumberId.text = vehicle.licensePlateNo
                binding!!.tvDriverNameId.text = user.name
                binding!!.tvTripDriverHelloId.text = "Hello"
            }

        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_trip, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The passenger comes from the activity-scoped view model, so a passenger chosen on
        // another screen is handed to savePassengerThroughTrip here. The value may be null.
        val passenger = sharedViewModelPassenger.passenger
        if (tripViewModel != null) {
            tripViewModel!!.savePassengerThroughTrip(passenger)
        }
        setUpData()
        setListener()
        checkLocationPermission()
    }

    private fun setUpData() {
        // The result arrives through userDataObserver, which fills in the header texts.
        tripViewModel!!.getUserInfo(this)
    }

    private fun setListener() {
        tripClickListener()
        tripLongListener()
        passengerListener()
    }

    private fun passengerListener() {
        binding?.let {
            // The passenger view is optional in the binding; when it is absent, no listener is
            // set.
            it.tripPassengerId?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    (activity as MainActivity).setNavigationToolbar()
                    Navigation.findNavController(view!!)
                        .navigate(R.id.action_tripFragment_to_passengerFragment)
                }
            })
        }
    }

    /**
     * Each call sets a new listener and replaces the previous one. A tap re-runs the permission
     * check and hides the message container, which is the clicked view.
     */
    private fun locationValidationListener() {
        fragmentTripLocationValidationStubBinding!!.rlLocationValidationContainerId.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {

                    // The tag holds the request code that displayViewStubContent stored for the
                    // shown message; here it is only logged.
                    val requestCode =
                        fragmentTripLocationValidationStubBinding!!.rlLocationValidationContainerId.tag as Int
                    Log.e(
                        TAG,
                        "rlLocationValidationContainerId click: $requestCode"
                    )
                    checkLocationPermission()
                    v!!.visibility = View.GONE
                }
            })
    }

    private fun tripClickListener() {

    }

    private fun tripLongListener() {
        // Long press is the only trigger wired to the toggle; see onLongClick for how tripStart
        // picks start or end.
        binding!!.tripShiftToggleId.setOnLongClickListener(this)
    }

    private fun stopTimer() {
        // Removes any pending post of the current runnable. runnable must already be set by
        // initTimer, or the !! throws.
        handler.removeCallbacks(runnable!!)
    }

    private fun initTimer() {
        // A rebuilt view restarts the timer, so the one ticking on the old view is removed first.
        if (runnable != null) stopTimer()
        // A value of -1 means no trip start time is stored yet. For example, if 1,000,000 is
        // stored, a rebuilt screen resumes from 1,000,000 instead of the current time.
        val time = SharedPreferenceHelper.getPref(CONSTANT.TRIP_START_TIME, -1L)
        if (time < 0) {
            val currentTime = System.currentTimeMillis()
            // The first start persists the current time, so later rebuilds of this screen continue
            // the same trip duration.
            SharedPreferenceHelper.putPref(CONSTANT.TRIP_START_TIME, currentTime)
            runnable = TimerRunnable(currentTime, binding!!.tvTripDurationId, handler)
            // A delay of 0 queues the runnable to run on the next pass of the handler's looper.
            handler.postDelayed(runnable!!, 0)
        } else {
            runnable = TimerRunnable(time, binding!!.tvTripDurationId, handler)
            handler.postDelayed(runnable!!, 0)
        }
    }

    /**
     * Stays null until the first initTimer call.
     */
    private var runnable: TimerRunnable? = null


    private fun changeTrackingContent() {
        binding!!.rlTripStartContentId.visibility = View.GONE
        binding!!.rlTripEndContentId.visibility = View.VISIBLE
    }

    /**
     * Chooses the branch in onLongClick: false starts a trip, true asks to end it. It is set only
     * through changeTripButton.
     */
    private var tripStart: Boolean = false
    private fun changeTripButton(start: Boolean, drawable: Int, text: Int) {
        tripStart = start
        binding!!.tripShiftToggleId.setBackgroundResource(drawable)
        binding!!.tripShiftToggleId.setText(text)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * The end request's outcome comes back through endTripSuccessObserver or endTripError.
     */
    override fun onConfirmEndTrip() {
        tripViewModel!!.endTrip(this, "2222")
    }

    /**
     * Both branches need the toggle's id, and tripStart picks between ending and starting.
     */
    override fun onLongClick(view: View): Boolean {
        if (view.id == R.id.trip_shift_toggle_id && tripStart) {
            TripEndConfirmation(activity!!, this).show()
        } else if (view.id == R.id.trip_shift_toggle_id && !tripStart) {
            // Gives the last known fix from googleApiClient, which may be null when no fix is
            // available, and passes it on to startTrip.
            val location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient)
            tripViewModel!!.startTrip(user, this, "2222", location)
        }
        // Returning false leaves the long press unconsumed.
        return false
    }

    private fun startTripContent() {
        initTimer()
        changeTrackingContent()
        changeTripButton(true, R.drawable.trip_end_btn_background, R.string.trip_end)
        binding!!.rlTripVehicleContainerId.startPulse()
        // Removes any click handler from the toggle, so only a long press reacts during a trip.
        binding!!.tripShiftToggleId.setOnClickListener(null)
        (activity as MainActivity).disableHomeBar()
        // The screen stays on for the whole trip; endTripSuccessObserver clears the flag.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        startForeGroundService()
    }


    /**
     * With no pending passenger, ShiftService starts unless it already runs in the foreground.
     * With a pending passenger, the service is left alone and the passenger is cleared.
     */
    private fun startForeGroundService() {
        if (sharedViewModelPassenger.passenger == null) {
            if (!Utils.isServiceRunningInForeground(
                    context!!,
                    ShiftService::class.java
                )
            ) {
                val serviceIntent = Intent(context, ShiftService::class.java)
                context?.startService(serviceIntent)
            }
        } else {
            sharedViewModelPassenger.passenger = null
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.e(TAG, "onRequestPermissionsResult in fragment: $requestCode")

        // Only CONSTANT.LOCATION_REQUEST_CODE is handled here. An empty result array, as from a
        // cancelled request, counts as a denial. Only the first entry, the coarse permission, is
        // checked.
        if (requestCode == CONSTANT.LOCATION_REQUEST_CODE) {
            if (grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "onRequestPermissionsResult: permission grant location")
                enabledLocationContent()
            } else {
                // Passes LOCATION_REQUEST_CODE along, and it ends up as the message container's
                // tag.
                displayViewStubContent(requestCode, R.string.accept_location_permission)
            }
        }
    }

    private fun displayViewStubContent(requestCode: Int, stringCode: Int) {

        // The stub inflates only once; later calls reuse the already bound layout.
        val locationValidationViewStub: View? =
            binding?.locationValidationViewStubId?.viewStub?.inflate()

        // A null result means the stub was inflated earlier. The existing stub binding is then
        // reused, and it must already be set.
        if (locationValidationViewStub == null) {
            fragmentTripLocationValidationStubBinding!!.rlLocationValidationContainerId.tag =
                requestCode
            fragmentTripLocationValidationStubBinding!!.rlLocationValidationContainerId.visibility =
                View.VISIBLE
            fragmentTripLocationValidationStubBinding!!.tvLocationMessageId.text =
                getString(stringCode)
        } else {
            fragmentTripLocationValidationStubBinding =
                DataBindingUtil.bind(locationValidationViewStub)
            binding?.locationValidationViewStubId?.viewStub?.visibility = View.VISIBLE
            fragmentTripLocationValidationStubBinding!!.rlLocationValidationContainerId.tag =
                requestCode
            fragmentTripLocationValidationStubBinding!!.rlLocationValidationContainerId.visibility =
                View.VISIBLE
            fragmentTripLocationValidationStubBinding!!.tvLocationMessageId.text =
                getString(stringCode)
        }

        Log.e(TAG, "onRequestPermissionsResult: permission denied location")
        locationValidationListener()
    }

    /**
     * Only the coarse permission is checked. If it is missing, both permissions are requested and
     * the answer comes to onRequestPermissionsResult; otherwise location setup starts right away.
     */
    private fun checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ), CONSTANT.LOCATION_REQUEST_CODE
            )
        } else {
            enabledLocationContent()
        }
    }

    private fun enabledLocationContent() {
        // Each call builds and connects a new client inside LocationManager; the location-enabled
        // result is handled in onActivityResult under CONSTANT.LOCATION_ENABLED_LOCATION_CODE.
        locationManager = LocationManager(requireContext(), this)
        locationManager.buildGoogleApiClient()
        locationManager.connectGoogleApiClient()
        locationManager.enabledLocationService(this)
    }

    /**
     * Nothing happens when the manager's client connects.
     */
    override fun googleClientConnected() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e(TAG, "onActivityResult: fragment$requestCode")
        // Other request codes and result codes other than OK or CANCELED are ignored.
        if (requestCode == CONSTANT.LOCATION_ENABLED_LOCATION_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.e(TAG, "onActivityResult: location enabled success")
                // This separate client supplies the last location read in onLongClick. It replaces
                // the one from an earlier result, which is disconnected.
                googleApiClient?.disconnect()
                googleApiClient = GoogleApiClient.Builder(context!!)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build()

                googleApiClient?.connect()

                // When the stored TRIP_START flag is true, the started-trip UI is restored, and
                // initTimer resumes from the stored start time. Either way the toggle becomes
                // visible, but only after location is enabled.
                if (SharedPreferenceHelper.getPref(CONSTANT.TRIP_START, false)) {
                    binding!!.tripShiftToggleId.visibility = View.VISIBLE
                    startTripContent()
                } else {
                    binding!!.tripShiftToggleId.visibility = View.VISIBLE
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Shows the enable-location message; tapping it calls checkLocationPermission
                // again.
                displayViewStubContent(requestCode, R.string.enable_location_service)
                Log.e(TAG, "onActivityResult: location cancelled")
            }
        }
    }

    private fun setUpViewModel() {
        // The trip view model belongs to this fragment, but the passenger view model belongs to
        // the activity, so it outlives this screen and is shared with the passenger screen.
        tripViewModel = ViewModelProviders.of(this).get(TripViewModel::class.java)
        sharedViewModelPassenger =
            ViewModelProviders.of(activity!!)[SharedViewModelPassenger::class.java]
        tripViewModel!!.init()
    }

    /**
     * Location updates are not used here; the trip start reads the last location instead.
     */
    override fun onLocationChanged(location: Location) {

    }

    /**
     * Only logs; the timer and service keep running while the fragment is paused.
     */
    override fun onPause() {
        super.onPause()
        Log.e(TAG, "onPause: ")

    }

    /**
     * The connection callbacks take no action; googleApiClient is only read in onLongClick.
     */
    override fun onConnected(p0: Bundle?) {

    }

    override fun onConnectionSuspended(p0: Int) {
    }

    override fun onConnectionFailed(p0: ConnectionResult) {
    }

}
