/*
 * Single callback that passes the position of a clicked item to its implementer.
 */
package com.velvilia.driver.utils.listener

interface AdapterListener {
    fun onItemClick(position :Int)
}
