/*
 * Shows vehicles as rows with a city and a license plate, and reports a tap on a row to
 * AdapterListener as its adapter position. There are two ways to supply data. addVehicleList
 * adopts the caller's list object without notifying, while updateVehicles copies the new items
 * into the current list and redraws all rows. getItem maps a reported position back to its
 * vehicle.
 */
package com.velvilia.driver.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.velvilia.driver.R
import com.velvilia.driver.databinding.AdapterVanVehicleBinding
import com.velvilia.driver.network.model.response.vehicle.VehiclesItem
import com.velvilia.driver.utils.listener.AdapterListener

class VehicleAdapter(
    private val adapterListener: AdapterListener
) :
    RecyclerView.Adapter<VehicleAdapter.ViewHolder>() {
    private val TAG = VehicleAdapter::class.java.name

    /**
     * The list starts empty, so the adapter shows no rows until data arrives.
     */
    private var vehiclesItems= mutableListOf<VehiclesItem>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val adapterVanVehicleBinding: AdapterVanVehicleBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            R.layout.adapter_van_vehicle,
            parent,
            false
        )
        return ViewHolder(adapterVanVehicleBinding)

    }

    override fun onBindViewHolder(holder: VehicleAdapter.ViewHolder, position: Int) {

        val vehiclesItem = vehiclesItems[position]
        holder.adapterVanVehicleBinding.tvVanAdapterCityNameId.text =
           vehiclesItem.city

        holder.adapterVanVehicleBinding.tvVanAdapterVehicleNumberId.text =vehiclesItem.licensePlateNo

        holder.itemView.setOnClickListener {
         // adapterPosition is read when the tap happens, so it matches the current list order.
         adapterListener.onItemClick(holder.adapterPosition)

        }

    }

    override fun getItemCount(): Int {
        return vehiclesItems.size
    }

    fun addVehicleList(vehiclesItems: ArrayList<VehiclesItem>) {
        // The caller's list becomes the adapter's own list, so a later updateVehicles clears and
        // refills that same object. Nothing is redrawn here.
        this.vehiclesItems=vehiclesItems
    }

    fun updateVehicles(vehiclesItems: List<VehiclesItem>) {
        // The list is cleared first and then refilled. If the argument is the adapter's own list,
        // the clear empties it too, and no rows are left.
        this.vehiclesItems.clear()
        this.vehiclesItems.addAll(vehiclesItems)
        notifyDataSetChanged()
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, such as -1.
     */
    fun getItem(position: Int): VehiclesItem {
        return vehiclesItems[position]
    }

    class ViewHolder(adapterVanVehicleBinding: AdapterVanVehicleBinding) :
        RecyclerView.ViewHolder(adapterVanVehicleBinding.root) {
        var adapterVanVehicleBinding: AdapterVanVehicleBinding = adapterVanVehicleBinding
    }
}
