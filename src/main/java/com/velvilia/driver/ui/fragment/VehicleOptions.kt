/*
 * Shows the driver's greeting and currently assigned vehicle, and leads on to changing the vehicle
 * or starting a trip. onCreate gets the VehicleViewModel and registers observers for the
 * current-vehicle result and its error before any view exists. onCreateView inflates the binding,
 * and onViewCreated wires the buttons, observes user data and then requests the current vehicle.
 * The result or error decides which container is visible. The change and start-trip buttons share
 * onClick, while retry hides the error container and repeats the request.
 */
package com.velvilia.driver.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation

import com.velvilia.driver.R
import com.velvilia.driver.data.db.entity.otp.User
import com.velvilia.driver.databinding.FragmentVehicleBinding
import com.velvilia.driver.network.model.response.vehicle.CurrentVehicleResponse
import com.velvilia.driver.ui.activity.MainActivity
import com.velvilia.driver.ui.adapters.VehicleAdapter
import com.velvilia.driver.ui.dialog.LoaderDialog
import com.velvilia.driver.utils.CONSTANT
import com.velvilia.driver.utils.Gson.GsonUtil
import com.velvilia.driver.utils.Utils
import com.velvilia.driver.utils.listener.AdapterListener
import com.velvilia.driver.viewmodel.VehicleViewModel


/**
 * The fragment is itself the click listener for the change and start-trip buttons, and the adapter
 * listener for item taps.
 */
class VehicleOptions : Fragment(), AdapterListener, View.OnClickListener {

    private val TAG = VehicleOptions::class.java.simpleName

    /*Binding*/
    private var fragmentVehicleBinding: FragmentVehicleBinding? = null

    /*ViewModel*/
    private var vehicleViewModel: VehicleViewModel? = null

    /*Adapter*/
    private var vehicleAdapter: VehicleAdapter? = null

    /**
     * Serializes the adapter item at position to JSON with the shared Gson parser, and stores it
     * in a new Bundle under CONSTANT.VEHICLE_ITEM.
     */
    override fun onItemClick(position: Int) {
        val bundle = Bundle()
        val vehicleModel = GsonUtil.getGsonParser().toJson(vehicleAdapter!!.getItem(position))
        bundle.putString(CONSTANT.VEHICLE_ITEM, vehicleModel)
    }

    override fun onClick(view: View?) {
        // A null view matches no branch, so the calls below only run with a non-null view.
        when (view?.id) {
            R.id.btn_change_vehicle -> {
                Navigation.findNavController(view).navigate(R.id.action_vehicleOptions_to_vansFragment)
            }
            R.id.btn_start_trip -> {
                Navigation.findNavController(view).navigate(R.id.action_vehicleOptions_to_tripFragment)
            }
        }
    }

    /**
     * The observers use the fragment as owner, so they outlast view recreation. Both must come
     * after setUpViewModel because they dereference vehicleViewModel with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as MainActivity).logScreen(TAG)
        setUpViewModel()
        currentVehicleSuccessObserver()
        vehicleDataErrorObserver()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        setData()
        // The request is made only after the binding exists, because both vehicle observers write
        // into it with !!.
        vehicleViewModel!!.getCurrentVehicle(this)
    }

    private fun vehicleDataErrorObserver() {
        // An error hides the loader and the vehicle container, puts the message in the failed
        // container and also shows it as a short toast. The retry button is the way back.
        vehicleViewModel!!.vehiclesDataError.observe(this, object : Observer<String> {
            override fun onChanged(error: String?) {
                LoaderDialog.hideLoader(this@VehicleOptions)
                fragmentVehicleBinding!!.rlVanSuccessContainerId.visibility = View.GONE
                fragmentVehicleBinding!!.tvVehicleListFailedMessageId.setText(error)
                fragmentVehicleBinding!!.rlFailedMessageContainerId.visibility = View.VISIBLE
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun setData() {
        userObserver()
    }

    private fun failedRetryListener() {
        fragmentVehicleBinding!!.btnVehicleListRetryId.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                fragmentVehicleBinding!!.rlFailedMessageContainerId.visibility = View.GONE
                vehicleViewModel!!.getCurrentVehicle(this@VehicleOptions)
            }
        })
    }

    private fun currentVehicleSuccessObserver() {
        vehicleViewModel!!.getCurrentVehicleData().observe(this, object : Observer<CurrentVehicleResponse?> {
            override fun onChanged(vehicleResponse: CurrentVehicleResponse?) {
                // A null response means no vehicle is assigned. The success container still shows,
                // but start-trip is disabled and relabelled, so its navigation can't be triggered.
                if (vehicleResponse == null) {
                    fragmentVehicleBinding!!.rlVanSuccessContainerId.visibility = View.VISIBLE
                    fragmentVehicleBinding!!.rlFailedMessageContainerId.visibility = View.GONE
                    fragmentVehicleBinding!!.btnStartTrip!!.isEnabled = false
                    fragmentVehicleBinding!!.btnStartTrip.text = "No vehicle assign"
                } else {
                    fragmentVehicleBinding!!.rlVanSuccessContainerId.visibility = View.VISIBLE
                    fragmentVehicleBinding!!.rlFailedMessageContainerId.visibility = View.GONE
                    fragmentVehicleBinding!!.btnStartTrip!!.isEnabled = true
                    // The start-trip button is labelled with the licence plate. Because vehicle is
                    // asserted non-null, a response without one throws here.
                    fragmentVehicleBinding!!.btnStartTrip!!.text = vehicleResponse.vehicle!!.licensePlateNo
                }
            }

        })
    }

    private fun userObserver() {
        // Unlike the vehicle observers, this one uses viewLifecycleOwner because it is registered
        // from onViewCreated. The user is asserted non-null.
        vehicleViewModel!!.getUserData()!!.observe(viewLifecycleOwner, object : Observer<User> {
            override fun onChanged(user: User?) {
                fragmentVehicleBinding!!.tvDriverNameId.text = user!!.name
                fragmentVehicleBinding!!.tvDriverHelloId.text = "Hello"
                // For phoneCode 44 and phone 7700 this gives "+44 " followed by
                // Utils.formate("7700"). The empty-string prefix turns phone into a String.
                fragmentVehicleBinding!!.tvDriverNumId.text = "+" + user.phoneCode + " " + Utils.formate("" + user.phone)
            }
        })
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        fragmentVehicleBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_vehicle, container, false)
        // Every observer and listener reads this binding field, so it must be set here before
        // onViewCreated runs.
        return fragmentVehicleBinding!!.getRoot()
    }

    override fun onDetach() {
        super.onDetach()
    }

    private fun setListener() {
        startTripListener()
        changeVehicleListener()
        failedRetryListener()
    }


    private fun changeVehicleListener() {
        fragmentVehicleBinding?.btnChangeVehicle?.setOnClickListener(this)
    }


    private fun startTripListener() {
        fragmentVehicleBinding?.btnStartTrip?.setOnClickListener(this)
    }


    private fun setUpViewModel() {
        // The ViewModel is scoped to this fragment, so the same instance is returned after a
        // configuration change. init still runs on every onCreate.
        vehicleViewModel = ViewModelProviders.of(this).get(VehicleViewModel::class.java)
        vehicleViewModel!!.init()
    }

}
