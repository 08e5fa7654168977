/*
 * Starts the app in Robolectric, waits until the article list has stopped loading, then prints the
 * action bar title and one line per row with its title, description and content URL.
 */
package com.zaldaria.yeh.workshop.tzuchi;

import android.widget.ListView;

import app.content.model.ContentModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: the host creates MainApplication and MainActivity against the stand-in site
 * and this prints what the screen shows. Run by the README's start command, not by `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = Host.startApp();
        ListView list = Host.loadedList(activity);
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        for (int i = 0; i < list.getCount(); i++) {
            // loadedList returns only once no pending row is left, so every position up to
            // getCount holds an article.
            ContentModel item = (ContentModel) list.getItemAtPosition(i);
            System.out.println("- " + item.title + " | " + item.description + " | " + item.contentUrl);
        }
    }
}
