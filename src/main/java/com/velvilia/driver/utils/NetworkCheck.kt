/*
 * Answers whether a connected network exists, asking the ConnectivityManager of the app context
 * that ContextService holds.
 */
package com.velvilia.driver.utils

import android.content.Context
import android.net.ConnectivityManager

import com.velvilia.driver.service.ContextService

object NetworkCheck {

    /**
     * True when the device has a connected network.
     */
    fun isNetworkAvailable(): Boolean {
        // The !! throws if ContextService has no app context yet.
        val connectivityManager = ContextService.instance.appContext!!
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives null, hence false; AppTest.network(false) relies on this.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
