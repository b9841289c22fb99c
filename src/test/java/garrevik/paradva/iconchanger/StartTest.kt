/*
 * Robolectric tests of how the app starts. The launcher activity is the splash, which routes to
 * PayActivity until a purchase is recorded and to DashboardActivity after. Its Branch listener
 * stores the referral channel under "adChannel" only when one is given. The Application class
 * starts the Facebook SDK and Branch.
 */
package garrevik.paradva.iconchanger

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper

import androidx.preference.PreferenceManager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.facebook.FacebookSdk

import io.branch.referral.Branch
import io.branch.referral.BranchError

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.util.concurrent.TimeUnit

import garrevik.paradva.iconchanger.ui.PayActivity

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /** Starts the app as the launcher does and returns the screen it lands on after the splash. */
    private fun splashOpens(): Class<*> {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        assertTrue(splash is SplashActivity)
        // Three seconds of main-looper time let the splash's delay pass before the test checks
        // where it went.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        assertTrue(splash.isFinishing)
        val landed = Class.forName(shadowOf(splash).nextStartedActivity.component!!.className)
        println("${launcher.simpleName} opened ${landed.simpleName}")
        return landed
    }

    @Test
    fun splashOpensPayScreenUntilPurchasedThenDashboard() {
        assertEquals(PayActivity::class.java, splashOpens())

        // The purchase goes through a separate PayActivity. The splash reads it on the next launch
        // because the flag lives in SharedPreferences shared across the app.
        Robolectric.buildActivity(PayActivity::class.java).setup().get().onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
            mutableListOf(purchasedSubscription())
        )
        assertEquals(DashboardActivity::class.java, splashOpens())
    }

    @Test
    fun referralChannelIsStoredOnlyWhenGiven() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // A link that reopens the app starts the session again.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.app.link/x")))
        val splash = controller.get()
        // The listener is private, so reflection reads it and the test calls it directly with
        // chosen results instead of waiting for Branch's servers.
        val field = SplashActivity::class.java.getDeclaredField("branchReferralInitListener")
        field.isAccessible = true
        val listener = field.get(splash) as Branch.BranchReferralInitListener
        val preferences = PreferenceManager.getDefaultSharedPreferences(splash)

        // The "~channel" value "facebook" is stored under "adChannel".
        listener.onInitFinished(JSONObject().put("~channel", "facebook"), null)
        assertEquals("facebook", preferences.getString("adChannel", null))

        // An empty channel, a missing one and an error result all leave the stored value as it
        // was.
        listener.onInitFinished(JSONObject().put("~channel", ""), null)
        listener.onInitFinished(JSONObject(), null)
        listener.onInitFinished(null, BranchError("no server", BranchError.ERR_BRANCH_NO_CONNECTIVITY))
        assertEquals("facebook", preferences.getString("adChannel", null))
    }

    @Test
    fun appStartsFacebookAndBranch() {
        // Robolectric builds the manifest's Application class before each test, so its startup
        // work has already run.
        assertTrue(RuntimeEnvironment.getApplication() is App)
        assertTrue(FacebookSdk.isInitialized())
        assertNotNull(Branch.getInstance())
    }
}

/** A subscription as Play reports it once bought. */
fun purchasedSubscription() = Purchase(
    """{"orderId":"GPA.1","packageName":"garrevik.paradva.iconchanger","productId":"iconchanger.yearly.com",""" +
        """"purchaseTime":1,"purchaseState":0,"purchaseToken":"token","acknowledged":false}""",
    "signature"
)
