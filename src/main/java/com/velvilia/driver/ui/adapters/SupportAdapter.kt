package com.velvilia.driver.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.velvilia.driver.R
import com.velvilia.driver.databinding.AdapterSupportBinding
import com.velvilia.driver.utils.listener.AdapterListener

class SupportAdapter(
    private val adapterListener: AdapterListener
) :
    RecyclerView.Adapter<SupportAdapter.ViewHolder>() {

    /**
     * Null until addVehicleList is called. getItemCount and getItem throw before then, so set the
     * data before the list is laid out.
     */
    private var vehiclesItems: Array<String>? = null
    private val TAG = SupportAdapter::class.java.name

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_support, parent, false)

        val adapterVanVehicleBinding: AdapterSupportBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            R.layout.adapter_support,
            parent,
            false
        )
        return ViewHolder(adapterVanVehicleBinding)

    }

    override fun onBindViewHolder(holder: SupportAdapter.ViewHolder, position: Int) {

        val vehiclesItem = vehiclesItems?.get(position)!!
        holder.adapterVanVehicleBinding.tvPhoneSupport.text = ("" + vehiclesItem)

        // The position is read when the tap happens, not when the row was bound. It can be
        // RecyclerView.NO_POSITION while the row is being removed.
        holder.itemView.setOnClickListener {
            adapterListener.onItemClick(
                holder.adapterPosition
            )

        }

    }

    override fun getItemCount(): Int {
        return vehiclesItems!!.size
    }

    /**
     * Does not notify the adapter. Call it before attaching, or notify afterwards.
     */
    fun addVehicleList(vehiclesItems: Array<String>) {
        this.vehiclesItems = vehiclesItems
    }

    fun getItem(position: Int): String? {
        return vehiclesItems!![position]
    }

    class ViewHolder(adapterVanVehicleBinding: AdapterSupportBinding) :
        RecyclerView.ViewHolder(adapterVanVehicleBinding.root) {
        var adapterVanVehicleBinding: AdapterSupportBinding = adapterVanVehicleBinding
    }

}
