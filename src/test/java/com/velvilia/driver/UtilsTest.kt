/*
 * Checks that Utils.formate puts a space after the second and fifth digits of nine- and ten-digit
 * numbers.
 */
package com.velvilia.driver

import com.velvilia.driver.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Test

class UtilsTest {
    @Test
    fun formateSplitsAfterTwoAndFiveDigits() {
        assertEquals("50 123 4567", Utils.formate("501234567"))
        assertEquals("05 012 34567", Utils.formate("0501234567"))
    }
}
