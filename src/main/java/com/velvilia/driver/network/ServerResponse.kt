/*
 * Declares callbacks that receive either a parsed response or a throwable; the nested variant
 * passes a message string along with the data.
 */
package com.velvilia.driver.network

import java.text.ParseException
import org.json.JSONException

/**
 * Server communication callback
 * @param T Response type
 */
interface ServerResponse<T> {

    @Throws(ParseException::class, JSONException::class)
    fun sendData(response: T)

    @Throws(ParseException::class, JSONException::class)
    fun sendError(throwable: Throwable)

    interface ServerBack<U> {
        @Throws(ParseException::class, JSONException::class)
        fun sendData(response: U, message: String)
    }

}
