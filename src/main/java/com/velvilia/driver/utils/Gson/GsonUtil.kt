/*
 * Lazily creates one default Gson on first call and returns that instance afterwards.
 */
package com.velvilia.driver.utils.Gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonUtil {

    private var gson: Gson? = null

    fun getGsonParser(): Gson {
        if (gson == null) {
            gson = GsonBuilder().create() }
        return gson!!
    }
}
