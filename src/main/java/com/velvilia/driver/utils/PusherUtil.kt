/*
 * Keeps one Pusher client that sends the driver's location as client events on a private channel.
 * The constructor reads cluster, key, auth URL, channel and event names from
 * SharedPreferenceHelper and builds the authorizer, the options and the client in that order.
 * Callers then connect, which also subscribes, send payloads with trigger, and call reset to
 * unsubscribe and disconnect. The instance serves as its own connection listener and private
 * channel listener.
 */
package com.velvilia.driver.utils

import android.util.Log
import com.velvilia.driver.data.preference.SharedPreferenceHelper
import com.crashlytics.android.Crashlytics
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.PrivateChannel
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange
import com.pusher.client.util.HttpAuthorizer
import com.pusher.client.util.UrlEncodedConnectionFactory

class PusherUtil : ConnectionEventListener, PrivateChannelEventListener {

    private val TAG = PusherUtil::class.java.simpleName
    private var pusherOptions: PusherOptions? = null
    private var pusher: Pusher? = null
    private var authorizer: HttpAuthorizer? = null
    private var privateChannel: PrivateChannel? = null
    /**
     * Read once at construction; trigger adds a prefix, so the default goes out as
     * "client-driver-location-broadcast".
     */
    private var eventName: String = SharedPreferenceHelper.getPref(CONSTANT.PUSHER_EVENT, "driver-location-broadcast")
    /**
     * Read once and sent to the auth endpoint; connect and trigger re-read the preference instead
     * of using this field.
     */
    private var channelName: String = SharedPreferenceHelper.getPref(CONSTANT.PUSHER_CHANNEL_NAME, "")

    internal var headers: HashMap<String, String>


    /**
     * Order matters: headers must exist before configureAuthorizer calls getHeaders, the
     * authorizer before the options attach it, and the options before configurePusher dereferences
     * them with !!. The property initializers above have already run, so channelName is set by
     * now.
     */
    init {
        headers = HashMap();

        configureAuthorizer();
        configurePusherOptions();
        configurePusher();
    }

    private fun configurePusherOptions() {
        pusherOptions = PusherOptions();
        pusherOptions?.setCluster(SharedPreferenceHelper.getPref(CONSTANT.PUSHER_CLUSTER, "ap2"));
        pusherOptions?.setMaxReconnectionAttempts(10000);
        pusherOptions?.setAuthorizer(authorizer);
    }

    private fun configureAuthorizer() {
        var params: HashMap<String, String> = HashMap();
        // The stored trip log id, default 0, is posted as text next to channel_name when the
        // channel is authorized, e.g. 42 becomes "42".
        params.put(CONSTANT.TRIP_LOG_ID, "" + SharedPreferenceHelper.getPref(CONSTANT.TRIP_LOG_ID, 0));
        params.put("channel_name", channelName);

        var auth: UrlEncodedConnectionFactory = UrlEncodedConnectionFactory(params);
        authorizer = HttpAuthorizer(SharedPreferenceHelper.getPref(CONSTANT.SOCKET_URL, "https://api.service.example/socket-create"), auth);
        authorizer!!.setHeaders(getHeaders())
    }

    fun configurePusher() {
        //init pusher
        pusher = Pusher(SharedPreferenceHelper.getPref(CONSTANT.PUSHER_API_KEY, "YOUR_PUSHER_API_KEY"), pusherOptions!!)
    }

    fun getHeaders(): HashMap<String, String> {
        // Overwrites the one Authorization entry with the token stored at the time of the call.
        headers["Authorization"] = "Bearer " + SharedPreferenceHelper.getPref(CONSTANT.AUTH_TOKEN, "")
        return headers
    }

    fun connect() {
        // The listener is bound only to the move into CONNECTED; the subscription is requested
        // right away with the channel name re-read from preferences.
        pusher!!.connect(this, ConnectionState.CONNECTED)
        subscribePrivateChannel(SharedPreferenceHelper.getPref(CONSTANT.PUSHER_CHANNEL_NAME, ""));
    }

