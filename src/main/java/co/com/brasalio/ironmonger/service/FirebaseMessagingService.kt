/*
 * Relays Firebase Cloud Messaging data messages and new device tokens to CleverTap. Only data
 * payloads that CleverTap marks as its own become notifications.
 */
package co.com.brasalio.ironmonger.service

import android.os.Bundle
import android.util.Log
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.messaging.RemoteMessage

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        try {
            if (message.data.isNotEmpty()) {
                // Copies each data entry into a Bundle as a string, the form CleverTap inspects.
                val extras = Bundle().apply {
                    for ((key, value) in message.data) {
                        putString(key, value)
                    }
                }

                val info = CleverTapAPI.getNotificationInfo(extras)
                if (info.fromCleverTap) {
                    Log.i("FMService", "From CleverTap extras: $extras")
                    CleverTapAPI.createNotification(applicationContext, extras)
                }
            }
        } catch (t: Throwable) {
            // Any Throwable is logged and swallowed, so a bad payload drops silently.
            Log.d("FMService", "Error parsing FCM message", t)
        }
    }

    override fun onNewToken(token: String) {
        val defaultInstance = CleverTapAPI.getDefaultInstance(applicationContext)
        // If there is no default instance, the call is skipped and the token is not registered.
        defaultInstance?.pushFcmRegistrationId(token, true)
    }
}
