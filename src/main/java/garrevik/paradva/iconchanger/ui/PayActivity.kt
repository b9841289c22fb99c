/*
 * Shows a subscription screen with a looping intro video and a pulsing pay button, and sends every
 * purchase for a single yearly product through BillingManager. Each purchase button first stores a
 * number in state and then calls startPurchaseFlow. The billing result arrives in
 * onPurchasesUpdated, which reads state to choose the analytics event on success or the follow-up
 * dialog on failure. On success the purchased flag is written to TinyDb, the purchase is
 * acknowledged and the screen hands off to DashboardActivity. A failure from the main button opens
 * the recovery dialog, and closing that dialog opens the permission dialog, so the offers chain
 * one after another.
 */
package garrevik.paradva.iconchanger.ui

import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.RawResourceDataSource

import garrevik.paradva.iconchanger.BaseActivity
import garrevik.paradva.iconchanger.DashboardActivity
import garrevik.paradva.iconchanger.R
import garrevik.paradva.iconchanger.billing.BillingManager
import garrevik.paradva.iconchanger.billing.NBranch
import garrevik.paradva.iconchanger.billing.TinyDb
import garrevik.paradva.iconchanger.databinding.ActivityPayBinding

class PayActivity : BaseActivity(), PurchasesUpdatedListener, View.OnClickListener {

