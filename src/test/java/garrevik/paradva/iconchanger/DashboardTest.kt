/*
 * Robolectric tests that drive DashboardActivity and the screens it opens. setUp installs two
 * launcher apps and a gallery, then starts the dashboard. The helpers click views and idle the
 * main looper. They also build RecyclerView rows straight from the adapters and send activity
 * results back through the shadow. pickApp goes through AppListActivity with request 123.
 * openSheetRow taps a bottom-sheet row, which starts request 112 for the album or 111 for the
 * library. receiveIcon waits until the background load has set both dashboard.bitmap and the
 * replacement icon's drawable.
 */
package garrevik.paradva.iconchanger

import android.app.Activity
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ShortcutManager
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.provider.MediaStore
import android.provider.Settings
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppOpsManager
import org.robolectric.shadows.ShadowToast

import java.io.File

import garrevik.paradva.iconchanger.dilog.BottomSheetDialog
import garrevik.paradva.iconchanger.ui.IconLibraryActivity

@RunWith(RobolectricTestRunner::class)
class DashboardTest {

    /**
     * The Application Robolectric creates afresh for each test.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var dashboard: DashboardActivity

    @Before
    fun setUp() {
        // With the app's own launcher entry, these give the three rows the list test expects.
        installLauncherApp("com.example.camera", "Camera")
        installLauncherApp("com.example.calendar", "Calendar")
        // A gallery that answers the album's pick intent, as a device has one.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.gallery"; name = "Pick" } }
        )
        // setup() runs the activity through create, start and resume, so its views and click
        // listeners exist before a test clicks them.
        dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
    }

    /**
     * nonLocalizedLabel gives each app a fixed label to show. The MAIN/LAUNCHER filter on
     * "<package>.Main" makes launcher queries find it; for example "com.example.camera" gets the
     * component "com.example.camera.Main".
     */
    private fun installLauncherApp(packageName: String, label: String) {
        val packageManager = shadowOf(app.packageManager)
        packageManager.installPackage(PackageInfo().also {
            it.packageName = packageName
            it.applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
        })
        val component = ComponentName(packageName, "$packageName.Main")
        packageManager.addActivityIfNotPresent(component)
        packageManager.addIntentFilterForActivity(
            component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
        )
    }

