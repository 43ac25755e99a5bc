/*
 * One speed range entry and its polling value, both kept as strings and not parsed here.
 */
package com.velvilia.driver.network.model.response.initialize

import com.google.gson.annotations.SerializedName

class SpeedPollingRangesItem {

    @SerializedName("polling")
    var polling: String? = null

    /**
     * Url.toString relies on this when it prints its list of these items.
     */
    override fun toString(): String {
        return "SpeedPollingRangesItem{" +
                "polling = '" + polling + '\'' +
                ",speed = '" + speed + '\'' +
                "}"
    }

    @SerializedName("speed")
    var speed: String? = null
}
