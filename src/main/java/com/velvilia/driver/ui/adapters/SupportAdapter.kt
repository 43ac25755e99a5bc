/*
 * Lists support phone numbers as text rows and reports each tap to AdapterListener as an adapter
 * position. The caller can turn that position back into a number with getItem. addPhoneList only
 * stores the array and does not notify the RecyclerView, so the data must be set before the first
 * layout.
 */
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
     * Null until addPhoneList is called. getItemCount and getItem throw before then, so set the
     * data before the list is laid out.
     */
    private var phoneNumbers: Array<String>? = null
    private val TAG = SupportAdapter::class.java.name

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val adapterSupportBinding: AdapterSupportBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            R.layout.adapter_support,
            parent,
            false
        )
        return ViewHolder(adapterSupportBinding)

    }

    override fun onBindViewHolder(holder: SupportAdapter.ViewHolder, position: Int) {

        // The !! throws if addPhoneList has not run yet.
        val phoneNumber = phoneNumbers?.get(position)!!
        holder.adapterSupportBinding.tvPhoneSupport.text = phoneNumber

        // The position is read when the tap happens rather than at bind time, so it reflects later
        // moves. RecyclerView returns NO_POSITION (-1) for a holder whose item has been removed.
        holder.itemView.setOnClickListener {
            adapterListener.onItemClick(
                holder.adapterPosition
            )

        }

    }

    override fun getItemCount(): Int {
        return phoneNumbers!!.size
    }

    /**
     * Nothing is notified here, so rows already on screen are not redrawn when a new array is set
     * later.
     */
    fun addPhoneList(phoneNumbers: Array<String>) {
        this.phoneNumbers = phoneNumbers
    }

    /**
     * Although the return type allows null, this method never returns null. It throws if the array
     * is unset or the position is outside it, for example -1.
     */
    fun getItem(position: Int): String? {
        return phoneNumbers!![position]
    }

    class ViewHolder(adapterSupportBinding: AdapterSupportBinding) :
        RecyclerView.ViewHolder(adapterSupportBinding.root) {
        var adapterSupportBinding: AdapterSupportBinding = adapterSupportBinding
    }

}
