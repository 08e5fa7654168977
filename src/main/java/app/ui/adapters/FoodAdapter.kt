/*
 * Feeds a food list that grows as it is scrolled. EndlessAdapter wraps a FoodItemAdapter and calls
 * cacheInBackground to collect a batch, then appendCachedData to add it. foods is the buffer
 * shared by those two calls, and must be filled before it is appended. items is the same list
 * object the inner adapter draws from, so adding to it is what makes new rows appear. Each batch
 * joins the items of the weekend source and then those of the environ source, in that order.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.content.model.ContentModel
import app.source.ContentSource
import app.source.EnvironSource
import app.source.WeekendSource
import com.commonsware.cwac.endless.EndlessAdapter
import com.zaldaria.yeh.workshop.tzuchi.R
import com.bumptech.glide.Glide

/**
 * Rows are drawn by FoodItemAdapter over items, while sources and foods are filled by
 * cacheInBackground().
 */
class FoodAdapter(context: Context, private val items: MutableList<ContentModel>) : EndlessAdapter(FoodItemAdapter(context, items)) {
    /**
     * Fixed at two sources. Their order decides which items come first in each batch.
     */
    val sources: List<ContentSource>
    val foods: MutableList<ContentModel>

    init {
        sources = ArrayList<ContentSource>(2).apply {
            add(WeekendSource())
            add(EnvironSource())
        }
        foods = ArrayList()
    }

    // Collects the items of every source that still has more; returns whether any source has more
    override fun cacheInBackground(): Boolean {
        var hasMore = false
        // Cleared first so that the previous batch is not appended a second time.
        foods.clear()
        sources.forEach {
            // A source with nothing left is skipped. A source with more must return a non-null
            // list, because the !! throws otherwise.
            if (!it.hasMore()) return@forEach
            foods += it.loadItems()!!
            // After each load the source is asked again. If the weekend source is done but the
            // environ source still has more, the result is true and another batch is requested.
            // False only when no source has more.
            if (it.hasMore()) hasMore = it.hasMore()
        }
        return hasMore
    }

    // Adds the latest batch to the list the rows are drawn from
    override fun appendCachedData() {
        // Adds to the list held by FoodItemAdapter, so the new rows show up without copying.
        items.addAll(foods)
    }

    class FoodViewHolder(view: View) {
        val leftImage: ImageView
        val rightImage: ImageView
        val titleView: TextView
        val descriptionView: TextView

        init {
            leftImage = view.findViewById<ImageView>(R.id.image_left)
            rightImage = view.findViewById<ImageView>(R.id.image_right)
            titleView = view.findViewById<TextView>(R.id.title)
            descriptionView = view.findViewById<TextView>(R.id.description)
        }
    }

    /**
     * Reads the list passed in by reference, so growth made through FoodAdapter.items shows up
     * here in count and rows.
     */
    class FoodItemAdapter(context: Context, private val foods: List<ContentModel>) : BaseAdapter() {
        private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount(): Int {
            return foods.size
        }

        override fun getItem(position: Int): Any? {
            return if (position in 0 until foods.size) foods[position] else null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            if (position in 0 until foods.size) {
                val item = foods[position]
                val title = item.title
                val description = item.description
                val imageUrl = item.imageUrl

                // A recycled row is rebound, and only a missing one is inflated.
                val view = convertView ?: inflater.inflate(R.layout.listitem_food_info, parent, false)
                if (view.tag == null) {
                    view.tag = FoodViewHolder(view)
                }
                val holder = view.tag as FoodViewHolder
                holder.titleView.text = title
                holder.descriptionView.text = description
                // Rows alternate between the left and the right image slot
                val imageView = if (position % 2 == 0) {
                    holder.leftImage.visibility = View.VISIBLE
                    holder.rightImage.visibility = View.GONE
                    holder.leftImage
                } else {
                    holder.leftImage.visibility = View.GONE
                    holder.rightImage.visibility = View.VISIBLE
                    holder.rightImage
                }
                // The picture is loaded into the visible slot without a transition, unlike the
                // favorites list.
                Glide.with(imageView).load(imageUrl).into(imageView)
                return view
            } else {
                return convertView
            }
        }

        /**
         * There are two types, even and odd, so a recycled row is only handed to a position of the
         * same parity. For example, position 5 is type 1 and reuses an odd row.
         */
        override fun getViewTypeCount(): Int {
            return 2
        }

        override fun getItemViewType(position: Int): Int {
            return position % 2
        }
    }
}
