package com.velvilia.driver.service

import android.content.Context

class ContextService {

    /**
     * Stays null until a caller assigns it, so readers must handle null.
     */
    var appContext: Context? = null

    // ContextService only consists of the single running ContextService
    // in order to access the applications context from anywhere in the app
    private constructor()

    companion object {
        private var ourInstance: ContextService? = null


        // Created on first access and returned unchanged on every later access.
        val instance: ContextService
            get() {
                if (ourInstance == null) {
                    ourInstance = ContextService()
                }
                return ourInstance!!
            }
    }
}
