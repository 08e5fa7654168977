/*
 * Inflates the drawer's layout and passes action bar item taps on to a drawer toggle that the
 * hosting activity assigns after creation.
 */
package com.zaldaria.yeh.workshop.tzuchi.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.zaldaria.yeh.workshop.tzuchi.R;

/**
 * The navigation drawer; MainActivity sets its drawer layout and toggle.
 */
public class NavigationDrawerFragment extends Fragment {
    /**
     * Public and never set in this class; both stay null until the activity assigns them, which
     * the null check in onOptionsItemSelected allows for.
     */
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment is not offered options item selections, so the home button
        // would never reach the toggle.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button opens and closes the drawer through the toggle.
        return (drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
                || super.onOptionsItemSelected(item);
    }
}
