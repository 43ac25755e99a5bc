package com.velvilia.driver.utils

/**
 * Keys for SharedPreferenceHelper entries plus request codes. Changing a key string leaves values
 * stored under the old key unread.
 */
interface CONSTANT {
    companion object {

        val ALARM_TIME = "ALARM_TIME"
        val ALARM_PENDING_INTENT_ID: Int = 76
        val IS_TRIP_ALARM_SCHEDULE = "IS_TRIP_ALARM_SCHEDULE"
        val NOTIFICATION_INSTANCE_ID =
            "NOTIFICATION_INSTANCE_ID" //service instance for push notification user authentication.
        val IS_NOTIF_AUTH = "IS_NOTIF_AUTH"
        val NOTIFICATION_PREFIX =
            "NOTIFICATION_PREFIX" //prefix for push notification subscribe driver with get prefix and append with user id.
        val NOTIFICATION_AUTH_URL = "NOTIFICATION_AUTH_URL"
        val TRIP_START_TIME = "TRIP_START_TIME"
        val TRIP_LOG_ID = "trip_log_id"
        val POLLING_RANGE = "POLLING_RANGE" //get polling range
        val PUSHER_EVENT = "PUSHER_EVENT" //get pusher event
        val PUSHER_API_KEY = "PUSHER_API_KEY" //get pusher api key
        val PUSHER_CLUSTER = "PUSHER_CLUSTER" //get pusher cluster
        val PUSHER_CHANNEL_NAME = "PUSHER_CHANNEL_NAME" //get pusher channel
        val SOCKET_URL = "SOCKET_URL" //get socket url
        val VEHICLE_ITEM = "VEHICLE_ITEM" //Store the selected vehicle
        /**
         * The two request codes must stay distinct so permission and settings results can be told
         * apart.
         */
        val LOCATION_REQUEST_CODE = 22 //Request code for location permission
        val LOCATION_ENABLED_LOCATION_CODE = 21 //Request code for locationenabled settings screen

        val TRIP_START = "TRIP_START"
        val AUTH_TOKEN = "AUTH_TOKEN"
        val FBTOKEN = "fb_token"
        val TRIP_ID = "TRIP_ID"
        val APP_VERSION_PRORITY = "APP_VERSION_PRORITY"

        /**
         * HH is the 24-hour clock, so 13:05:00 rather than 01:05:00.
         */
        val FULL_DATE_TIME_FORMATE = "yyyy-MM-dd HH:mm:ss"
        val TIME_FORMATE = "HH:mm:ss"

    }
}
