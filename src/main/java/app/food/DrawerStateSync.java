package app.food;

import androidx.appcompat.app.ActionBarDrawerToggle;

import com.zaldaria.yeh.workshop.tzuchi.fragments.NavigationDrawerFragment;

/**
 * Syncs the drawer toggle's indicator with the drawer's open state.
 */

public final class DrawerStateSync implements Runnable {
    public final NavigationDrawerFragment fragment;

    public DrawerStateSync(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Does nothing until the fragment's drawerToggle is set.
     */
    public final void run() {
        ActionBarDrawerToggle toggle = this.fragment.drawerToggle;
        if (toggle != null) {
            // Indicator shows an open drawer when the start-side drawer is open, a closed one
            // otherwise, including when no such drawer view exists.
            toggle.syncState();
        }
    }
}
