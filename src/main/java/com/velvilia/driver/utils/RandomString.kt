/*
 * Builds random strings of a fixed length by drawing each character independently from a symbol
 * set, by default 21 characters from 62 letters and digits using SecureRandom.
 */
package com.velvilia.driver.utils

import java.security.SecureRandom
import java.util.Random

class RandomString @JvmOverloads constructor(length: Int = 21, private val random: Random = SecureRandom(), symbols: String = alphanum) {

    private val symbols: CharArray = symbols.toCharArray()

    /**
     * Reused by every nextString call; the returned String is a copy of it.
     */
    private val buf: CharArray

    init {
        if (length < 1) throw IllegalArgumentException()
        if (symbols.length < 2) throw IllegalArgumentException()
        buf = CharArray(length)
    }

    fun nextString(): String {
        for (idx in buf.indices)
            buf[idx] = symbols[random.nextInt(symbols.size)]
        return String(buf)
    }

    companion object {

        val digits = "0123456789"

        val upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"

        val lower = upper.lowercase()

        val alphanum = upper + lower + digits
    }
}
