/*
 * Holds one listed app's icon, label and package; reading any of them before it is set throws.
 */
package garrevik.paradva.iconchanger.model

import android.graphics.drawable.Drawable

/**
 * One launcher activity as AppListActivity lists it.
 */
class AppListMain {
    lateinit var appIcon: Drawable
    lateinit var appName: CharSequence
    lateinit var appPackage: String
}
