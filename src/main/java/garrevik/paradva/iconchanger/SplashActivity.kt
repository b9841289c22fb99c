/*
 * Starts a Branch session and, after three seconds, opens either the dashboard or the pay screen,
 * depending on the stored "purchased" flag. The session starts in onStart with the intent's data
 * and starts again when a new intent arrives. On success, the listener saves the link's channel in
 * the default shared preferences. The delayed navigation is posted to a main-thread handler, which
 * onDestroy clears.
 */
package garrevik.paradva.iconchanger

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import androidx.preference.PreferenceManager

import io.branch.referral.Branch
import io.branch.referral.validators.IntegrationValidator

import garrevik.paradva.iconchanger.billing.TinyDb
import garrevik.paradva.iconchanger.ui.PayActivity

class SplashActivity : BaseActivity() {

    lateinit var tinyDB: TinyDb
    private val handler = android.os.Handler(Looper.getMainLooper())

    private val branchReferralInitListener: Branch.BranchReferralInitListener =
        Branch.BranchReferralInitListener { referringParams, error ->
            if (error == null) {
                Log.d("BRANCH SDK", referringParams.toString())
                IntegrationValidator.validate(this@SplashActivity)

                // optString falls back to "", and the check below skips saving in that case, so a
                // link without a channel keeps the previously stored one.
                val channel = referringParams!!.optString("~channel","")
                if(!TextUtils.isEmpty(channel)){
                    try {
                        // commit() writes synchronously. A failure is swallowed, leaving the old
                        // value in place.
                        PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
                            .putString("adChannel",channel).commit()
                    }catch (e:Exception){

                    }
                }

            } else {
                Log.d("BRANCH SDK", error.message)
            }
        }
    override fun onStart() {
        super.onStart()

        // onStart runs again each time the activity returns to the foreground, so the session is
        // initialised again each time.
        Branch.sessionBuilder(this)
            .withCallback(branchReferralInitListener)
            .withData(if (this.intent != null) this.intent.data else null)
            .init()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so that later reads of intent see the latest link before the
        // session restarts.
        setIntent(intent)
        Branch.sessionBuilder(this).withCallback(branchReferralInitListener).reInit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        tinyDB = TinyDb(this)

        handler.postDelayed({
            if (tinyDB.getBoolean("purchased"))
                startActivity(Intent(this, DashboardActivity::class.java))
            else startActivity(Intent(this, PayActivity::class.java))

            // Finishing here means Back from the next screen doesn't return to the splash.
            finish()
        }, 3000)
    }

    override fun onDestroy() {
        // A splash that is left or rotated before the delay ends opens no screen.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
