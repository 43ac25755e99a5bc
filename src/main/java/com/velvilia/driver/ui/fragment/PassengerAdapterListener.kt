/*
 * Callbacks through which a passenger list reports one passenger being selected or unselected.
 */
package com.velvilia.driver.ui.fragment

import com.velvilia.driver.network.model.response.trip.PassengersItem

interface PassengerAdapterListener {
    fun selected(passengersItem: PassengersItem)
    fun unSelect(passengersItem: PassengersItem)
}
