/*
 * Shows a horizontally swiping pager of icon pages under tabs and returns a chosen icon's path to
 * the screen that started it. onCreate builds six tab labels from string resources, sets the
 * pager's adapter and then links tabs to pages by position. iconselected sets the result and
 * closes the screen.
 */
package garrevik.paradva.iconchanger.ui

import android.content.Intent
import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import garrevik.paradva.iconchanger.BaseActivity
import garrevik.paradva.iconchanger.R
import garrevik.paradva.iconchanger.adapter.IconPagerAdapter
import garrevik.paradva.iconchanger.databinding.ActivityIconLibraryBinding

class IconLibraryActivity : BaseActivity() {
    lateinit var title: List<String>
    lateinit var binding: ActivityIconLibraryBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityIconLibraryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // TabLayoutMediator reads title[pos], so if the adapter reports more than six pages, the
        // extra positions throw IndexOutOfBoundsException.
        title = arrayListOf<String>(
            resources.getString(R.string.theme_1),
            resources.getString(R.string.theme_2),
            resources.getString(R.string.theme_3),
            resources.getString(R.string.theme_4),
            resources.getString(R.string.theme_5),
            resources.getString(R.string.theme_6)
        )

        binding.ivBack.setOnClickListener { onBackPressed() }

        binding.pager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        binding.pager.adapter = IconPagerAdapter(this)
        // attach() needs the adapter already set on the pager, otherwise it throws
        // IllegalStateException, so this must follow the adapter assignment.
        TabLayoutMediator(binding.tbalayout, binding.pager) { tab, pos ->
            tab.text = title[pos]
        }.attach()
    }

    /**
     * Hands path back to the caller as the "data" extra with RESULT_OK, then closes this screen.
     */
    fun iconselected(path: String){
        val intent = Intent()
        intent.putExtra("data", path)
        setResult(RESULT_OK, intent)
        finish()
    }
}