    /**
     * Runs the tasks now due on the main looper, which Robolectric otherwise leaves queued.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until work on background threads has brought the condition about. */
    private fun waitFor(condition: () -> Boolean) {
        // Gives background work up to 20 seconds. Each pass idles the main looper so results
        // posted back to it get applied, then sleeps 10 ms so other threads can run.
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            idle()
            Thread.sleep(10)
        }
    }

    /**
     * Idling after the click lets work that the click posted, such as starting activities or
     * fragment transactions, finish before the test asserts.
     */
    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * The type comes from the call site, for example view<ImageView>(R.id.iv_dest_app).
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    /** The row of a RecyclerView's adapter at position, built and bound by that adapter. */
    @Suppress("UNCHECKED_CAST")
    private fun row(list: RecyclerView, position: Int): View {
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder.itemView
    }

    /**
     * The !! fails if no adapter is set yet, which is why the list test waits for one first.
     */
    private fun rows(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { row(list, it) }

    /**
     * The source icon must start AppListActivity for result with request code 123. The given code
     * and data then go back to the dashboard as that request's result.
     */
    private fun pickApp(resultCode: Int, result: Intent?) {
        click(dashboard, R.id.iv_src_app)
        val started = shadowOf(dashboard).nextStartedActivityForResult
        assertEquals(AppListActivity::class.java.name, started.intent.component!!.className)
        assertEquals(123, started.requestCode)
        shadowOf(dashboard).receiveResult(started.intent, resultCode, result)
    }

    /**
     * A tapped row must close the sheet tagged "ModalBottomSheet" and start an activity for
     * result: 112 for the album row, 111 for the library row. The request intent is returned so
     * the test can answer it.
     */
    private fun openSheetRow(row: Int): Intent {
        click(dashboard, R.id.iv_dest_app)
        val sheet = dashboard.supportFragmentManager.findFragmentByTag("ModalBottomSheet") as BottomSheetDialog
        sheet.requireView().findViewById<View>(row).performClick()
        idle()
        assertNull(dashboard.supportFragmentManager.findFragmentByTag("ModalBottomSheet"))
        return shadowOf(dashboard).nextStartedActivityForResult.let {
            assertEquals(if (row == R.id.lay_album) 112 else 111, it.requestCode)
            it.intent
        }
    }

    /**
     * Clearing bitmap first lets waitFor tell a fresh icon from an earlier one. assertSame then
     * proves the image view shows exactly the stored bitmap.
     */
    private fun receiveIcon(request: Intent, result: Intent) {
        dashboard.bitmap = null
        shadowOf(dashboard).receiveResult(request, Activity.RESULT_OK, result)
        waitFor { dashboard.bitmap != null && dashboard.view<ImageView>(R.id.iv_dest_app).drawable != null }
        assertSame(dashboard.bitmap, (dashboard.view<ImageView>(R.id.iv_dest_app).drawable as BitmapDrawable).bitmap)
    }

    private fun pickLibraryIcon(path: String) = receiveIcon(openSheetRow(R.id.lay_theme), Intent().putExtra("data", path))

    @Test
    fun appListListsLauncherAppsFiltersAndReturnsTheTappedOne() {
        val list = Robolectric.buildActivity(AppListActivity::class.java).setup().get()
        val recycler = list.view<RecyclerView>(R.id.recyler_list)
        val search = list.view<EditText>(R.id.et_search)
        waitFor { recycler.adapter != null }
        assertTrue(search.isEnabled)
        val labels = { rows(recycler).map { it.findViewById<TextView>(R.id.tv_name).text.toString() } }
        assertEquals(setOf("Camera", "Calendar", app.getString(R.string.app_name)), labels().toSet())
        assertTrue(rows(recycler).all { it.findViewById<ImageView>(R.id.iv_logo).drawable != null })

        // Matching ignores case. "MER" in "Camera" starts at index 2 and ends at 5, so the bold
        // span covers "mer".
        search.setText("MER")
        assertEquals(listOf("Camera"), labels())
        val name = row(recycler, 0).findViewById<TextView>(R.id.tv_name).text as Spanned
        val bold = name.getSpans(0, name.length, TextAppearanceSpan::class.java).single()
        assertEquals(Typeface.BOLD, bold.textStyle)
        assertEquals(2 to 5, name.getSpanStart(bold) to name.getSpanEnd(bold))

        // Clearing the query brings all three rows back, and "ca" keeps only Camera and Calendar.
        search.setText("")
        assertEquals(3, labels().size)
        search.setText("ca")
        assertEquals(setOf("Camera", "Calendar"), labels().toSet())

        // Tapping a row returns its package under "packagename" with RESULT_OK and finishes the
        // list.
        rows(recycler).first { it.findViewById<TextView>(R.id.tv_name).text.toString() == "Calendar" }.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        assertEquals("com.example.calendar", shadowOf(list).resultIntent.getStringExtra("packagename"))
        assertTrue(list.isFinishing)

        // A second instance checks that the back arrow alone finishes the screen.
        val other = Robolectric.buildActivity(AppListActivity::class.java).setup().get()
        click(other, R.id.iv_back)
        assertTrue(other.isFinishing)
    }

    @Test
    fun pickedAppFillsNameAndIcon() {
        pickApp(Activity.RESULT_CANCELED, null)
        assertEquals("", dashboard.view<EditText>(R.id.et_name).text.toString())
        assertNull(dashboard.view<ImageView>(R.id.iv_src_app).drawable)

        pickApp(Activity.RESULT_OK, Intent().putExtra("packagename", "com.example.camera"))
        assertEquals("Camera", dashboard.view<EditText>(R.id.et_name).text.toString())
        assertNotNull(dashboard.view<ImageView>(R.id.iv_src_app).drawable)
    }

    @Test
    fun albumImageBecomesTheNewIcon() {
        // The album row sends a chooser that wraps ACTION_PICK. The test answers it with the Uri
        // of a PNG copied from the app's assets into cacheDir.
        val request = openSheetRow(R.id.lay_album)
        assertEquals(Intent.ACTION_CHOOSER, request.action)
        assertEquals(Intent.ACTION_PICK, request.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)

        val image = File(dashboard.cacheDir, "picked.png")
        app.assets.open("two/icon_1.png").use { input -> image.outputStream().use { input.copyTo(it) } }
        receiveIcon(request, Intent().setData(Uri.fromFile(image)))
    }

    @Test
    fun iconLibraryShowsSixThemesAndReturnsTheTappedIcon() {
        val request = openSheetRow(R.id.lay_theme)
        assertEquals(IconLibraryActivity::class.java.name, request.component!!.className)

        val library = Robolectric.buildActivity(IconLibraryActivity::class.java, request).setup().get()
        val tabs = library.view<TabLayout>(R.id.tbalayout)
        val titles = listOf(R.string.theme_1, R.string.theme_2, R.string.theme_3, R.string.theme_4, R.string.theme_5, R.string.theme_6)
        assertEquals(titles.map { library.getString(it) }, (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // ViewPager2 shows its pages through a RecyclerView that is its first child, so pages can
        // be bound with row like any list.
        val pages = library.view<ViewPager2>(R.id.pager).getChildAt(0) as RecyclerView
        val page = row(pages, 5).findViewById<RecyclerView>(R.id.recyler)
        assertEquals(app.assets.list("unicon")!!.size, page.adapter!!.itemCount)
        row(page, 1).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(library).resultCode)
        val path = shadowOf(library).resultIntent.getStringExtra("data")!!
        assertEquals("unicon/" + app.assets.list("unicon")!![1], path)

        // The library's own result intent goes back to the dashboard as request 111's answer.
        receiveIcon(request, shadowOf(library).resultIntent)
    }

    @Test
    fun replacePinsAShortcutOnlyWithNameIconAndPermission() {
        click(dashboard, R.id.tv_replace)
        assertEquals(app.getString(R.string.select_application), ShadowToast.getTextOfLatestToast())

        pickApp(Activity.RESULT_OK, Intent().putExtra("packagename", "com.example.camera"))
        click(dashboard, R.id.tv_replace)
        assertEquals(app.getString(R.string.add_replacement_icon), ShadowToast.getTextOfLatestToast())

        pickLibraryIcon("cartoon/icon_1.png")
        click(dashboard, R.id.tv_replace)
        assertEquals("Created successfully", ShadowToast.getTextOfLatestToast())
        val shortcut = app.getSystemService(ShortcutManager::class.java).pinnedShortcuts.single()
        assertEquals("Camera", shortcut.shortLabel.toString())
        assertEquals("com.example.camera", shortcut.intent!!.component!!.packageName)

        val appOps = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // Setting operation 10017 to MODE_IGNORED for this app makes replace ask for permission.
        // It then opens the app's details page in Settings instead of pinning.
        shadowOf(appOps).setMode(10017, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        click(dashboard, R.id.tv_replace)
        assertEquals(app.getString(R.string.open_permission), ShadowToast.getTextOfLatestToast())
        val settings = shadowOf(dashboard).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(Uri.fromParts("package", app.packageName, null), settings.data)
    }

    /** A system that doesn't know the vendor's shortcut operation, as most brands' systems don't. */
    @Implements(AppOpsManager::class)
    class SystemWithoutVendorOperation : ShadowAppOpsManager() {
        @Implementation
        override fun checkOpNoThrow(op: Int, uid: Int, packageName: String): Int =
            throw IllegalArgumentException("Bad operation #$op")
    }

    @Test
    @Config(shadows = [SystemWithoutVendorOperation::class])
    fun replacePinsAShortcutWhereTheSystemLacksTheVendorOperation() {
        pickApp(Activity.RESULT_OK, Intent().putExtra("packagename", "com.example.camera"))
        pickLibraryIcon("cartoon/icon_1.png")
        click(dashboard, R.id.tv_replace)
        assertEquals("Camera", app.getSystemService(ShortcutManager::class.java).pinnedShortcuts.single().shortLabel.toString())
    }
}