    override fun onConnectionStateChange(connectionStateChange: ConnectionStateChange) {
        Log.e(TAG, "onConnectionStateChange: " + connectionStateChange.currentState);

    }

    override fun onError(firstError: String, secondError: String?, e: Exception?) {
        try {
            Log.e(TAG, "onError: $e");
            Log.e(TAG, "onError: firstError " + firstError);
            Log.e(TAG, "onError: secondError " + secondError.toString());
        } catch (e1: Exception) {
            Log.e(TAG, "onError inner funtion: $e1");
        }
    }

    /**
     * A new subscription is made only when the client has no channel under this name; otherwise
     * the field just takes the existing channel, subscribed or not. Exceptions go to Crashlytics
     * rather than to the caller.
     */
    fun subscribePrivateChannel(channelName: String) {
        try {
            privateChannel = pusher?.getPrivateChannel(channelName)
            if (privateChannel != null) {
                if (privateChannel!!.isSubscribed) {
                    Log.e(TAG, "subscribePrivateChannel: channel already subscribe ");
                } else {
                    Utils.logError(TAG, "pusher instance getPrivate Channel");
                    privateChannel = pusher?.getPrivateChannel(channelName)
                }
            } else {
                Utils.logError(TAG, "pusher instance null");
                privateChannel = pusher!!.subscribePrivate(channelName, this)
            }
        } catch (e: Exception) {
            Crashlytics.logException(e);
        }
    }

    override fun onAuthenticationFailure(firstError: String, e: Exception) {
        Log.e(TAG, "onAuthenticationFailure: " + firstError);
        Log.e(TAG, "onAuthenticationFailure:Exception e" + e);
    }

    override fun onSubscriptionSucceeded(succeed: String) {
        Log.e(TAG, "onSubscriptionSucceeded:" + succeed);
    }

    override fun onEvent(event: PusherEvent?) {
        //it will call every time, when subscriber receives an event
        TODO("not implemented")
    }

    fun trigger(locationObject: String) {
        // The enum name is compared as text; a null client gives "null", which matches no state
        // and lands in the else branch.
        val connectionState = pusher?.getConnection()?.getState()?.name.toString()
        if (connectionState == ConnectionState.CONNECTED.toString()) {
            try {
                // Pusher accepts client-sent events only when their name starts with "client-".
                privateChannel?.trigger("client-" + eventName, locationObject)
            } catch (e: Exception) {
                Utils.logError(TAG, e.message + "")
            }
        } else {
            // Only a DISCONNECTED client during a started trip is reconnected and resubscribed;
            // this payload is not sent, and other states such as CONNECTING are only logged.
            if (connectionState == ConnectionState.DISCONNECTED.toString()) {
                if (SharedPreferenceHelper.getPref(CONSTANT.TRIP_START, false)) {
                    Utils.logError(TAG, "again pusher connect connection statte " + pusher?.getConnection()?.getState()?.name)
                    pusher?.connect();
                    subscribePrivateChannel(SharedPreferenceHelper.getPref(CONSTANT.PUSHER_CHANNEL_NAME, ""));
                } else {
                    Utils.logError(TAG, "connection statte " + pusher?.getConnection()?.getState()?.name)
                }
            }
            Utils.logError(TAG, "connection statte " + pusher?.getConnection()?.getState()?.name)
        }
    }


    private fun unSubscribeChannel() {
        try {
            pusher?.unsubscribe("private-" + channelName)
        } catch (e: Exception) {
            Utils.logError(TAG, e.message!!)
        }
    }

    private fun disconnectPusher() {
        try {
            pusher?.disconnect()
        } catch (e: Exception) {
            Utils.logError(TAG, e.message!!)
        }
    }

    /**
     * Unsubscribes from the channel named at construction, then disconnects.
     */
    fun reset() {
        try {
            unSubscribeChannel()
            disconnectPusher()
        } catch (e: Exception) {
            Utils.logError(TAG, e.message!!)
        }

    }
}
