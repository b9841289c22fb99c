/*
 * Robolectric tests of PayActivity: its looping intro video, its price text and the close button
 * that appears after a delay. They also check how failed purchase results move between the repay
 * and permission dialogs according to pay.state. A successful purchase stores "purchased" in
 * TinyDb, opens the dashboard and finishes the pay screen. Dialogs are told apart by the ids they
 * contain.
 */
package garrevik.paradva.iconchanger

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.upstream.RawResourceDataSource

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.util.concurrent.TimeUnit

import garrevik.paradva.iconchanger.billing.TinyDb
import garrevik.paradva.iconchanger.ui.PayActivity

@RunWith(RobolectricTestRunner::class)
class PayTest {

    /**
     * JUnit creates a new test object for each method, so every test starts with a fresh
     * PayActivity.
     */
    private val pay = Robolectric.buildActivity(PayActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun click(dialog: Dialog, id: Int) {
        dialog.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * findViewById on a dialog returns null when its layout lacks the id, so each kind is known by
     * a view only it has.
     */
    private fun isRepayDialog(dialog: Dialog) = dialog.isShowing && dialog.findViewById<View>(R.id.tv_freetrial) != null

    private fun isPermissionDialog(dialog: Dialog) =
        dialog.isShowing && dialog.findViewById<View>(R.id.tv_permission_on) != null

    /**
     * Reports a cancelled purchase with no items, the same path a failed flow takes. Setting state
     * first decides which dialog follows, and idle lets it show.
     */
    private fun notPurchased(state: Int) {
        pay.state = state
        pay.onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(),
            null
        )
        idle()
    }

    @Test
    fun payScreenLoopsIntroShowsPriceTextAndCloseAfterThreeSeconds() {
        assertSame(pay.player, pay.binding.playerView.player)
        assertEquals(Player.REPEAT_MODE_ALL, pay.player.repeatMode)
        assertEquals(
            RawResourceDataSource.buildRawResourceUri(R.raw.intro),
            pay.player.currentMediaItem!!.playbackProperties!!.uri
        )
        assertEquals(pay.getString(R.string.price_text), pay.binding.tvPrice.text.toString())
        assertEquals(View.GONE, pay.binding.ivClose.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, pay.binding.ivClose.visibility)
        pay.onBackPressed()
        assertFalse(pay.isFinishing)
    }

    @Test
    fun subscribeWithoutPlayOpensRepayAndOnlyAPurchaseUnlocks() {
        pay.binding.ivPay.performClick()
        idle()
        assertEquals(0, pay.state)
        assertTrue(isRepayDialog(latestDialog()))
        assertFalse(TinyDb(pay).getBoolean("purchased"))

        // States 1 and 3 lead to the permission dialog, while state 2 opens none; resetting
        // ShadowDialog first makes "none" show up as null.
        notPurchased(1)
        assertTrue(isPermissionDialog(latestDialog()))
        notPurchased(3)
        assertTrue(isPermissionDialog(latestDialog()))
        ShadowDialog.reset()
        notPurchased(2)
        assertNull(ShadowDialog.getLatestDialog())

        // An OK result with a bought subscription sets the flag, starts the dashboard and
        // finishes.
        pay.onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
            mutableListOf(purchasedSubscription())
        )
        assertTrue(TinyDb(pay).getBoolean("purchased"))
        assertEquals(DashboardActivity::class.java.name, shadowOf(pay).nextStartedActivity.component!!.className)
        assertTrue(pay.isFinishing)
    }

    @Test
    fun repayDialogRowsStartPurchasesAndCloseLeadsToPermission() {
        for ((row, state) in listOf(R.id.tv_subscribe to 1, R.id.tv_freetrial to 3)) {
            notPurchased(0)
            val repay = latestDialog()
            click(repay, row)
            assertFalse(repay.isShowing)
            assertEquals(state, pay.state)
            assertTrue(isPermissionDialog(latestDialog()))
        }
        notPurchased(0)
        val repay = latestDialog()
        click(repay, R.id.iv_close)
        assertFalse(repay.isShowing)
        assertTrue(isPermissionDialog(latestDialog()))
    }

    @Test
    fun permissionDialogStepsFromPermissionToSubscribe() {
        notPurchased(1)
        val permission = latestDialog()
        val tvSubscribe = permission.findViewById<TextView>(R.id.tv_subscribe)
        val tvPermissionOn = permission.findViewById<TextView>(R.id.tv_permission_on)
        assertFalse(tvSubscribe.isEnabled)

        click(permission, R.id.tv_permission_on)
        assertEquals(
            pay.getString(R.string.permission_subscribe_text),
            permission.findViewById<TextView>(R.id.tv_price).text.toString()
        )
        assertTrue(tvSubscribe.isEnabled)
        assertFalse(tvPermissionOn.isEnabled)

        click(permission, R.id.tv_subscribe)
        assertFalse(permission.isShowing)
        assertEquals(2, pay.state)
        assertSame(permission, latestDialog())
    }
}
