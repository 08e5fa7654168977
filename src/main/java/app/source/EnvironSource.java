package app.source;

import android.text.TextUtils;

import app.content.model.ContentModel;
import e.a.c.h;
import e.a.f.c_2;
import e.a.f.d_2;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jsoup.Jsoup;

/**
 * Scrapes one category listing page per loadItems call, following the site's next-page link.
 */
public final class EnvironSource extends ContentSource {

    public boolean reachedEnd;

    public final String baseUrl = "http://www.tzuchi-org.tw";

    /**
     * First page; after each successful fetch it is replaced by the next link.
     */
    public String pageUrl = baseUrl + "/index.php?option=com_content&view=category" +
            "&layout=blog&id=147&Itemid=589&lang=zh&limitstart=0";

    @Override
    public List<ContentModel> loadItems() {

        List<ContentModel> items = new ArrayList<>();
        Collection<ContentModel> tmpItems = null;
        String pageUrl = this.pageUrl;
        h doc = null;
        try {
            // 3000 ms timeout for connecting and reading.
            doc = Jsoup.parse(new URL(pageUrl),
                    3000);
        } catch (IOException e) {
            // On a network failure, hasMore stays true and pageUrl is unchanged, so the next call
            // retries the same page; this call returns an empty list.
            reachedEnd = false;
            b.e.a.a_2.C(e);
        }
        if (doc != null) {
            // 下一頁
            final c_2 nextBtn = b.f.b.b.d0.h.c(
                    new d_2.e_2("title", "下一個"), doc);
            // With no next link this is the last page; pageUrl keeps its value.
            if (!nextBtn.isEmpty()) {
                this.pageUrl = baseUrl +
                        nextBtn.c().d("href");
            } else {
                reachedEnd = true;
            }

            final List<h> index = doc.V("div.jazin-content");
            tmpItems = new ArrayList<>();
            for (h item : index) {

                // 標題
                String title = null;
                // Each field is extracted on its own; a failure is logged and leaves only that
                // field null.
                if (item.P("jazin-title").size() > 0) {
                    try {
                        title = item.P("jazin-title").c().W();
                    } catch (Exception e) {
                        b.e.a.a_2.C(e);
                    }
                }
                // 內文
                String body = null;
                if (item.P("article-content").size() > 0) {
                    try {
                        body = item.P("article-content").c().W();
                    } catch (Exception e) {
                        b.e.a.a_2.C(e);
                    }
                }
                // 圖片
                String imageUrl = null;
                if (item.P("article-content").size() > 0) {
                    try {
                        // The first img src in the article body is also prefixed with baseUrl.
                        imageUrl = baseUrl + item.P("article-content").c()
                                .V("img[src]").c().d("src");
                    } catch (Exception e) {
                        b.e.a.a_2.C(e);
                    }
                }
                // 連到更多
                String contentUrl = null;
                if (item.V("a[href]").size() > 0) {
                    try {
                        contentUrl = baseUrl + item.V("a[href]").c().d("href");
                    } catch (Exception e) {
                        b.e.a.a_2.C(e);
                    }
                }

                // Entries without a link are dropped, since contentUrl is the favorites key.
                if (TextUtils.isEmpty(contentUrl)) {
                    continue;
                }
                ContentModel contentModel = new ContentModel(title, body, imageUrl,
                        contentUrl, ContentModel.ContentModelSource.ENVIRON);
                tmpItems.add(contentModel);
            }
        }
        // tmpItems stays null when the page could not be fetched.
        if (tmpItems != null && !tmpItems.isEmpty()) {
            items.addAll(tmpItems);
        }
        return items;
    }

    @Override
    public boolean hasMore() {
        return !reachedEnd;
    }
}
