/*
 * Checks article loading at two levels: the whole list shown after start, compared with the site's
 * data, and the WeekendSource and EnvironSource page loaders called directly. The second test also
 * shows how a source behaves when a request fails and when it is then retried.
 */
package com.zaldaria.yeh.workshop.tzuchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import app.content.model.ContentModel;
import app.source.EnvironSource;
import app.source.WeekendSource;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sitestub.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleListTest {
    @Test
    public void listFillsWithEveryLinkedEntryOfBothCategoriesThenStops() throws Exception {
        SiteServer site = Host.site();
        ListView list = Host.loadedList(Host.startApp());
        List<String> expected = new ArrayList<>();
        // Entries with id "-" are listed without a link, so the app drops them; every other entry
        // in the site data is expected.
        for (SiteServer.Article a : site.articles) {
            if (!"-".equals(a.id)) expected.add(a.title);
        }
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            shown.add(((ContentModel) list.getItemAtPosition(i)).title);
        }
        // Order is left free: the sizes must match and every expected title must appear.
        assertEquals(expected.size(), shown.size());
        assertTrue(shown.containsAll(expected));
    }

    @Test
    public void sourcesFollowNextLinkDropUnlinkedEntriesAndRetryFailedPage() throws Exception {
        SiteServer site = Host.site();
        WeekendSource weekend = new WeekendSource();
        // Two pages a call: four entries, one of them without a link.
        List<ContentModel> first = weekend.loadItems();
        assertEquals(3, first.size());
        SiteServer.Article article = site.inCategory("170").get(0);
        ContentModel model = first.get(0);
        assertEquals(article.title, model.title);
        assertEquals(article.description, model.description);
        // The listing gives relative image and link paths; the source must turn them into absolute
        // URLs on the page's host.
        assertEquals("http://www.tzuchi-org.tw/images/" + article.id + ".png", model.imageUrl);
        assertEquals("http://www.tzuchi-org.tw" + SiteServer.articlePath(article), model.contentUrl);
        assertEquals(ContentModel.Source.WEEKEND, model.source);
        // hasMore stays true while the listing offered a next link; the second call brings the one
        // linked entry left and no next link, so it turns false.
        assertTrue(weekend.hasMore());
        assertEquals(1, weekend.loadItems().size());
        assertFalse(weekend.hasMore());

        EnvironSource environ = new EnvironSource();
        String proxyPort = System.getProperty("http.proxyPort");
        // Binding port 0 gets a free port, and closing the socket at once leaves a port that
        // refuses connections; pointing the HTTP proxy there makes the next load fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // Saved to show that a failed load leaves the page URL where it was, ready for a retry.
        String page = environ.pageUrl;
        try {
            // A failed request yields an empty list, not an exception.
            assertTrue(environ.loadItems().isEmpty());
        } finally {
            // Host.site() set this property, so the saved value is restored in finally, keeping
            // later loads in this JVM pointed at the site even when the assertion fails.
            System.setProperty("http.proxyPort", proxyPort);
        }
        assertEquals(page, environ.pageUrl);
        assertTrue(environ.hasMore());
        List<ContentModel> retried = environ.loadItems();
        assertEquals(2, retried.size());
        assertEquals(ContentModel.Source.ENVIRON, retried.get(0).source);
        // After the successful retry the page URL points at the listing's next page, starting at
        // entry 2.
        assertTrue(environ.pageUrl.endsWith("limitstart=2"));
    }
}
