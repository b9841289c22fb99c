package garrevik.paradva.iconchanger.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import garrevik.paradva.iconchanger.AppListActivity
import garrevik.paradva.iconchanger.databinding.ItemApplistBinding
import garrevik.paradva.iconchanger.model.AppListMain

/**
 * Lists apps and bolds the part of each name that matches searchText. context must be an
 * AppListActivity, since clicks are cast to it.
 */
class ApplistAdapter(
    val context: Context, private val applist: List<AppListMain>,
    var searchText: String
) :
    RecyclerView.Adapter<ApplistAdapter.Holder>() {


    class Holder(itemView: ItemApplistBinding) : RecyclerView.ViewHolder(itemView.root) {

        val binding = itemView

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {

        val binding = ItemApplistBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return Holder(binding)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {

        holder.binding.ivLogo.setImageDrawable(applist[position].appIcon)


        holder.binding.layout.setOnClickListener {

            (context as AppListActivity).onAppclicked(applist[position])
        }

        // Empty or whitespace-only search text shows the plain name.
        if (searchText.trim().isEmpty()) {
            holder.binding.tvName.text = applist[position].appName
        } else {

            // Show the part of the name that matches the search text in bold
            val startIndex =
                applist[position].appName.toString().lowercase().indexOf(searchText.lowercase())
            // Both sides are lowercased, so matching ignores case. Example: name "Camera",
            // searchText "ME" gives startIndex 2 and endIndex 4, so "me" is bold.
            val endIndex: Int = startIndex + searchText.length

            val text: Spannable = SpannableString(applist[position].appName)
            // The single empty state set applies black in every view state.
            val colors: ColorStateList =
                ColorStateList(arrayOf(IntArray(0)), intArrayOf(Color.BLACK))
            // A null family and size -1 keep the view's own typeface family and text size.
            val highlightTextSpan = TextAppearanceSpan(null, Typeface.BOLD, -1, colors, null)
            text.setSpan(highlightTextSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.binding.tvName.text = text
        }

    }

    override fun getItemCount(): Int {
        return applist.size
    }
}
