/*
 * Starts MainActivity in Robolectric and drives it as a user would: tapping list rows, choosing
 * menu items and opening articles. All callers share one site server per JVM, started lazily and
 * installed as the HTTP proxy, and a controller for the last started activity. Because loads run
 * on background threads, the helpers step the main looper in 20 ms slices and poll conditions for
 * up to 20 seconds instead of blocking the main thread.
 */
package com.zaldaria.yeh.workshop.tzuchi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;

import app.food.FoodFragment;
import app.food.FoodListFragment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import sitestub.SiteServer;

/** Starts the app in Robolectric against the stand-in site, as the README's start does. */
public final class Host {
    /**
     * Created once and shared by every test in the JVM, because the proxy properties it sets are
     * global.
     */
    private static SiteServer site;

    /**
     * synchronized so that concurrent callers start at most one server.
     */
    public static synchronized SiteServer site() throws Exception {
        if (site == null) {
            site = SiteServer.startAsProxy();
        }
        return site;
    }

    /** The last started activity's controller, to pause, resume or destroy it. */
    public static ActivityController<MainActivity> controller;

    public static MainActivity startApp() throws Exception {
        // The site must be running and set as proxy before setup, so that any request the activity
        // sends from then on reaches it.
        site();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Taps a row of the list shown in the container, as a user would. */
    public static void tapRow(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.food_list);
        // setSelection scrolls the row into view so it has a child view; the child index is the
        // position minus the first visible position, since the list only holds views for visible
        // rows.
        list.setSelection(position);
        idle();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        idle();
    }

    /** Opens the article at a row of the loaded article list and waits until its page has loaded. */
    public static FoodFragment openArticle(MainActivity activity, int position) throws Exception {
        loadedList(activity);
        tapRow(activity, position);
        FoodFragment fragment = (FoodFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        waitFor(() -> fragment.webContent != null);
        return fragment;
    }

    /** Chooses an options menu item, as a tap on it in the action bar does. */
    public static boolean choose(MainActivity activity, MenuItem item) {
        // With the options panel feature this reaches onOptionsItemSelected of the activity and
        // its fragments, as a real tap would.
        boolean handled = activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
        return handled;
    }

    /** Runs the main looper until the condition holds, while background loads go on. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Checked before each sleep, so a condition that never holds fails with "timed out"
            // after about 20 seconds of wall time.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    /** The options menu as the activity builds it, with its fragments' items. */
    public static Menu optionsMenu(MainActivity activity) {
        // A fresh menu on every call, so its items reflect the fragments shown and their state at
        // that moment.
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    public static void idle() {
        // Runs main-looper tasks due within the next 20 ms of Robolectric's clock, moving that
        // clock on; tasks posted by background threads are picked up by the next call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Waits until the article list has stopped asking for more: no pending row left. */
    public static ListView loadedList(MainActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.food_list);
        FoodListFragment fragment = (FoodListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        waitFor(() -> {
            // Selecting the last row keeps the pending row in view, so the adapter keeps asking
            // for the next batch.
            list.setSelection(list.getCount() - 1);
            // The counts match once the adapter no longer adds a pending row after the items.
            return fragment.adapter.getCount() == fragment.items.size();
        });
        return list;
    }
}
