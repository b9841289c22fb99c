/*
 * Lets the user pick an installed app and a replacement image, from the gallery or from the
 * bundled icon library, then pins a launcher shortcut that opens that app under the typed name
 * with that image. Each pick comes back through onActivityResult under its own request code: 123
 * for the app list, 111 for the icon library and 112 for the gallery. These results fill
 * selectedPackage, the name field and the shared bitmap field. The replace click reads that state,
 * so both picks must finish first; it then checks an app-op through isAllowed and either calls
 * addShortcut or sends the user to a permission screen chosen by device brand.
 */
package garrevik.paradva.iconchanger

import android.app.Activity
import android.app.AppOpsManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.Process
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide

import java.util.Locale

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import garrevik.paradva.iconchanger.databinding.ActivityDashboardBinding
import garrevik.paradva.iconchanger.dilog.BottomSheetDialog
import garrevik.paradva.iconchanger.ui.IconLibraryActivity

class DashboardActivity : BaseActivity(), View.OnClickListener {

    private lateinit var binding: ActivityDashboardBinding
    var imageUri: Uri? = null
    /**
     * Replacement icon, written from background coroutines after a pick and read on the main
     * thread by the replace click, which refuses to go on while it is null.
     */
    var bitmap: Bitmap? = null
    /**
     * Package chosen in the app list; it starts empty and feeds getLaunchIntentForPackage when the
     * shortcut is built.
     */
    var selectedPackage: String = ""
    /**
     * Only tested for emptiness in handleImageRequest to decide whether to load; the load itself
     * reads imageUri.
     */
    var queryImageUrl: String = ""
    /**
     * Fallback value for queryImageUrl when a gallery result carries no data Uri.
     */
    var imgPath: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDashboardBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())
        // All three tappable views share onClick, which dispatches on the view id.
        binding.ivSrcApp.setOnClickListener(this)
        binding.ivDestApp.setOnClickListener(this)
        binding.tvReplace.setOnClickListener(this)

    }

    override fun onClick(v: View?) {

        // A null view gives no id, so the click is ignored.
        val id = v?.id ?: return

        when (id) {

            R.id.iv_src_app -> {
                // Request code 123 ties the app list's result to the branch in onActivityResult
                // that fills selectedPackage and the name field.
                startActivityForResult(Intent(this, AppListActivity::class.java), 123)
            }

            R.id.tv_replace -> {

                // Checks run in order: permission, then a non-empty name, then a loaded bitmap;
                // the first failure shows its own message or permission route and stops there.
                if (isAllowed(this)) {
                    // addShortcut needs this intent to be non-null on Android O and later.
                    val originIntent =
                        packageManager.getLaunchIntentForPackage(selectedPackage)
                    if (binding.etName.text.toString()
                            .length > 0
                    ) {
                        if (bitmap != null) {
                            addShortcut(
                                binding.etName.getText().toString(), bitmap!!,
                                originIntent
                            )
                        } else {
                            Toast.makeText(
                                this,
                                getString(R.string.add_replacement_icon), Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        Toast.makeText(
                            this,
                            getString(R.string.select_application), Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    initPermission()

                }
            }

            R.id.iv_dest_app -> {

                // The sheet offers the two image sources that onBottomsheetClick handles.
                BottomSheetDialog().show(supportFragmentManager, "ModalBottomSheet")
            }
        }

    }

    private fun initPermission() {

        Toast.makeText(this, getString(R.string.open_permission), Toast.LENGTH_LONG).show()
        // The brand is lowercased with the default locale and compared exactly, so at most one
        // vendor screen is tried per matching brand group; every other brand goes straight to the
        // standard app details page.
        if (TextUtils.equals(Build.BRAND.lowercase(Locale.getDefault()), "redmi") || TextUtils.equals(
                Build.BRAND.lowercase(Locale.getDefault()),
                "xiaomi"
            )
        ) {
            Toast.makeText(this, getString(R.string.mi_permission), Toast.LENGTH_LONG).show()
            gotoMiuiPermission()

        } else if (TextUtils.equals(Build.BRAND.lowercase(Locale.getDefault()), "meizu")) {
            gotoMeizuPermission()

        } else if (TextUtils.equals(Build.BRAND.lowercase(Locale.getDefault()), "huawei") || TextUtils.equals(
                Build.BRAND.lowercase(Locale.getDefault()),
                "honor"
            )
        ) {
            gotoHuaweiPermission()
        } else {
            startActivity(getAppDetailSettingIntent())
        }

    }

    private fun gotoMeizuPermission() {
        try {
            // If no activity handles this action, startActivity throws and the catch falls back to
            // app details; the package extra here is a literal equal to this class's package name,
            // while the other routes use packageName.
            val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.putExtra("packageName", "garrevik.paradva.iconchanger")
            this.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            this.startActivity(getAppDetailSettingIntent())

        }
    }

    private fun gotoHuaweiPermission() {
        try {
            val intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Explicit component; if it is missing, startActivity throws and control passes to the
            // fallback.
            val comp = ComponentName(
                "com.huawei.systemmanager",
                "com.huawei.permissionmanager.ui.MainActivity"
            )//华为权限管理
            intent.component = comp
            this.startActivity(intent)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            this.startActivity(getAppDetailSettingIntent())

        }
    }

    /**
     * Returns a filled intent on every API level, because the two branches between them cover all
     * levels; from API 9 up it opens the standard details screen for this package.
     */
    private fun getAppDetailSettingIntent(): Intent {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Gingerbread and up use the standard details action. Older versions target the settings
        // app's details activity directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", packageName, null)
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.action = Intent.ACTION_VIEW
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
            intent.putExtra("com.android.settings.ApplicationPkgName", packageName)
        }
        return intent
    }

    private fun gotoMiuiPermission() {
        try {
            // Tries two editor activities in turn; each failure to start moves on to the next, and
            // the app details screen is the last resort.
            val localIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
            localIntent.setClassName(
                "com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity"
            )
            localIntent.putExtra("extra_pkgname", packageName)
            this.startActivity(localIntent)
        } catch (e: Exception) {
            try {
                val localIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
                localIntent.setClassName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
                )
                localIntent.putExtra("extra_pkgname", packageName)
                this.startActivity(localIntent)
            } catch (e1: Exception) { // 否则跳转到应用详情 Otherwise jump to the application details
                this.startActivity(getAppDetailSettingIntent())
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            selectedPackage = data?.getStringExtra("packagename").toString()
            val applicationInfo = packageManager
                .getApplicationInfo(selectedPackage, 0)
            Log.e("onActivityResult", "onActivityResult: " + selectedPackage)
            // The app's label pre-fills the editable name, so the user can keep or change the
            // shortcut title.
            binding.etName.setText(applicationInfo.loadLabel(packageManager))
            binding.ivSrcApp.setImageDrawable(applicationInfo.loadIcon(packageManager))

        }

        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {

            val path = data?.getStringExtra("data")

            // Glide's submit().get() blocks until the bitmap is ready, so it runs on
            // Dispatchers.Default; the view update then hops back to Main.
            lifecycleScope.launch(Dispatchers.Default) {
                bitmap = Glide.with(this@DashboardActivity)
                    .asBitmap()
                    .load("file:///android_asset/$path")
                    .submit()
                    .get()

                launch(Dispatchers.Main) {
                    binding.ivDestApp.setImageBitmap(bitmap)
                }
            }

        }

        if (requestCode == 112 && resultCode == Activity.RESULT_OK) {
            handleImageRequest(data)

        }

    }

    /**
     * Maps the bottom sheet choice: 0 opens the gallery chooser under code 112, 1 opens the icon
     * library under code 111, and any other value does nothing.
     */
    fun onBottomsheetClick(i: Int) {
        when (i) {
            0 -> {
                startActivityForResult(getPickImageIntent(), 112)
            }
            1 -> {
                startActivityForResult(Intent(this@DashboardActivity, IconLibraryActivity::class.java),111)
            }

        }
    }


    private fun handleImageRequest(data: Intent?) {
        // Any exception from the load, including a failure surfaced by Glide's get(), lands here;
        // an exception with no message gets the generic text instead.
        val errorHandler = CoroutineExceptionHandler { _, exception ->
            exception.printStackTrace()
            // The handler runs on a background thread; toasts need the main thread
            runOnUiThread {
                Toast.makeText(
                    this@DashboardActivity,
                    exception.localizedMessage ?: "Some error occured, please try again later.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        lifecycleScope.launch(Dispatchers.Default + errorHandler) {
            // A result that carries a data Uri replaces imageUri and uses its path as the
            // non-empty marker; otherwise queryImageUrl takes imgPath.
            if (data?.getData() != null) {
                imageUri = data.getData()
                queryImageUrl = imageUri?.path!!
            } else {
                queryImageUrl = imgPath ?: ""
            }
            if (queryImageUrl.length > 0) {

                // override(500) asks Glide for a bitmap sized to a 500-pixel target in both
                // dimensions, so the full photo isn't kept at full resolution.
                bitmap = Glide.with(this@DashboardActivity)
                    .asBitmap()
                    .load(imageUri)
                    .override(500)
                    .submit()
                    .get()

                launch(Dispatchers.Main) {
                    binding.ivDestApp.setImageBitmap(bitmap)
                }
            }
        }
    }


    /**
     * Below Android O this sends the legacy install broadcast; from O on it asks ShortcutManager
     * to pin, using the name as label, long label and shortcut id, so two shortcuts with the same
     * name share one id.
     */
    fun addShortcut(name: String, icon: Bitmap?, actionIntent: Intent?) {
        Log.w("TAG", "addShortcut name=$name sdk_int=${Build.VERSION.SDK_INT}")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val addShIntent = Intent("com.android.launcher.action.INSTALL_SHORTCUT")
            addShIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
            // duplicate=true lets launchers that honor the extra add another shortcut even when
            // one with the same name exists.
            addShIntent.putExtra("duplicate", true)
            addShIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon)
            addShIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, actionIntent)
            //send broadcast to add shortcut Intent
            this.sendBroadcast(addShIntent)
        } else {
            // 创建<shortcuts>的快捷方式
            val shortcutManager = getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager

            if (shortcutManager == null) {
                Log.e("TAG", "Create shortcut failed")
                return
            }

            //创建快捷图标实例
            val pinShortcutInfo = ShortcutInfo.Builder(this, name)
                .setShortLabel(name)
                .setIcon(Icon.createWithBitmap(icon))
                .setIntent(actionIntent!!)
                .setLongLabel(name)
                .build()
            // 创建PendingIntent  使用的是容器的context
            val pendingIntent = PendingIntent.getActivity(
                this@DashboardActivity,
                1, actionIntent, PendingIntent.FLAG_CANCEL_CURRENT
            )
            // 桌面添加快捷方式
            // The toast shows once the launcher has taken the request, for every label except one
            // equal to this app's package name.
            if(shortcutManager.requestPinShortcut(pinShortcutInfo, pendingIntent.intentSender)
                && pinShortcutInfo.getId() != this.packageName){
                // The pending intent's sender is what the system fires once the shortcut is
                // pinned, so it starts actionIntent; request code 1 with FLAG_CANCEL_CURRENT
                // replaces any earlier matching pending intent.
                Toast.makeText(this,"Created successfully",Toast.LENGTH_LONG).show()
            }
        }
    }


    /**
     * Builds a chooser from one package-bound copy of the image pick intent per handling activity.
     * With handlers A, B and C, C becomes the chooser's main target and A and B go into
     * EXTRA_INITIAL_INTENTS, so all three are listed; with no handler the result is null.
     */
    private fun getPickImageIntent(): Intent? {
        var chooserIntent: Intent? = null

        var intentList: MutableList<Intent> = ArrayList()

        val  pickIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )

        intentList = addIntentsToList(this@DashboardActivity, intentList, pickIntent)

        if (intentList.size > 0) {
            chooserIntent = Intent.createChooser(
                intentList.removeAt(intentList.size - 1),
                "Please select image"
            )
            chooserIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                intentList.toTypedArray<Parcelable>()
            )
        }

        return chooserIntent
    }

    private fun addIntentsToList(
        context: Context, list: MutableList<Intent>,
        intent: Intent
    ): MutableList<Intent> {
        // Each match gets its own copy of the intent bound to that package through setPackage; two
        // activities in one package give two equal entries.
        val resInfo = context.packageManager.queryIntentActivities(intent, 0)
        for (resolveInfo in resInfo) {
            val packageName = resolveInfo.activityInfo.packageName
            val targetedIntent = Intent(intent)
            targetedIntent.setPackage(packageName)
            list.add(targetedIntent)
        }
        return list
    }
    /**
     * Returns false only when the reflective call succeeds and yields a mode other than
     * MODE_ALLOWED; every exception path returns true.
     */
    fun isAllowed(context: Context): Boolean {
        val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        return try {
            val method = appOpsManager.javaClass
                .getMethod(
                    "checkOpNoThrow",
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    String::class.java
                )
            // Calls the hidden checkOpNoThrow by reflection for this app's uid and package. Only
            // MODE_ALLOWED counts as granted; every other mode is treated as denied.
            method.invoke(
                appOpsManager, 10017, Process.myUid(),
                context.packageName
            ) as Int == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            Log.e("AppUtils", "not support")
            // When the method is missing or the system doesn't know this vendor's operation, no
            // such permission stands in the way, so the shortcut may be created.
            true
        }
    }
}