    lateinit var binding: ActivityPayBinding
    /**
     * Records which button started the current purchase flow: 0 is the main pay button, 1 is
     * recovery subscribe, 2 is permission subscribe and 3 is recovery free trial.
     * onPurchasesUpdated reads it, so it must be set before startPurchaseFlow is called.
     */
    var state = 0
    lateinit var player: SimpleExoPlayer
    /**
     * Built in init, with this activity passed as both constructor arguments.
     */
    lateinit var billingManager: BillingManager
    lateinit var tinyDb: TinyDb

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Logged once per onCreate, before any button can fire its click event.
        NBranch.Event(this, "subscribe_view")
        init()
        initPlayer()
    }

    private fun init() {
        // Both helpers are created here, before any button can start a purchase, so
        // onPurchasesUpdated can always use them.
        billingManager = BillingManager(this, this)
        tinyDb = TinyDb(this)

        binding.tvDescription.movementMethod = ScrollingMovementMethod()
        binding.ivClose.setOnClickListener(this)
        binding.ivPay.setOnClickListener(this)


        // Passes the product id, the target view and that view's current layout text to setprice.
        billingManager.setprice("iconchanger.yearly.com", binding.tvPrice, binding.tvPrice.text.toString())

        // The Handler is bound to the main looper, so the close button becomes visible on the UI
        // thread 3000 ms after init.
        android.os.Handler(Looper.getMainLooper()).postDelayed({
            binding.ivClose.visibility = View.VISIBLE
        }, 3000)


        // The returned AnimatorSet is discarded, so the pay button pulses for as long as the
        // activity lives.
        animView(binding.ivPay)
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {
    }


    private fun initPlayer() {
        player = ExoPlayerFactory.newSimpleInstance(
            this,
            DefaultRenderersFactory(this),
            DefaultTrackSelector(),
            DefaultLoadControl()
        )
        binding.playerView.player = player
        player.playWhenReady = true
        // Starts at window 0, position 0 ms.
        player.seekTo(0, 0)


        // The video is read from the app's raw resources, so playback needs no network.
        val rawResourceUri = RawResourceDataSource.buildRawResourceUri(R.raw.intro)


        val dataSourceFactory =
            DefaultDataSourceFactory(this, "exoplayer")

        // This is the MediaSource representing the media to be played.
        val videoSource: MediaSource =
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(rawResourceUri)
        // REPEAT_MODE_ALL restarts the single video whenever it ends.
        player.repeatMode = Player.REPEAT_MODE_ALL
        // Prepare the player with the source.
        player.prepare(videoSource, true, false)

    }


    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<com.android.billingclient.api.Purchase>?
    ) {
        // Success needs an OK response and at least one purchase in PURCHASED. For example, an OK
        // result whose only purchase is PENDING makes any return false, so the code takes the else
        // branch and, with state 0, opens the recovery dialog.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
            purchases?.any { it.purchaseState == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED } == true
        ) {
            tinyDb.putBoolean("purchased", true)
            // Receives the whole result and the whole list, not only the purchased entries.
            billingManager.acknowledgement(billingResult, purchases)
            // Values of state outside 0 to 3 log no event but still open the dashboard.
            when (state) {
                0 -> {
                    NBranch.Event(this, "subscribe_purchase")
                }
                1 -> {
                    NBranch.Event(this, "redeem_button1_purchase")
                }
                2 -> {
                    NBranch.Event(this, "step2_purchase")
                }
                3 -> {
                    NBranch.Event(this, "redeem_button2_purchase")
                }

            }
            startActivity(Intent(this, DashboardActivity::class.java))
            // Finishing removes this screen from the back stack, so the user cannot return to the
            // paywall after buying.
            finish()
        } else {
            // With state 2, a failure from the permission dialog opens nothing more and leaves the
            // main screen showing.
            when (state) {
                0 -> {
                    openRepayDilog()
                }
                1, 3 -> {
                    openPermission()
                }
            }
        }
    }

    /**
     * Two-step dialog: the first button switches it to the subscribe step, and the second starts
     * the purchase with state 2.
     */
    private fun openPermission() {
        val dialog = Dialog(this, R.style.Theme_IconChanger)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        // The window is shown while it cannot take focus, so the immersive flags set below are not
        // reset when it appears. The flag is cleared right after show so the dialog can take
        // focus.
        dialog.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        dialog.window!!.addFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        val decorView = dialog.window!!.decorView
        // Hides the status and navigation bars in sticky immersive mode and lays the content out
        // behind them.
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and above, the content also extends into the display cutout on the short
            // edges.
            dialog.window!!.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        // Back presses and outside touches do not dismiss it; only the close and subscribe buttons
        // do.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dilog_permission)
        val ivClose = dialog.findViewById(R.id.iv_close) as ImageView
        val tvPrice = dialog.findViewById(R.id.tv_price) as TextView
        val tvDescription = dialog.findViewById(R.id.tv_description) as TextView
        val tvPermissionOn = dialog.findViewById(R.id.tv_permission_on) as TextView
        val tvSubscribe = dialog.findViewById(R.id.tv_subscribe) as TextView
        tvDescription.movementMethod = ScrollingMovementMethod.getInstance()
        // The handle is kept so this pulse can be stopped when the dialog moves to the second
        // step.
        val anim = animView(tvPermissionOn)
        tvPermissionOn.setOnClickListener {
            anim.cancel()
            animView(tvSubscribe)
            // The price view's text is replaced by a string resource, which setprice then receives
            // as its third argument instead of the layout text.
            tvPrice.text = getString(R.string.permission_subscribe_text)
            billingManager.setprice("iconchanger.yearly.com", tvPrice, tvPrice.text.toString())
            tvPermissionOn.setBackgroundResource(R.mipmap.btn_permission)
            tvSubscribe.setBackgroundResource(R.mipmap.btn_permisssion_selected)
            // Disabling the first button makes the step switch run only once.
            tvPermissionOn.isEnabled = false
            tvSubscribe.isEnabled = true
            NBranch.Event(this, "step2_view")
            tvPermissionOn.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                getDrawable(R.mipmap.ic_checkmark_small),
                null
            )
            tvPermissionOn.setTextColor(Color.parseColor("#FF303133"))
            tvSubscribe.setTextColor(Color.WHITE)
        }
        // The first price fill uses the text from the dialog layout.
        billingManager.setprice("iconchanger.yearly.com", tvPrice, tvPrice.text.toString())
        tvSubscribe.setOnClickListener {
            dialog.dismiss()
            // Set before the purchase starts, so a success logs step2_purchase and a failure shows
            // no further dialog.
            state = 2
            NBranch.Event(this, "step2_click")
            billingManager.startPurchaseFlow(
                "iconchanger.yearly.com"
            )
        }
        // Hidden at first and shown again 3000 ms later, the same delay used on the main screen.
        ivClose.visibility = View.GONE
        android.os.Handler(Looper.getMainLooper()).postDelayed({
            ivClose.visibility = View.VISIBLE
        }, 3000)
        ivClose.setOnClickListener {
            dialog.dismiss()
        }
        // The dialog is not shown if the activity is already closing, which avoids adding a window
        // to an activity that is going away.
        if (!isFinishing)
            dialog.show()
        dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)


    }

    /**
     * Recovery dialog: its two purchase buttons set state to 1 or 3, and a failure with either
     * value opens the permission dialog.
     */
    private fun openRepayDilog() {
        NBranch.Event(this, "redeem_view")
        val dialog = Dialog(this, R.style.Theme_IconChanger)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        dialog.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        dialog.window!!.addFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        val decorView = dialog.window!!.decorView
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            dialog.window!!.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dilog_recovery1)
        val ivClose = dialog.findViewById(R.id.iv_close) as ImageView
        val tvSubscribe = dialog.findViewById(R.id.tv_subscribe) as TextView
        val tvFreetrial = dialog.findViewById(R.id.tv_freetrial) as TextView
        val tvDescription = dialog.findViewById(R.id.tv_description) as TextView
        val tvPrice = dialog.findViewById(R.id.tv_price) as TextView
        tvDescription.movementMethod = ScrollingMovementMethod.getInstance()
        billingManager.setprice("iconchanger.yearly.com", tvPrice, tvPrice.text.toString())
        tvSubscribe.setOnClickListener {
            dialog.dismiss()
            NBranch.Event(this, "redeem_button1_click")
            // State 1 maps to redeem_button1_purchase on success.
            state = 1
            billingManager.startPurchaseFlow(
                "iconchanger.yearly.com"
            )
        }
        tvFreetrial.setOnClickListener {
            dialog.dismiss()
            NBranch.Event(this, "redeem_button2_click")
            // State 3 maps to redeem_button2_purchase on success.
            state = 3
            billingManager.startPurchaseFlow(
                "iconchanger.yearly.com"
            )
        }
        ivClose.visibility = View.GONE
        android.os.Handler(Looper.getMainLooper()).postDelayed({
            ivClose.visibility = View.VISIBLE
        }, 3000)
        ivClose.setOnClickListener {
            dialog.dismiss()
            // Declining the recovery offer leads straight into the two-step permission offer.
            openPermission()
        }
        if (!isFinishing)
            dialog.show()
        dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)


    }


    /**
     * The main close button opens the recovery dialog instead of finishing the activity.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                openRepayDilog()
            }
            R.id.iv_pay -> {
                // Reset to 0 so that the result of a purchase from the main button is not logged
                // under an earlier dialog's event.
                state = 0
                NBranch.Event(this, "subscribe_click")
                billingManager.startPurchaseFlow(
                    "iconchanger.yearly.com"
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The billing manager is torn down together with the activity that created it.
        billingManager.destroy()
    }


    /**
     * Scales the view between 0.9 and 1 on both axes, reversing forever. Each leg takes 1000 ms,
     * so one full pulse lasts 2000 ms. The set is returned so a caller can cancel it.
     */
    fun animView(view: View): AnimatorSet {
        val anim = ObjectAnimator.ofFloat(view, "scaleX", 0.9f, 1f)
        val anim2 = ObjectAnimator.ofFloat(view, "scaleY", 0.9f, 1f)
        anim.repeatCount = ObjectAnimator.INFINITE
        anim.repeatMode = ObjectAnimator.REVERSE
        anim2.repeatCount = ObjectAnimator.INFINITE
        anim2.repeatMode = ObjectAnimator.REVERSE
        val animatorSet = AnimatorSet()
        animatorSet.duration = 1000
        animatorSet.play(anim).with(anim2)
        animatorSet.start()
        return animatorSet
    }
}
