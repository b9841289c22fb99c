/*
 * Sets up app-wide services when the process starts: the Facebook helper and the Branch instance
 * first, then a background lookup of the advertising ID. The companion object holds mutable
 * process-wide values; AAID keeps its initial value until that lookup finishes, so code that reads
 * it earlier gets the initial value.
 */
package garrevik.paradva.iconchanger

import android.app.Application
import android.content.Context

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException

import io.branch.referral.Branch

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import garrevik.paradva.iconchanger.billing.FacebookHelper

class App : Application() {

    companion object {
        /**
         * Lets Java callers read and write AAID as a plain static field.
         */
        @JvmField
        var AAID = ""
        var PHOTO_TRANSLATE = 0
        var VOICE_TRANSLATE = 0
        var TRANSLATE = 0
    }

    override fun onCreate() {
        super.onCreate()

        FacebookHelper.init(this)

        Branch.getAutoInstance(this)

        // The lookup blocks, so it runs on a background dispatcher, scoped to the process rather
        // than to any component.
        GlobalScope.launch (Dispatchers.Default){
            // AAID keeps its previous value when the advertising ID can't be read
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this@App)
                // A null ID leaves AAID unchanged.
                adInfo?.id?.let { AAID = it }

            } catch (e: IOException) {

            } catch (e: GooglePlayServicesRepairableException) {

            } catch (e: GooglePlayServicesNotAvailableException) {

            }

        }
    }
}
