/*
 * Supplies list rows for the entries stored in the "favorite" table. init reads every row once,
 * holding a lock on the database singleton, into a list of ContentModel. Nothing re-queries the
 * table later, so later changes appear only in a new adapter. getView reuses rows through a holder
 * kept in the view tag and shows each picture in the left or right slot depending on whether the
 * position is even or odd. Glide loads the picture with a 300 ms cross-fade.
 */
package app.ui.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.content.model.ContentModel
import app.favorites.FavoritesDatabase
import com.zaldaria.yeh.workshop.tzuchi.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class FavoriteAdapter(activity: Activity) : BaseAdapter() {

    /**
     * Assigned once in init. Any count or lookup treats null as zero items.
     */
    private val favorites: List<ContentModel>?
    private val inflater: LayoutInflater

    override fun getCount(): Int {
        return favorites?.size ?: 0
    }

    override fun getItem(position: Int): Any? {
        // Only 0 to size minus 1 return an item. With 3 favorites, position 3 or −1 gives null.
        return if (favorites == null) null
        else if (position in 0..(favorites.size - 1)) favorites[position]
        else null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        // With no list, the passed convertView is returned as it came, which may be null.
        if (favorites == null) return convertView
        if (position in 0..(favorites.size - 1)) {
            val item = favorites[position]
            val title = item.title
            val description = item.description
            val imageUrl = item.imageUrl

            val view = convertView ?: inflater.inflate(R.layout.listitem_food_info, parent, false)
            // Only a freshly inflated row lacks a holder. Recycled rows keep theirs, so the child
            // views are looked up once per row view.
            if (view.tag == null) {
                view.tag = FavoriteViewHolder(view)
            }

            val holder = view.tag as FavoriteViewHolder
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
            // Glide.with(imageView) ties the request to that view, so loading into a recycled row
            // replaces its earlier picture.
            Glide.with(imageView).load(imageUrl).transition(DrawableTransitionOptions.withCrossFade(300)).into(imageView)
            return view
        } else {
            return convertView
        }
    }

    init {
        val database = FavoritesDatabase.getInstance()
        // The synchronized block's last expression, the filled list, becomes favorites.
        favorites = synchronized(database) {
            val list = ArrayList<ContentModel>()
            val cursor = database.readableDatabase.query(
                "favorite", arrayOf("title", "description", "imageUrl", "contentUrl"),
                null, null, null, null, null
            )
            // The column indexes are looked up once before the loop, and each row is read by them
            // in constructor order: title, description, imageUrl, contentUrl.
            val titleIndex = cursor.getColumnIndex("title")
            val descriptionIndex = cursor.getColumnIndex("description")
            val imageUrlIndex = cursor.getColumnIndex("imageUrl")
            val contentUrlIndex = cursor.getColumnIndex("contentUrl")
            while (cursor.moveToNext()) {
                list.add(
                    ContentModel(
                        cursor.getString(titleIndex), cursor.getString(descriptionIndex),
                        cursor.getString(imageUrlIndex), cursor.getString(contentUrlIndex)
                    )
                )
            }
            // The cursor is closed before the lock is released and before the list is handed back.
            cursor.close()
            list
        }
        // The inflater comes from the activity passed in, and getView uses it for new rows.
        inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * Caches the two image slots and the two text views of one row, so rebinding does not search
     * the layout again.
     */
    private class FavoriteViewHolder(view: View) {
        internal val leftImage: ImageView
        internal val rightImage: ImageView
        internal val titleView: TextView
        internal val descriptionView: TextView

        init {
            leftImage = view.findViewById<ImageView>(R.id.image_left)
            rightImage = view.findViewById<ImageView>(R.id.image_right)
            titleView = view.findViewById<TextView>(R.id.title)
            descriptionView = view.findViewById<TextView>(R.id.description)
        }
    }
}
