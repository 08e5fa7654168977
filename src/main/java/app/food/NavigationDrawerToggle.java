package app.food;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zaldaria.yeh.workshop.tzuchi.fragments.NavigationDrawerFragment;

/**
 * Drawer toggle that also calls q() on the NavigationDrawerFragment's activity after each open or
 * close.
 */
public final class NavigationDrawerToggle extends a.b.k.b_2 {

    @Override
    public void c(View drawerView) {
        // Opened: position 1.0 with resource g, the same pair DrawerStateSync uses for an open
        // drawer.
        this.e(1.0F);
        if (this.e) {
            this.a_5.d(this.g);
        }
        a.m.a.e_2 activity = fragment.g();
        // Skipped when the fragment has no activity.
        if (activity != null) {
            activity.q();
        }
    }

    @Override
    public void d(View drawerView) {
        // Closed: position 0.0 with resource f.
        this.e(0.0F);
        if (this.e) {
            this.a_5.d(this.f);
        }
        a.m.a.e_2 activity = fragment.g();
        if (activity != null) {
            activity.q();
        }
    }

    public final NavigationDrawerFragment fragment;

    public NavigationDrawerToggle(NavigationDrawerFragment fragment,
                                  Activity activity, DrawerLayout drawerLayout,
                                  int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.fragment = fragment;
    }
}
