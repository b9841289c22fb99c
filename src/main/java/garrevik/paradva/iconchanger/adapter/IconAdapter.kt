/*
 * Shows one cell per file name in list and loads each image from the asset folder with Glide. A
 * tap hands the icon's assets-relative path to iconselected. Each bind starts a new image request
 * and sets a new click listener, so a recycled holder keeps nothing from its last item.
 */
package garrevik.paradva.iconchanger.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import garrevik.paradva.iconchanger.databinding.ItemIconBinding
import garrevik.paradva.iconchanger.ui.IconLibraryActivity

/**
 * list holds file names inside the asset folder named folder. context must be an
 * IconLibraryActivity.
 */
class IconAdapter(val context: Context, val list: Array<String>, val folder: String) :
    RecyclerView.Adapter<IconAdapter.Holder>() {

    class Holder(itemView: ItemIconBinding) : RecyclerView.ViewHolder(itemView.root) {

        val binding = itemView

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {

        return Holder(
            ItemIconBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    }

    override fun onBindViewHolder(holder: Holder, position: Int) {


        Glide.with(context).load(Uri.parse("file:///android_asset/$folder/${list[position]}"))
            .override(150).into(holder.binding.ivIcon)

        // The path passed is relative to the assets root, such as "folder/name".
        holder.binding.ivIcon.setOnClickListener { (context as IconLibraryActivity).iconselected("${folder}/${list[position]}") }

    }

    override fun getItemCount(): Int {
        return list.size
    }

}
