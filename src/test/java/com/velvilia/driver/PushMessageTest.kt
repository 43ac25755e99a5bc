/*
 * Tests the two push channels. A Firebase message handed to NotificationsMessagingService becomes
 * a notification, and the Beams SDK fetches the driver's token through the provider the app
 * registered. The first test checks that the manifest routes the messaging event to that service,
 * then calls onMessageReceived as Firebase would. The second signs in and waits for the Beams
 * binding before reading the SDK's provider map, because the provider only exists after the app
 * has started Beams.
 */
package com.velvilia.driver

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.pusher.pushnotifications.PushNotifications
import com.pusher.pushnotifications.auth.TokenProvider
import com.velvilia.driver.data.preference.SharedPreferenceHelper
import com.velvilia.driver.service.NotificationsMessagingService
import com.velvilia.driver.ui.activity.MainActivity
import com.velvilia.driver.utils.CONSTANT
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PushMessageTest : AppTest() {

    @Test
    fun notificationMessagePostsANotificationThatOpensTheApp() {
        // Firebase's part: it starts the app's messaging service and hands it the message (gcm.n.e marks a notification).
        val app = RuntimeEnvironment.getApplication()
        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        // Resolving the intent proves that the manifest routes Firebase's event to this service,
        // not just that the class exists.
        assertEquals(NotificationsMessagingService::class.java.name, app.packageManager.resolveService(event, 0)!!.serviceInfo.name)
        val service = Robolectric.buildService(NotificationsMessagingService::class.java, event).create().get()
        // A data-only message has to post nothing, so the single() below also proves that this
        // call left no notification.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("trip", "42") })) // data only: nothing to show
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.notification.title", "Trip changed")
            putString("gcm.notification.body", "Pick-up moved to 07:30")
        }))

        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails unless exactly one notification exists, namely the one from the message
        // with a notification part.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Trip changed", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Pick-up moved to 07:30", notification.extras.getString(Notification.EXTRA_TEXT))
        // The notification's tap target is MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun beamsBindsTheDriverAndFetchesItsTokenWithTheStoredUrlAndToken() {
        signIn()
        launchPastSplash()
        idleUntil { beamsUserId() == "driver-1" }
        // The Beams cloud's part: once it accepts the device, the SDK asks the app's token provider.
        val providers = PushNotifications::class.java.getDeclaredField("tokenProvider").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val provider = (providers.get(null) as Map<String, TokenProvider>)
            .getValue(SharedPreferenceHelper.getPref(CONSTANT.NOTIFICATION_INSTANCE_ID, ""))
        // fetchToken makes a network call, so it runs off the main thread.
        val jwt = inBackground { provider.fetchToken("driver-1") }
        // A JWT has three dot-separated parts: header, payload and signature.
        assertEquals(3, jwt.split('.').size)
        assertTrue(backend.requests.contains("GET /driver/notification-auth"))
    }
}
