/*
 * Holds an integer lower and upper bound, together with a polling value stored as a Long.
 */
package com.velvilia.driver.data.pojo

class RangeBound (
    var lowerBound: Int,
    var upperBound: Int,
    var polling: Long
) {

}
