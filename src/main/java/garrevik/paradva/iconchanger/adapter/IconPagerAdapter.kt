/*
 * Shows one page per asset folder in folderarray. Binding a page fills its inner recycler with a
 * four-column grid of that folder's icons through IconAdapter. The same context is passed down, so
 * icon taps reach the activity.
 */
package garrevik.paradva.iconchanger.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import garrevik.paradva.iconchanger.databinding.ItemPagerBinding

class IconPagerAdapter(val context: Context) :
    RecyclerView.Adapter<IconPagerAdapter.Holder>() {

    class Holder(itemView: ItemPagerBinding) : RecyclerView.ViewHolder(itemView.root) {
        val binding = itemView
    }

    /**
     * The order of these asset folder names sets the page order, and their count is the page
     * count.
     */
    val folderarray = listOf("cartoon", "linear", "lovelygirl", "monochrome", "two",
        "unicon")


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {

        return Holder(
            ItemPagerBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {

        // A new layout manager and adapter are set on each bind, so a recycled page shows the
        // folder for its new position.
        holder.binding.recyler.layoutManager = GridLayoutManager(context, 4)
        holder.binding.recyler.adapter =
            IconAdapter(
                context,
                context.assets.list(folderarray[position])!!,
                folderarray[position]
            )
    }

    override fun getItemCount(): Int {

        return folderarray.size
    }
}
