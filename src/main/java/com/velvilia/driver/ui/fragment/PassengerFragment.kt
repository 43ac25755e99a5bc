/*
 * Shows the trip's passengers in a list and builds a PassengerBody from the ones the driver picks,
 * publishing it to a view model shared across the activity. onCreate gets the view models,
 * registers the passenger-list and save-error observers, and publishes the still-empty body.
 * onCreateView inflates the binding, and onViewCreated attaches an adapter over an empty list
 * before asking TripViewModel to fetch passengers. Each fetched list switches between the
 * empty-state container and the list container and is handed to the adapter. The adapter reports
 * picks back through selected and unSelect, which add or remove entries by id and republish the
 * same body object.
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
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvilia.driver.R
import com.velvilia.driver.databinding.FragmentPassengerBinding
import com.velvilia.driver.network.model.request.SavePassenger.PassengerBody
import com.velvilia.driver.network.model.request.SavePassenger.PassengersBodyItem
import com.velvilia.driver.network.model.response.trip.PassengersItem
import com.velvilia.driver.ui.activity.MainActivity
import com.velvilia.driver.ui.adapters.PassengerAdapter
import com.velvilia.driver.ui.dialog.LoaderDialog
import com.velvilia.driver.utils.CONSTANT
import com.velvilia.driver.utils.DateTime.DateTimeUtil
import com.velvilia.driver.viewmodel.SharedViewModelPassenger
import com.velvilia.driver.viewmodel.TripViewModel
import java.util.ArrayList
import java.util.Calendar

class PassengerFragment : Fragment(), PassengerAdapterListener {
    private var tripViewModel: TripViewModel? = null
    private var passengerAdapter: PassengerAdapter? = null
    private var fragmentPassengerBinding: FragmentPassengerBinding? = null
    /**
     * Starts with no passenger list; selected creates that list on the first pick.
     */
    private var passengerBody: PassengerBody = PassengerBody(null, 0)
    /**
     * Obtained from the activity's ViewModelProviders, so other screens of the same activity read
     * the body published here.
     */
    private lateinit var sharedViewModelPassenger: SharedViewModelPassenger
    private val TAG: String = PassengerFragment::class.java.simpleName
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as MainActivity).logScreen(TAG)
        setUpViewModel()
        this.passengerViewModelObserver()
        this.passengerSaveObserverFailed()
        // Replaces whatever body the shared model held before with this fragment's empty one.
        sharedViewModelPassenger.passenger = passengerBody
    }

    private fun passengerSaveObserverFailed() {
        tripViewModel!!.onSavePassengerError().observe(this, Observer { message ->
            LoaderDialog.hideLoader(this)
            Toast.makeText(
                activity,
                message,
                Toast.LENGTH_LONG
            ).show()
        })
    }

    private fun passengerViewModelObserver() {
        // The observer uses the binding and the adapter, which are only set up in onCreateView and
        // onViewCreated, before fetchPassengers is called.
        tripViewModel!!.getPassengers().observe(this, Observer {
            if (it.size == 0) {
                fragmentPassengerBinding!!.rlNoPassengerId.visibility = View.VISIBLE
                fragmentPassengerBinding!!.rlListPassengerContainerId.visibility = View.GONE
            } else {
                fragmentPassengerBinding!!.rlListPassengerContainerId.visibility = View.VISIBLE
                fragmentPassengerBinding!!.rlNoPassengerId.visibility = View.GONE
                // The cast assumes the list emitted by getPassengers is an ArrayList.
                passengerAdapter!!.updateAll(it as ArrayList<PassengersItem>)
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter starts empty and is filled only when the observer receives the fetched list.
        this.passengerListContent(this.getPassenger())
        tripViewModel!!.fetchPassengers()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentPassengerBinding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_passenger, container, false
        )
        return fragmentPassengerBinding!!.root
    }

    private fun passengerListContent(passenger: ArrayList<PassengersItem>) {
        passengerAdapter = PassengerAdapter(this, passenger)
        val layoutManager = LinearLayoutManager(activity)
        fragmentPassengerBinding!!.rvPassengerListId.layoutManager = layoutManager
        fragmentPassengerBinding!!.rvPassengerListId.adapter = passengerAdapter
    }

    private fun setUpViewModel() {
        tripViewModel = ViewModelProviders.of(this).get(TripViewModel::class.java)
        sharedViewModelPassenger =
            ViewModelProviders.of(activity!!).get(SharedViewModelPassenger::class.java)
        tripViewModel!!.init()
    }

    private fun getPassenger(): ArrayList<PassengersItem> {
        val listPassenger = ArrayList<PassengersItem>()
        return listPassenger
    }

    /**
     * Records the pick time as the current clock time, formatted with CONSTANT.TIME_FORMATE. No
     * duplicate check is made, so selecting the same passenger twice adds two entries with the
     * same id.
     */
    override fun selected(passengersItem: PassengersItem) {
        if (passengerBody.passengers == null) {
            passengerBody.passengers = ArrayList()
        }
        val passengersBodyItem = PassengersBodyItem()
        passengersBodyItem.id = passengersItem.id
        passengersBodyItem.pickupTime = DateTimeUtil.convertLocationTimeStamp(
            Calendar.getInstance().timeInMillis,
            CONSTANT.TIME_FORMATE
        )
        passengerBody.passengers!!.add(passengersBodyItem)
        // The same PassengerBody instance is assigned each time, so the shared model always holds
        // this fragment's live object.
        sharedViewModelPassenger.passenger = passengerBody
    }

    override fun unSelect(passengersItem: PassengersItem) {
        // With nothing ever selected, the shared model is left untouched.
        if (passengerBody.passengers == null)
            return
        val passengersBodyItem: PassengersBodyItem? = getRemoveBodyItem(passengersItem)
        if (passengersBodyItem != null)
            // Only the first entry with a matching id is removed. For example, after two selects
            // of id 5 and one unSelect, one entry with id 5 remains.
            passengerBody.passengers!!.remove(passengersBodyItem)
        sharedViewModelPassenger.passenger = passengerBody
    }

    /**
     * Linear scan by id. The caller has already checked that the list is non-null, so the !! here
     * is only reached with a list present.
     */
    private fun getRemoveBodyItem(passengersItem: PassengersItem): PassengersBodyItem? {
        for (item in passengerBody.passengers!!) {
            if (item.id == passengersItem.id)
                return item
        }
        return null
    }


}
