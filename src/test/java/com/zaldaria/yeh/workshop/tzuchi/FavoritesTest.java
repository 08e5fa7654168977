/*
 * Covers the favorites feature: the favorite menu item on an article adds and removes a row and
 * swaps its icon, the favorites screen shows either an empty message or the saved articles, the
 * home button animates the drawer open and shut, and the table keeps one row per content URL. Each
 * test starts from an empty favorite table, so rows saved by one test cannot change another's
 * counts.
 */
package com.zaldaria.yeh.workshop.tzuchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.content.model.ContentModel;
import app.favorites.FavoritesDatabase;
import app.food.FavoriteFragment;
import app.food.FoodFragment;

import com.zaldaria.yeh.workshop.tzuchi.fragments.NavigationDrawerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    @Before
    public void emptyTable() {
        // A null where-clause deletes every row of the favorite table.
        FavoritesDatabase.getInstance().getWritableDatabase().delete("favorite", null, null);
    }

    /**
     * Icons are compared by the drawable resource they were created from, which the Robolectric
     * shadow records.
     */
    private static int savedIcon(MenuItem item) {
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    @Test
    public void favoriteMenuAddsThenRemovesArticle() throws Exception {
        MainActivity activity = Host.startApp();
        FoodFragment fragment = Host.openArticle(activity, 0);
        MenuItem favorite = Host.optionsMenu(activity).findItem(R.id.favorite);
        // Before the first tap the outlined icon marks the article as not saved.
        assertEquals(R.drawable.ic_favorite_border_white_24dp, savedIcon(favorite));

        Host.choose(activity, favorite);
        // The row is found by contentUrl, the key of a favorite; its imageUrl must be the image
        // found on the loaded page, webContent.image.
        Cursor row = FavoritesDatabase.getInstance().getReadableDatabase().rawQuery(
                "SELECT title, imageUrl FROM favorite WHERE contentUrl = ?", new String[] {fragment.foodContent.contentUrl});
        assertTrue(row.moveToNext());
        assertEquals(fragment.foodContent.title, row.getString(0));
        assertEquals(fragment.webContent.image, row.getString(1));
        row.close();
        assertEquals(R.drawable.ic_favorite_white_24dp, savedIcon(favorite));

        // A second tap on the same item removes the row and restores the outlined icon, so the
        // item toggles.
        Host.choose(activity, favorite);
        assertFalse(FavoritesDatabase.getInstance().isFavorite(fragment.foodContent));
        assertEquals(R.drawable.ic_favorite_border_white_24dp, savedIcon(favorite));
    }

    @Test
    public void favoritesScreenShowsMessageOrSavedArticles() throws Exception {
        MainActivity activity = Host.startApp();
        Host.loadedList(activity);
        Host.choose(activity, Host.optionsMenu(activity).findItem(R.id.btn_favorite_fragment));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FavoriteFragment);
        // With the table empty, the screen shows the no_favorite message and hides the list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_favorite).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.food_list).getVisibility());
        // Back pops the favorites screen, and idle runs the pending transaction so the article
        // list is in the container again.
        activity.onBackPressed();
        Host.idle();

        ListView list = activity.findViewById(R.id.food_list);
        // The favorites list is expected to keep the order of saving, so its row 1 must later open
        // this article.
        ContentModel second = (ContentModel) list.getItemAtPosition(1);
        for (int position = 0; position < 2; position++) {
            // Each pass opens an article, saves it with the favorite item and goes back, saving
            // the first two rows in order.
            Host.openArticle(activity, position);
            Host.choose(activity, Host.optionsMenu(activity).findItem(R.id.favorite));
            activity.onBackPressed();
            Host.idle();
        }
        Host.choose(activity, Host.optionsMenu(activity).findItem(R.id.btn_favorite_fragment));
        assertEquals(View.GONE, activity.findViewById(R.id.no_favorite).getVisibility());
        // Looked up again: the favorites screen has its own list with the same id, now in the
        // container.
        ListView favorites = activity.findViewById(R.id.food_list);
        assertEquals(2, favorites.getAdapter().getCount());
        Host.tapRow(activity, 1);
        FoodFragment opened = (FoodFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(second.contentUrl, opened.foodContent.contentUrl);
    }

    @Test
    public void homeButtonOpensAndClosesDrawerWithIndicator() throws Exception {
        MainActivity activity = Host.startApp();
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        DrawerLayout layout = activity.findViewById(R.id.drawer_layout);
        // Progress 0 is the drawer arrow's hamburger state; 1 is the arrow shown when the drawer
        // is fully open.
        assertEquals(0f, drawer.drawerToggle.getDrawerArrowDrawable().getProgress(), 0f);

        // android.R.id.home is the action bar's home button, the tap the drawer fragment hands to
        // its toggle.
        Host.choose(activity, new RoboMenuItem(android.R.id.home));
        // Robolectric draws no frames: computeScroll moves the drawer as each frame would.
        Host.waitFor(() -> {
            layout.computeScroll();
            return layout.isDrawerOpen(Gravity.START);
        });
        assertEquals(1f, drawer.drawerToggle.getDrawerArrowDrawable().getProgress(), 0f);

        Host.choose(activity, new RoboMenuItem(android.R.id.home));
        Host.waitFor(() -> {
            layout.computeScroll();
            // isDrawerVisible waits until no part of the drawer is on screen, the point where the
            // arrow is back at 0.
            return !layout.isDrawerVisible(Gravity.START);
        });
        assertEquals(0f, drawer.drawerToggle.getDrawerArrowDrawable().getProgress(), 0f);
    }

    @Test
    public void databaseKeepsOneRowPerContentUrl() {
        FavoritesDatabase database = FavoritesDatabase.getInstance();
        // The Java static accessor and the Kotlin companion's accessor must give the same single
        // instance.
        assertSame(database, FavoritesDatabase.Companion.getInstance());
        ContentModel model = new ContentModel("t", "d", "i", "http://x/1", null);
        assertFalse(database.isFavorite(model));
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("title", "t");
        values.put("contentUrl", "http://x/1");
        // replace is INSERT OR REPLACE, so the second call replaces the first row only when
        // contentUrl is unique in the table; the count of 1 below proves that.
        database.getWritableDatabase().replace("favorite", null, values);
        values.put("title", "t2");
        database.getWritableDatabase().replace("favorite", null, values);
        assertTrue(database.isFavorite(model));
        // The model above matched despite its title differing from the stored t2, and this one
        // differs only by URL, so isFavorite matches by contentUrl alone.
        assertFalse(database.isFavorite(new ContentModel("t", "d", "i", "http://x/2", null)));
        Cursor count = database.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM favorite", null);
        count.moveToNext();
        assertEquals(1, count.getInt(0));
        count.close();
    }
}
