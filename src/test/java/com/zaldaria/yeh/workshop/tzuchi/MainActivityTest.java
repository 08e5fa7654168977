/*
 * Starts the app and checks its first state: the article list fragment in the container, the
 * drawer fragment wired to the activity's DrawerLayout with a NavigationDrawerToggle, the
 * favorites item in the options menu, and the Application object saved as
 * MainApplication.appContext.
 */
package com.zaldaria.yeh.workshop.tzuchi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.food.FoodListFragment;
import app.food.NavigationDrawerToggle;

import com.zaldaria.yeh.workshop.tzuchi.fragments.NavigationDrawerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsListDrawerAndMenu() throws Exception {
        MainActivity activity = Host.startApp();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FoodListFragment);
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        // assertSame checks that the fragment holds the very layout shown in the activity.
        assertSame(activity.findViewById(R.id.drawer_layout), drawer.drawerLayout);
        assertTrue(drawer.drawerToggle instanceof NavigationDrawerToggle);
        assertNotNull(Host.optionsMenu(activity).findItem(R.id.btn_favorite_fragment));
        assertSame(activity.getApplication(), MainApplication.appContext);
    }
}
