/*
 * Shows the driver's vehicles in a RecyclerView and lets the driver pick one, then moves to the
 * vehicle options screen once the change succeeds. onCreate gets the VehicleViewModel and attaches
 * observers for list success, list error, change success and change error. onViewCreated fills the
 * greeting header, wires the retry button, builds the adapter and only then requests the vehicles.
 * Each of those four observers hides the LoaderDialog. The binding, adapter and view model are
 * nullable fields filled in lifecycle order and read with !!, so callbacks depend on those steps
 * having run.
 */
package com.velvilia.driver.ui.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager

import com.velvilia.driver.R
import com.velvilia.driver.databinding.FragmentVansBinding
import com.velvilia.driver.ui.activity.MainActivity
import com.velvilia.driver.ui.adapters.VehicleAdapter
import com.velvilia.driver.ui.dialog.LoaderDialog
import com.velvilia.driver.utils.Utils
import com.velvilia.driver.utils.listener.AdapterListener
import com.velvilia.driver.viewmodel.VehicleViewModel


class VansFragment : Fragment(), AdapterListener {
    private var fragmentVansBinding: FragmentVansBinding? = null
    private var vehicleAdapter: VehicleAdapter? = null


    /**
     * Observers here use the fragment itself as owner, so they are attached once per fragment
     * instance rather than once per view, yet their bodies still write to fragmentVansBinding,
     * which exists only after onCreateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as MainActivity).logScreen(TAG)
        // Must come first: every observer setup below dereferences vehicleViewModel with !!.
        setUpViewModel()
        vehicleDataErrorObserver()
        changeVehicleSuccessObserver()
        changeVehicleErrorObserver()
        vehicleDataSuccessObserver()
    }

    private fun changeVehicleErrorObserver() {
        // A failed vehicle change only shows a toast; the list and containers stay as they were.
        vehicleViewModel!!.getChangeVehicleError()!!.observe(this, Observer {
            LoaderDialog.hideLoader(this)
            Log.e(TAG, "vehicleDataErrorObserver: ${hashCode()}")
            Toast.makeText(activity, it, Toast.LENGTH_SHORT).show()
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        setData()
        // The adapter has to exist before getVehicles, because the success observer calls
        // vehicleAdapter!!.updateVehicles.
        vehicleListContent()
        vehicleViewModel!!.getVehicles(this)
    }

    private fun setData() {
        // Scoped to viewLifecycleOwner, so this observer is dropped with the view and added again
        // on each onViewCreated.
        vehicleViewModel!!.getUserData()!!.observe(viewLifecycleOwner, Observer {
            fragmentVansBinding!!.tvDriverNameId.text = it.name
            fragmentVansBinding!!.tvDriverHelloId.text = "Hello"
            // For phoneCode 44 the text is "+44 " followed by the result of Utils.formate on the
            // phone value.
            fragmentVansBinding!!.tvDriverNumId.text =
                "+${it.phoneCode.toString()} " + Utils.formate((it.phone.toString()))
        })
    }

    private fun vehicleDataSuccessObserver() {
        vehicleViewModel!!.vehiclesData!!.observe(this, Observer { vehiclesItemList ->
            Log.e(TAG, "vehicleDataSuccessObserver: ${hashCode()}")
            fragmentVansBinding!!.rlVanSuccessContainerId.visibility = View.VISIBLE
            fragmentVansBinding!!.rlFailedMessageContainerId.visibility = View.GONE
            vehicleAdapter!!.updateVehicles(vehiclesItemList)


            LoaderDialog.hideLoader(this)
        })
    }

    private fun changeVehicleSuccessObserver() {
        vehicleViewModel!!.getChangeVehicleObserver()!!.observe(this, Observer {
            Log.e(TAG, "vehicleDataSuccessObserver: ${hashCode()}")
            LoaderDialog.hideLoader(this)
            // Needs the fragment's view to be present when the change result arrives, since view!!
            // supplies the NavController.
            Navigation.findNavController(view!!)
                .navigate(R.id.action_vansFragment_to_vehicleOptions)
        })
    }

    private fun vehicleDataErrorObserver() {
        vehicleViewModel!!.vehiclesDataError.observe(this, Observer {
            LoaderDialog.hideLoader(this)
            Log.e(TAG, "vehicleDataErrorObserver: ${hashCode()}")
            fragmentVansBinding!!.rlVanSuccessContainerId.visibility = View.GONE
            fragmentVansBinding!!.tvVehicleListFailedMessageId.text = it
            fragmentVansBinding!!.rlFailedMessageContainerId.visibility = View.VISIBLE
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        fragmentVansBinding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_vans, container, false
        )
        return fragmentVansBinding!!.root
    }

    override fun onDetach() {
        super.onDetach()
    }


    private fun setListener() {
        vansListener()
        failedRetryListener()
    }

    private fun failedRetryListener() {
        fragmentVansBinding!!.btnVehicleListRetryId.setOnClickListener {
            fragmentVansBinding!!.rlFailedMessageContainerId.visibility = View.GONE
            // Hides the failure panel before the request, and the list panel is shown again only
            // if the success observer fires.
            vehicleViewModel!!.getVehicles(this)
        }
    }

    private fun vehicleListContent() {
        vehicleAdapter = VehicleAdapter(this)
        // Starts with an empty list so the adapter has a backing list before the first result
        // replaces it.
        vehicleAdapter!!.addVehicleList(ArrayList())
        val layoutManager = LinearLayoutManager(activity)
        fragmentVansBinding!!.rvVehicleListId.layoutManager = layoutManager
        fragmentVansBinding!!.rvVehicleListId.adapter = vehicleAdapter
    }


    private fun vansListener() {

    }

    private var vehicleViewModel: VehicleViewModel? = null

    companion object {
        private val TAG = VansFragment::class.java.simpleName
    }

    private fun setUpViewModel() {
        // ViewModelProviders.of(this) scopes the view model to this fragment, not to MainActivity.
        vehicleViewModel = ViewModelProviders.of(this).get(
            VehicleViewModel::class.java
        )
        vehicleViewModel!!.init()
    }

    override fun onItemClick(position: Int) {
        val vehicle = vehicleAdapter!!.getItem(position)
        // The selection is not applied here; the outcome comes back through the change success and
        // error observers registered in onCreate.
        vehicleViewModel!!.changeVehicle(this, vehicle)
    }

}
