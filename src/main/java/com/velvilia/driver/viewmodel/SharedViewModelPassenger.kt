/*
 * Holds a passenger body and a selected string that observers of selected receive whenever select
 * is called, for any code sharing this instance.
 */
package com.velvilia.driver.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.velvilia.driver.network.model.request.SavePassenger.PassengerBody

class SharedViewModelPassenger : ViewModel() {
    private val _selected = MutableLiveData<String>()
    var passenger: PassengerBody? = null

    fun select(item: String) {
        _selected.value = item
    }

    val selected: LiveData<String>
        get() = _selected
}
