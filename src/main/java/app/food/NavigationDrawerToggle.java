package app.food;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.zaldaria.yeh.workshop.tzuchi.fragments.NavigationDrawerFragment;

/**
 * Drawer toggle that also calls invalidateOptionsMenu() on the NavigationDrawerFragment's activity after each open or
 * close.
 */
public final class NavigationDrawerToggle extends ActionBarDrawerToggle {

    @Override
    public void onDrawerOpened(View drawerView) {
        // Opened: the indicator and description for an open drawer, as DrawerStateSync sets them.
        super.onDrawerOpened(drawerView);
        FragmentActivity activity = fragment.getActivity();
        // Skipped when the fragment has no activity.
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Closed: the indicator and description for a closed drawer.
        super.onDrawerClosed(drawerView);
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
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
