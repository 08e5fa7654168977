/*
 * Drives the article screen end to end: a tapped list row opens FoodFragment, whose byline,
 * cleaned text, image, parallax header and touch state are checked; the share item builds a
 * chooser around a plain-text send; the ad follows the activity's pause and resume and is removed
 * by its close button. The last test calls the page loader's background step directly and
 * round-trips ContentModel through a Parcel.
 */
package com.zaldaria.yeh.workshop.tzuchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;

import app.content.model.ContentModel;
import app.food.FoodFragment;

import com.google.android.gms.ads.AdView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sitestub.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    @Test
    public void tappedRowOpensCleanedArticleWithImageAndParallax() throws Exception {
        MainActivity activity = Host.startApp();
        // Read before opening so the fragment's model can be compared with what the list held.
        ContentModel row = (ContentModel) Host.loadedList(activity).getItemAtPosition(1);
        FoodFragment fragment = Host.openArticle(activity, 1);
        // Compared with equals, so an equal model passes as well as the same object.
        assertEquals(row, fragment.foodContent);
        assertEquals(row.title, activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, fragment.createByText.getVisibility());
        assertTrue(fragment.createByText.getText().toString().startsWith("文／"));
        String content = fragment.contentText.getText().toString();
        // Neither the word Tweet nor the row's description may appear in the shown text; the
        // cleaning must remove both.
        assertFalse(content.contains("Tweet"));
        assertFalse(content.contains(row.description));
        assertTrue(content.trim().length() > 0);
        // The image loads in the background; waitFor keeps running the main looper until a
        // drawable is set, or fails after 20 seconds.
        Host.waitFor(() -> fragment.imageView.getDrawable() != null);

        // A scroll to y 200 must leave the image at scrollY -100: half the distance and opposite
        // in sign, which gives the parallax.
        fragment.scrollView.getOnScrollListener().onScrolled(fragment.scrollView, 0, 200);
        assertEquals(-100, fragment.imageView.getScrollY());
        // A gesture that a parent takes over ends with a cancel, not an up.
        fragment.scrollView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(fragment.scrollView.getTouching());
        // The cancel must clear the flag, or the view would stay marked as touched after a parent
        // takes the gesture.
        fragment.scrollView.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        assertFalse(fragment.scrollView.getTouching());
    }

    @Test
    public void shareSendsUrlTitleAndDescriptionThroughChooser() throws Exception {
        MainActivity activity = Host.startApp();
        FoodFragment fragment = Host.openArticle(activity, 0);
        ContentModel article = fragment.foodContent;
        // choose returns whether the item was handled; false would mean nothing claimed
        // R.id.share.
        assertTrue(Host.choose(activity, Host.optionsMenu(activity).findItem(R.id.share)));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent as its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the URL, a blank line, the title, a blank line, then the description.
        assertEquals(article.contentUrl + "\n\n" + article.title + "\n\n" + article.description,
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void floatingAdLoadsAndIsDismissed() throws Exception {
        MainActivity activity = Host.startApp();
        FoodFragment fragment = Host.openArticle(activity, 0);
        AdView ad = fragment.adView;
        // The request must name exactly these two test devices, in this order.
        assertEquals(Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB", "4EAC622D99088F19D6E31299E9A9CE07"),
                ad.request.testDevices);
        // Pausing and resuming the activity through its controller must pause and resume the ad,
        // so the screen forwards both calls to it.
        Host.controller.pause();
        assertTrue(ad.paused);
        Host.controller.resume();
        assertFalse(ad.paused);

        // A click on the ad reports that the user left the app, and the close button must then be
        // hidden.
        ad.performClick();
        assertEquals(View.GONE, fragment.cancelButton.getVisibility());
        // performClick runs the listener even on a view that is GONE, so the close action is still
        // exercised here.
        fragment.cancelButton.performClick();
        assertEquals(View.GONE, fragment.adViewGroup.getVisibility());
        assertTrue(ad.destroyed);
    }

    @Test
    public void contentIsCleanedAndModelSurvivesParcel() throws Exception {
        SiteServer site = Host.site();
        for (SiteServer.Article article : site.inCategory("147")) {
            // doInBackground is called directly on the test thread, skipping the task's execution
            // and post steps; the page is fetched from the site through the proxy.
            FoodFragment.WebContent web = new FoodFragment.ContentLoadTask(null)
                    .doInBackground("http://www.tzuchi-org.tw" + SiteServer.articlePath(article));
            assertEquals(article.title, web.title);
            assertEquals(article.author, web.createBy);
            assertEquals("http://www.tzuchi.org.tw/images/" + article.id + ".png", web.image);
            // The cleaned content must begin at the article's image tag, so everything before it,
            // such as the lead paragraph, is dropped.
            assertTrue(web.content, web.content.startsWith("<img"));
            // The related-articles phrase and what follows it are cut, white space trimmed.
            assertTrue(web.content.contains(article.body));
            // Each page ends with a related-articles phrase followed by the first article's title;
            // its absence shows the cut happened.
            assertFalse(web.content, web.content.contains(site.articles.get(0).title));
            assertEquals(web.content.trim(), web.content);
            assertFalse(web.content.contains("Tweet"));
        }
        // An unknown path gets a 404 from the site, and the loader must return null for it rather
        // than throw.
        assertNull(new FoodFragment.ContentLoadTask(null).doInBackground("http://www.tzuchi-org.tw/missing"));

        // Both a null source and a set one must survive writing and reading, so the parcel code
        // has to handle a missing enum value.
        for (ContentModel.Source source : new ContentModel.Source[] {null, ContentModel.Source.ENVIRON}) {
            ContentModel model = new ContentModel("t", "d", "i", "c", source);
            Parcel parcel = Parcel.obtain();
            model.writeToParcel(parcel, 0);
            // Writing leaves the position at the end, so it is rewound before reading.
            parcel.setDataPosition(0);
            assertEquals(model, ContentModel.CREATOR.createFromParcel(parcel));
            parcel.recycle();
        }
    }
}
