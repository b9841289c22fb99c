/*
 * Starts the Facebook SDK and its app-event logging for the whole Application; StartTest checks
 * that the SDK reports itself initialized once the app has started.
 */
package garrevik.paradva.iconchanger.billing

import android.app.Application

import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger

object FacebookHelper {

    /**
     * Starts the Facebook SDK with the app id of the manifest, and its app events.
     */
    fun init(application: Application) {
        FacebookSdk.sdkInitialize(application)
        AppEventsLogger.activateApp(application)
    }
}
