package com.zaldaria.yeh.workshop.tzuchi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;

import app.food.FoodListFragment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import sitestub.SiteServer;

/** Starts the app in Robolectric against the stand-in site, as the README's start does. */
public final class Host {
    private static SiteServer site;

    public static synchronized SiteServer site() throws Exception {
        if (site == null) {
            site = SiteServer.startAsProxy();
        }
        return site;
    }

    public static MainActivity startApp() throws Exception {
        site();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper until the condition holds, while background loads go on. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    /** The options menu as the activity builds it, with its fragments' items. */
    public static Menu optionsMenu(MainActivity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Waits until the article list has stopped asking for more: no pending row left. */
    public static ListView loadedList(MainActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.food_list);
        FoodListFragment fragment = (FoodListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        waitFor(() -> {
            list.setSelection(list.getCount() - 1);
            return fragment.adapter.getCount() == fragment.items.size();
        });
        return list;
    }
}
