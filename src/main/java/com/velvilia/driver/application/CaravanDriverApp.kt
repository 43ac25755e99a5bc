/*
 * Application subclass that hands itself to ContextService at process start, so code without its
 * own Context can still reach the app context.
 */
package com.velvilia.driver.application

import android.app.Application

import com.velvilia.driver.service.ContextService

class CaravanDriverApp : Application() {

    companion object {
        val TAG: String? = CaravanDriverApp::class.java.canonicalName
    }

    override fun onCreate() {
        super.onCreate()

        ContextService.instance.appContext = this
    }

    override fun onTerminate() {
        super.onTerminate()
    }
}
