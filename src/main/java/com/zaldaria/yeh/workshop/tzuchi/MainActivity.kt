package com.zaldaria.yeh.workshop.tzuchi

import a.b.k.j
import a.m.a.k
import a.m.a.r

import android.os.Bundle
import android.os.RemoteException
import android.view.Menu
import android.view.MenuInflater

import androidx.drawerlayout.widget.DrawerLayout

import app.food.DrawerStateSync
import app.food.FoodListFragment
import app.food.NavigationDrawerToggle

import b.f.b.a.a.m
import b.f.b.a.f.a.af2
import b.f.b.a.f.a.bg2
import b.f.b.a.f.a.dc2
import b.f.b.a.f.a.kc2
import b.f.b.a.f.a.l9
import b.f.b.a.f.a.oc2
import b.f.b.a.f.a.og2
import b.f.b.a.f.a.pf2
import b.f.b.a.f.a.q9
import b.f.b.a.f.a.rd2
import b.f.b.a.f.a.we2
import b.f.b.a.f.a.ye2

import com.zaldaria.yeh.workshop.tzuchi.fragments.NavigationDrawerFragment

class MainActivity : j() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val supportActionBar = s()
        supportActionBar?.i(true)
        supportActionBar?.l(true)

        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        val navigationDrawerFragment =
            n().b(R.id.navigation_drawer) as NavigationDrawerFragment

        // Hook the navigation drawer fragment up to the drawer layout and its toggle
        navigationDrawerFragment.drawerLayout = drawerLayout
        (navigationDrawerFragment.g() as? MainActivity)?.s()?.h(true)
        navigationDrawerFragment.drawerToggle = NavigationDrawerToggle(
            navigationDrawerFragment,
            navigationDrawerFragment.g(),
            navigationDrawerFragment.drawerLayout,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        // Posted so DrawerStateSync runs later on the main thread, after onCreate returns, rather
        // than during view setup.
        navigationDrawerFragment.drawerLayout?.post(DrawerStateSync(navigationDrawerFragment))
        navigationDrawerFragment.drawerLayout?.let { layout ->
            val listener = navigationDrawerFragment.drawerToggle as DrawerLayout.DrawerListener
            // The listener list can be null here; it is created before adding so the toggle
            // receives drawer events.
            if (layout.u == null) {
                layout.u = ArrayList()
            }
            layout.u.add(listener)
        }

        // Initialize the mobile ads SDK with the app id from resources
        val appId: String = getString(R.string.admob_app_id)
        val settingManager = we2.b()
        // Holding we2.f and rechecking a_5 inside it keeps concurrent or repeated onCreate calls
        // from running this setup twice for the same settingManager.
        synchronized(we2.f) {
            if (settingManager.a_5 == null) {
                try {
                    if (l9.b_4 == null) {
                        l9.b_4 = l9()
                    }
                    l9.b_4.b(this, appId)
                    val clientFactory: dc2 = oc2.j.b_4
                    settingManager.a_5 = kc2(clientFactory, this).b(this, false) as rd2
                    settingManager.a_5.L2(q9())
                    settingManager.a_5.V()
                    val settingClient: rd2 = settingManager.a_5
                    val initListener = ye2(settingManager, this)
                    settingClient.Q6(appId, b.f.b.a.d.b_2(initListener))
                    // The configuration is skipped only when both a and b are -1; a = 5 with b =
                    // -1 still sends it.
                    if (settingManager.c.a != -1 || settingManager.c.b != -1) {
                        val configuration: m = settingManager.c
                        try {
                            settingManager.a_5.k5(pf2(configuration))
                        } catch (e: RemoteException) {
                            b.f.b.a.c.q.e_2.m2("Unable to set request configuration parcel.", e)
                        }
                    }
                    og2.a(this)
                    val flag: bg2<Boolean> = og2.p2
                    if (!oc2.j.f.a(flag) && !settingManager.a().endsWith("0")) {
                        b.f.b.a.c.q.e_2.M2("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.")
                        settingManager.d = af2(settingManager)
                    }
                } catch (e: RemoteException) {
                    b.f.b.a.c.q.e_2.v2("MobileAdsSettingManager initialization failed", e)
                }
            }
        }

        // After recreation the fragment manager restores FoodListFragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            val fragmentManager = n() as k
            val transaction: r = a.m.a.a_2(fragmentManager)
            transaction.e(R.id.container, FoodListFragment(), null, 1)
            transaction.d()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.menu_main, menu)
        // Returning true lets the inflated menu be shown.
        return true
    }
}
