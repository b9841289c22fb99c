/*
 * Shows the launchable apps, lets the user filter them by label, and returns the chosen app's
 * package name to the caller. onCreate loads the full list off the main thread, then on the main
 * thread hides the progress view, attaches the adapter and enables the search field. Each search
 * edit builds a new adapter from a filtered copy of that full list. A selection ends the activity
 * with the package in the result.
 */
package garrevik.paradva.iconchanger

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import garrevik.paradva.iconchanger.adapter.ApplistAdapter
import garrevik.paradva.iconchanger.databinding.ActivityAppListBinding
import garrevik.paradva.iconchanger.model.AppListMain

class AppListActivity : BaseActivity(), TextWatcher {
    private lateinit var binding: ActivityAppListBinding
    /**
     * The full, unfiltered list. Filtering never changes it, so clearing the search brings every
     * entry back. It stays empty until the background load finishes.
     */
    var applist :MutableList<AppListMain> = mutableListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAppListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.ivBack.setOnClickListener {
            onBackPressed()
        }
        binding.etSearch.addTextChangedListener(this)

        // Launcher icons and labels are loaded off the main thread, so the list can take a while
        // to appear. The load ends with the activity.
        lifecycleScope.launch(Dispatchers.Default) {
            // This is assigned on the background thread, and the main-thread block below reads it
            // only afterwards.
            applist = loadApps()
            launch(Dispatchers.Main) {
                binding.progress.visibility = View.GONE
                // The divider is added here, once per activity creation, not on each search.
                binding.recylerList.addItemDecoration(
                    DividerItemDecoration(
                        this@AppListActivity,
                        DividerItemDecoration.VERTICAL
                    )
                )
                binding.recylerList.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this@AppListActivity)
                binding.recylerList.adapter = ApplistAdapter(this@AppListActivity, applist,"")
                binding.etSearch.isEnabled = true
            }
        }
    }

    /**
     * Returns one entry per launcher activity, not per package. An app with two launcher
     * activities appears twice, with the same package name.
     */
    fun loadApps(): MutableList<AppListMain> {
        val apps = mutableListOf<AppListMain>()
        val i = Intent(Intent.ACTION_MAIN, null)
        i.addCategory(Intent.CATEGORY_LAUNCHER)
        val allApps = packageManager.queryIntentActivities(i, 0)
        for (ri in allApps) {
            val app = AppListMain()
            app.appIcon = ri.activityInfo.loadIcon(packageManager)
            app.appName = ri.loadLabel(packageManager)
            app.appPackage = ri.activityInfo.packageName
            apps.add(app)
        }
        return apps
    }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {

        val filteredList:MutableList<AppListMain> = mutableListOf()

        for (item in applist){

            // Case-insensitive substring match: "cam" matches "Camera". An empty query matches
            // every item, because every string contains "".
            if (item.appName.toString().lowercase().contains(s.toString().lowercase())){
                filteredList.add(item)
            }
        }
        // The adapter is replaced on every edit rather than updated in place. The query goes in as
        // the third argument.
        binding.recylerList.adapter = ApplistAdapter(this, filteredList,s.toString())
        binding.etSearch.isEnabled = true

    }

    /**
     * Result contract: RESULT_OK, with the package name under the "packagename" extra.
     */
    fun onAppclicked(appListMain: AppListMain) {
        val intent = Intent()
        intent.putExtra("packagename",appListMain.appPackage)
        setResult(RESULT_OK,intent)
        finish()
    }
}
