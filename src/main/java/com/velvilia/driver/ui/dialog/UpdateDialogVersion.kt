/*
 * Callback that UpdateVersionDialog invokes when its update button is pressed.
 */
package com.velvilia.driver.ui.dialog

interface UpdateDialogVersion {
    fun update()
}
