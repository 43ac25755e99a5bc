/*
 * Shows passengers as rows with a name, an address, a tick image and a round photo. Tapping a
 * passenger who is not yet picked up flips that item's isSelect flag and reports the change to the
 * listener through selected or unSelect. The row is then redrawn so its tick image matches the
 * flag. The adapter keeps the caller's list by reference and changes its items in place, while
 * updateAll swaps in a new list and redraws every row.
 */
package com.velvilia.driver.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvilia.driver.R
import com.velvilia.driver.databinding.AdapterPassengerBinding
import com.velvilia.driver.network.model.response.trip.PassengersItem
import com.velvilia.driver.ui.fragment.PassengerAdapterListener

class PassengerAdapter(
    private val adapterListener: PassengerAdapterListener,
    private var passenger: ArrayList<PassengersItem>
) :
    RecyclerView.Adapter<PassengerAdapter.ViewHolder>() {

    private val TAG = PassengerAdapter::class.java.name
    /**
     * The init block gives these options a placeholder drawable and a circle crop, and every photo
     * load in onBindViewHolder applies them.
     */
    var requestOptions = RequestOptions()


    init {
        requestOptions.placeholder(R.drawable.male_place_holder) // Placeholder Image
        requestOptions.circleCrop()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PassengerAdapter.ViewHolder {
        val adapterPassengerBinding: AdapterPassengerBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            R.layout.adapter_passenger,
            parent,
            false
        )
        return ViewHolder(adapterPassengerBinding)

    }


    override fun onBindViewHolder(holder: PassengerAdapter.ViewHolder, position: Int) {
        val passengersItem = passenger[position]

        holder.adapterPassengerBinding.tvPassengerNameId.text = passengersItem.name




        holder.adapterPassengerBinding.tvPassengerPlaceId.text = passengersItem.address


            // Only passengers not yet picked up can be toggled
            if(passengersItem.is_picked==false) {
                // A null isSelect counts as unselected, so the first tap on a fresh item sets it
                // to true and calls selected. Later taps alternate: true becomes false with
                // unSelect, and false becomes true with selected.
                holder.itemView.setOnClickListener {
                    if (passengersItem.isSelect != null) {
                        if (passengersItem.isSelect == false) {
                            passengersItem.isSelect = true
                            adapterListener.selected(passengersItem)
                            updateList(passengersItem, position)
                        } else {
                            passengersItem.isSelect = false
                            adapterListener.unSelect(passengersItem)
                            updateList(passengersItem, position)

                        }
                    } else {
                        passengersItem.isSelect = true
                        adapterListener.selected(passengersItem)
                        updateList(passengersItem, position)
                    }

                }
            } else {
                // Views are recycled, so this listener must be cleared. Otherwise a holder last
                // bound to an unpicked row would keep that row's toggle handler.
                holder.itemView.setOnClickListener(null)
            }



      // The tick is set on every bind because a recycled view keeps its last image. Only true
      // shows the enabled tick, and null or false show the disabled one.
      if (passengersItem.isSelect != null) {
            if (passengersItem.isSelect == true) {
                holder.adapterPassengerBinding.ivTickPassengerId.setImageResource(R.drawable.tick_enable_passenger)
            } else {
                holder.adapterPassengerBinding.ivTickPassengerId.setImageResource(R.drawable.tick_disable_passenger)
            }
        } else {
            holder.adapterPassengerBinding.ivTickPassengerId.setImageResource(R.drawable.tick_disable_passenger)
        }



        Glide.with(holder.itemView.context).load(passengersItem.image).apply(requestOptions)
            .into(holder.adapterPassengerBinding.ivImagePalceHolderId)


    }

    /**
     * The same item object is written back at the position captured during bind, and
     * notifyItemChanged reruns onBindViewHolder so the tick follows the new flag.
     */
    private fun updateList(passengersItem: PassengersItem, position: Int) {
        passenger[position] = passengersItem
        notifyItemChanged(position)

    }


    override fun getItemCount(): Int {
        return passenger.size
    }

    /**
     * The !! throws a NullPointerException when given null. Otherwise the list reference is
     * replaced and every row is rebound.
     */
    fun updateAll(it: ArrayList<PassengersItem>?) {
        passenger=it!!
        notifyDataSetChanged()
    }
    /**
     * The holder keeps its binding so onBindViewHolder can reach the row's views without looking
     * them up.
     */
    class ViewHolder(adapterPassengerBinding: AdapterPassengerBinding) :
        RecyclerView.ViewHolder(adapterPassengerBinding.root) {
        var adapterPassengerBinding: AdapterPassengerBinding = adapterPassengerBinding
    }
}
