/*
 * Scrapes one listing page per loadItems call into ContentModel items tagged ENVIRON, following
 * the page's next-page link to move pageUrl forward. pageUrl and reachedEnd are the only state
 * kept between calls. A successful fetch either advances pageUrl or marks the end, which hasMore
 * reports. A failed fetch changes neither, so the next call requests the same page again.
 */
package app.source;

import android.text.TextUtils;

import app.content.model.ContentModel;
import app.util.crash.CrashReporter;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Collector;
import org.jsoup.select.Elements;
import org.jsoup.select.Evaluator;

public final class EnvironSource extends ContentSource {

    /**
     * Set only when a fetched page has no next-page link, and never cleared.
     */
    public boolean reachedEnd;

    public final String baseUrl = "http://www.tzuchi-org.tw";

    /**
     * Starts at limitstart=0 and is replaced by each next-page link found. That link's href is
     * appended to baseUrl, so it is expected to be a path beginning with /.
     */
    public String pageUrl = baseUrl + "/index.php?option=com_content&view=category" +
            "&layout=blog&id=147&Itemid=589&lang=zh&limitstart=0";

    @Override
    public List<ContentModel> loadItems() {

        List<ContentModel> items = new ArrayList<>();
        Collection<ContentModel> pageItems = null;
        String pageUrl = this.pageUrl;
        Document doc = null;
        try {
            // Blocking network fetch with a 3000 ms timeout, so it has to run off the main thread.
            doc = Jsoup.parse(new URL(pageUrl),
                    3000);
        } catch (IOException e) {
            // A failure is only logged; doc stays null and the method returns an empty list.
            CrashReporter.logException(e);
        }
        if (doc != null) {
            // 下一頁
            final Elements nextBtn = Collector.collect(
                    new Evaluator.AttributeWithValue("title", "下一個"), doc);
            if (!nextBtn.isEmpty()) {
                this.pageUrl = baseUrl +
                        nextBtn.first().attr("href");
            } else {
                reachedEnd = true;
            }

            final List<Element> entries = doc.select("div.jazin-content");
            pageItems = new ArrayList<>();
            for (Element item : entries) {

                // 標題
                String title = null;
                // Each field is read on its own, and a failure is logged and leaves only that
                // field null, so one bad field does not drop the whole item.
                if (item.getElementsByClass("jazin-title").size() > 0) {
                    try {
                        title = item.getElementsByClass("jazin-title").first().text();
                    } catch (Exception e) {
                        CrashReporter.logException(e);
                    }
                }
                // 內文
                String body = null;
                if (item.getElementsByClass("article-content").size() > 0) {
                    try {
                        body = item.getElementsByClass("article-content").first().text();
                    } catch (Exception e) {
                        CrashReporter.logException(e);
                    }
                }
                // 圖片
                String imageUrl = null;
                if (item.getElementsByClass("article-content").size() > 0) {
                    try {
                        // When the body has no image, first() returns null and the
                        // NullPointerException is caught below, leaving imageUrl null. With src
                        // /a.jpg the result is baseUrl followed by /a.jpg.
                        imageUrl = baseUrl + item.getElementsByClass("article-content").first()
                                .select("img[src]").first().attr("src");
                    } catch (Exception e) {
                        CrashReporter.logException(e);
                    }
                }
                // 連到更多
                String contentUrl = null;
                if (item.select("a[href]").size() > 0) {
                    try {
                        // The entry's first link is taken as the item's link, with its href
                        // appended to baseUrl.
                        contentUrl = baseUrl + item.select("a[href]").first().attr("href");
                    } catch (Exception e) {
                        CrashReporter.logException(e);
                    }
                }

                // Entries without a link are dropped. Because baseUrl is prepended, contentUrl is
                // empty only when no link was read.
                if (TextUtils.isEmpty(contentUrl)) {
                    continue;
                }
                ContentModel contentModel = new ContentModel(title, body, imageUrl,
                        contentUrl, ContentModel.Source.ENVIRON);
                pageItems.add(contentModel);
            }
        }
        // pageItems stays null when the page could not be fetched.
        if (pageItems != null && !pageItems.isEmpty()) {
            // items is a new list on each call, so a failed fetch and a page with no usable
            // entries both return an empty list.
            items.addAll(pageItems);
        }
        return items;
    }

    @Override
    public boolean hasMore() {
        return !reachedEnd;
    }
}
