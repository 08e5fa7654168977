/*
 * Shows the saved favorites as a list, or a "no favorite" text when the favorites table is empty.
 * onCreateView builds the adapter only once per fragment instance, wires the list and its click
 * listener, sets the action bar title and reports the screen. onResume counts the rows again each
 * time, so the empty-state switch is refreshed while the adapter's rows stay as they were loaded.
 * A tapped row opens a FoodFragment with that item as its argument and pushes it onto the back
 * stack.
 */
package app.food

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.favorites.FavoritesDatabase
import app.content.model.ContentModel
import app.ui.adapters.FavoriteAdapter
import com.zaldaria.yeh.workshop.tzuchi.MainActivity
import com.zaldaria.yeh.workshop.tzuchi.MainApplication
import com.zaldaria.yeh.workshop.tzuchi.R

class FavoriteFragment : Fragment(), AdapterView.OnItemClickListener {
    private lateinit var noFavoriteView: TextView
    private lateinit var foodListView: ListView

    private var adapter: FavoriteAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_main, parent, false)

        // FavoriteAdapter reads every favorite in its constructor, so keeping it across view
        // recreation means its rows are not re-read when the view is rebuilt.
        if (adapter == null) {
            adapter = FavoriteAdapter(activity!!)
        }

        noFavoriteView = view.findViewById<TextView>(R.id.no_favorite)
        foodListView = view.findViewById<ListView>(R.id.food_list)
        foodListView.adapter = adapter
        foodListView.onItemClickListener = this

        val mainActivity = activity as? MainActivity
        if (mainActivity != null) {
            val actionBar = mainActivity.supportActionBar
            if (actionBar != null) {
                actionBar.title = getString(R.string.favorite_title)
            }
        }

        (activity?.application as? MainApplication)
            ?.trackScreen("FavoriteFragment")
        return view
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        var count = 0
        val database = FavoritesDatabase.getInstance()
        // Locks the same database singleton that FavoriteAdapter's init locks, so the count and
        // the row load do not run at the same time.
        synchronized(database) {
            // COUNT always yields exactly one row, so moveToNext places the cursor on it before
            // getInt(0) is read.
            val cursor = database.readableDatabase.rawQuery("SELECT COUNT(contentUrl) FROM favorite", null)
                .apply { moveToNext() }
            count = cursor.getInt(0)
            cursor.close()
        }

        if (count > 0) {
            noFavoriteView.visibility = View.GONE
            foodListView.visibility = View.VISIBLE
        } else {
            noFavoriteView.visibility = View.VISIBLE
            foodListView.visibility = View.GONE
        }
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // Positions outside the adapter's rows, for example 3 when there are 3 favorites, open
        // nothing.
        if (position >= 0 && position < adapter!!.count) {
            val content = adapter!!.getItem(position) as ContentModel
            val fragment = FoodFragment().apply {
                arguments = Bundle().apply { putParcelable("food_content", content) }
            }

            val fragmentTransaction = activity!!.supportFragmentManager
                .beginTransaction()
            // The same hashCode string names both the fragment tag and the back-stack entry, so
            // Back pops this FoodFragment and shows the list again.
            fragmentTransaction.replace(R.id.container, fragment, fragment.hashCode().toString())
            fragmentTransaction.addToBackStack(fragment.hashCode().toString())
            fragmentTransaction.commit()

            val application = activity!!.application
            (application as MainApplication)
                .trackEvent("listitem_click", content.title, content.contentUrl, 0)
        }
    }
}
