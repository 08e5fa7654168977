/*
 * Builds the main screen: it inflates the layout, connects the navigation drawer fragment to its
 * DrawerLayout and toggle, starts the mobile ads SDK, and shows the food list on first launch. The
 * drawer setup depends on order: the layout is assigned to the fragment before the toggle is built
 * from it, and the toggle must exist before it is added as a drawer listener.
 */
package com.zaldaria.yeh.workshop.tzuchi

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater

import androidx.drawerlayout.widget.DrawerLayout

import app.food.DrawerStateSync
import app.food.FoodListFragment
import app.food.NavigationDrawerToggle

import com.google.android.gms.ads.MobileAds

import com.zaldaria.yeh.workshop.tzuchi.fragments.NavigationDrawerFragment

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val supportActionBar = supportActionBar
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        // The cast throws if the view with id navigation_drawer holds no fragment or a fragment of
        // another type.
        val navigationDrawerFragment =
            supportFragmentManager.findFragmentById(R.id.navigation_drawer) as NavigationDrawerFragment

        // Hook the navigation drawer fragment up to the drawer layout and its toggle
        navigationDrawerFragment.drawerLayout = drawerLayout
        (navigationDrawerFragment.activity as? MainActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        navigationDrawerFragment.drawerToggle = NavigationDrawerToggle(
            navigationDrawerFragment,
            navigationDrawerFragment.activity,
            navigationDrawerFragment.drawerLayout,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        // post queues DrawerStateSync to run later on the view's thread instead of running it
        // during onCreate.
        navigationDrawerFragment.drawerLayout?.post(DrawerStateSync(navigationDrawerFragment))
        navigationDrawerFragment.drawerLayout?.let { layout ->
            val listener: DrawerLayout.DrawerListener = navigationDrawerFragment.drawerToggle
            // Added so the toggle receives drawer events.
            layout.addDrawerListener(listener)
        }

        // Initialize the mobile ads SDK with the app id from resources
        val appId: String = getString(R.string.admob_app_id)
        MobileAds.initialize(this, appId)

        // When the activity is recreated, the fragment manager restores FoodListFragment itself,
        // so adding it only on a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            val fragmentManager = supportFragmentManager
            val transaction: FragmentTransaction = fragmentManager.beginTransaction()
            transaction.add(R.id.container, FoodListFragment())
            transaction.commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.menu_main, menu)
        // Returning true lets the inflated menu be shown.
        return true
    }
}
