/*
 * Shows one food article passed in as a ContentModel argument. onCreate reads it,
 * onActivityCreated starts a ContentLoadTask that downloads and parses the article page off the
 * main thread, and the task's onPostExecute fills the image, byline and body views built in
 * onCreateView. A scroll listener moves the header image at half speed, and onDestroyView and
 * onCreateView save and restore both scroll offsets when the view is recreated. The options menu
 * shares the article or toggles its row in the favorites database, keyed by contentUrl. A closable
 * banner ad loads only when its container is visible in the layout.
 */
package app.food;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.zaldaria.yeh.workshop.tzuchi.MainActivity;
import com.zaldaria.yeh.workshop.tzuchi.MainApplication;
import com.zaldaria.yeh.workshop.tzuchi.R;
import com.zaldaria.yeh.workshop.tzuchi.ui.ObservableScrollView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.content.model.ContentModel;
import app.favorites.FavoritesDatabase;
import app.util.crash.CrashReporter;

import com.bumptech.glide.Glide;

import kotlin.jvm.internal.Intrinsics;

import org.jsoup.nodes.Document;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;

import org.jsoup.Jsoup;

/**
 * 介紹食補的頁面。
 *
 * 頁面上有一個浮動小廣告，讓使用者可以按掉。
 */
public final class FoodFragment extends Fragment {
    /**
     * Views bound in onCreateView; the scroll listener, the restore runnable and
     * ContentLoadTask.onPostExecute write to them.
     */
    public ImageView imageView;
    public TextView createByText;
    public TextView contentText;
    public ObservableScrollView scrollView;

    /**
     * Written by onDestroyView and read by the next onCreateView; a value of 0 means no restore is
     * posted, since 0 is already the starting position.
     */
    public int savedScrollY;
    public int savedImageScrollY;

    /**
     * Stays null until onCreateOptionsMenu runs, and updateFavoriteIcon does nothing while it is
     * null.
     */
    public MenuItem favoriteItem;

    /**
     * Read from the "food_content" argument; while it is null nothing is loaded, the favorite item
     * is hidden and neither menu action runs.
     */
    public ContentModel foodContent;
    /**
     * Set by onPostExecute; when its image is non-empty, it replaces foodContent.imageUrl at the
     * moment the article is added to favorites.
     */
    public WebContent webContent;

    // For small ad
    public AdView adView;
    public View adViewGroup;
    public ImageButton cancelButton;

    /**
     * Kept so that a task still running from an earlier onActivityCreated can be cancelled before
     * a new one starts.
     */
    public ContentLoadTask loadTask;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getParcelable yields null when the key is absent, which leaves foodContent null and
        // disables loading.
        foodContent = bundle != null ? (ContentModel) bundle.getParcelable("food_content") : null;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Nothing to load without foodContent.
        if (foodContent == null) {
            return;
        }

        // 在背景載入文章資訊。
        if (loadTask != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the older result
            // never reaches the views.
            loadTask.cancel(true);
        }

        loadTask = new ContentLoadTask(this);
        // THREAD_POOL_EXECUTOR runs this download in parallel rather than queuing it behind other
        // AsyncTasks on the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, foodContent.contentUrl);
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_food, menu);
        favoriteItem = menu.findItem(R.id.favorite);

        // Both menu actions need foodContent, so the favorite item is hidden when there is none.
        if (foodContent == null) {
            if (favoriteItem != null) {
                favoriteItem.setVisible(false);
            }
        }
        else {
            if (favoriteItem != null) {
                favoriteItem.setVisible(true);
            }
            // Queries the favorites database to pick the filled or outlined icon.
            updateFavoriteIcon();
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_food, container, false);
        imageView = rootView.findViewById(R.id.image);
        createByText = rootView.findViewById(R.id.createby);
        contentText = rootView.findViewById(R.id.content);

        scrollView = rootView.findViewById(R.id.scrollview);
        scrollView.setOnScrollListener(new ObservableScrollView.ScrollListener() {
            @Override
            public void onScrollStarted(ObservableScrollView scroller, int x, int y) {
            }

            @Override
            public void onScrolled(ObservableScrollView scroller, int x, int newScrollY) {
                // 圖片以一半的速度捲動，做出視差效果。
                int parallaxScrollY = (int) (newScrollY * 0.5f);
                imageView.scrollTo(0, -parallaxScrollY);
            }

            @Override
            public void onScrollStopped(ObservableScrollView scroller, int x, int y, float velocityY) {}

            @Override
            public void onBottomStateChanged(ObservableScrollView scroller, boolean isBottom) {}
        });

        Activity hostActivity = getActivity();
        // The instanceof guard turns any other host activity into null, which skips setting the
        // title instead of throwing.
        MainActivity mainActivity = (MainActivity) (hostActivity instanceof MainActivity ? hostActivity : null);
        if (mainActivity != null) {
            final ActionBar actionbar = mainActivity.getSupportActionBar();
            if (actionbar != null) {
                actionbar.setTitle(foodContent != null ? foodContent.title : null);
            }
        }

        // 等 view 建立完成後再還原捲動位置。
        final WeakReference<FoodFragment> fragmentRef = new WeakReference<>(FoodFragment.this);
        // Posting to rootView delays the scroll until after layout, when the scroll view has
        // content to move through.
        if (savedScrollY != 0) {
            rootView.post(new Runnable() {
                @Override
                public final void run() {
                    FoodFragment fragment = fragmentRef.get();
                    if (fragment != null && fragment.isAdded()) {
                        if (!isDetached() && !isRemoving()) {
                            scrollView.scrollTo(0, savedScrollY);
                            imageView.scrollTo(0, savedImageScrollY);
                        }
                    }
                }
            });
        }

        adViewGroup = rootView.findViewById(R.id.adViewGroup);

        // The ad, its listener and the close button are set up only when the container is visible,
        // so otherwise adView and cancelButton stay null.
        if (adViewGroup.getVisibility() == View.VISIBLE) {
            adView = rootView.findViewById(R.id.adView);
            adView.setAdListener(new AdListener() {
                @Override
                public final void onAdLeftApplication() {
                    cancelButton.setVisibility(View.GONE);
                }
            });

            cancelButton = rootView.findViewById(R.id.cancelButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    // Closing hides the whole container and destroys the ad view, so it stops
                    // loading.
                    adViewGroup.setVisibility(View.GONE);
                    adView.destroy();
                }
            });

            // 測試裝置
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            builder.addTestDevice("4EAC622D99088F19D6E31299E9A9CE07");
            adView.loadAd(builder.build());
        }

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);

        Activity activity = getActivity();
        Application application = activity != null ? activity.getApplication() : null;
        MainApplication app = (MainApplication) (application instanceof MainApplication ? application : null);
        if (app != null) {
            // Screen tracking only happens when the application object is a MainApplication.
            app.trackScreen("FoodFragment");
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Clears the listeners and destroys the ad so that neither keeps calling back into this
        // fragment.
        scrollView.setOnScrollListener(null);
        adView.setAdListener(null);
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Offsets are captured before the views go away, so a later onCreateView on the same
        // instance can restore them.
        savedScrollY = scrollView.getScrollY();
        savedImageScrollY = imageView.getScrollY();
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share && foodContent != null) {
            String url = foodContent.contentUrl;

            StringBuilder sb = new StringBuilder();
            sb.append(foodContent.title);
            // Example: the shared text is url, a blank line, the title, and then a blank line and
            // the description only when the description is non-empty.
            if (!TextUtils.isEmpty(foodContent.description)) {
                sb.append("\n\n");
                sb.append(foodContent.description);
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // FLAG_ACTIVITY_NEW_DOCUMENT lets the share target open as its own entry in the
            // recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

            intent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, url + "\n\n" + sb.toString());
            if (getActivity() != null) {
                getActivity().startActivity(Intent.createChooser(intent, getActivity().getString(R.string.action_share)));
            }

            Activity activity = getActivity();
            Application application = activity != null ? activity.getApplication() : null;
            MainApplication app = (MainApplication) (application instanceof MainApplication ? application : null);
            if (app != null) {
                app.trackEvent("action_share", "share", url, 0);
            }

            return true;
        } else if (item.getItemId() == R.id.favorite && foodContent != null) {

            MainApplication app;
            // This toggles the favorite: an existing favorite is deleted by contentUrl, and
            // otherwise a row is written.
            if (FavoritesDatabase.Companion.getInstance().isFavorite(foodContent)) {
                SQLiteOpenHelper helper = FavoritesDatabase.Companion.getInstance();
                boolean removed;
                // Locking the shared helper instance keeps this delete and VACUUM from
                // interleaving with other code that synchronizes on the same object.
                synchronized (helper) {
                    SQLiteDatabase writableDatabase = helper.getWritableDatabase();
                    int deleted = writableDatabase.delete("favorite", "contentUrl = ? ",
                            new String[] {foodContent.contentUrl});
                    // VACUUM rebuilds the database file to reclaim the space freed by the delete.
                    writableDatabase.execSQL("VACUUM");
                    // delete returns the number of rows removed, so the event is tracked only when
                    // at least one row went away.
                    removed = deleted > 0;
                }

                if (removed) {
                    Activity activity = getActivity();
                    Application application = activity != null ? activity.getApplication() : null;
                    app = (MainApplication) (application instanceof MainApplication ? application : null);
                    if (app != null) {
                        app.trackEvent("action_favorite", "remove", foodContent.contentUrl, 0);
                    }
                }
            } else {
                // 加入最愛時改用網頁上抓到的圖片。
                if (webContent != null && !TextUtils.isEmpty(webContent.image)) {
                    foodContent.imageUrl = webContent.image;
                }

                SQLiteOpenHelper helper = FavoritesDatabase.Companion.getInstance();
                boolean added;
                synchronized (helper) {
                    SQLiteDatabase writableDatabase = helper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("title", foodContent.title);
                    values.put("description", foodContent.description);
                    values.put("imageUrl", foodContent.imageUrl);
                    values.put("contentUrl", foodContent.contentUrl);
                    // replace returns the new row ID, or -1 on error, so added is false only when
                    // the write failed.
                    long rowId = writableDatabase.replace("favorite", null, values);
                    added = rowId != -1L;
                }

                if (added) {
                    Activity activity = getActivity();
                    Application application = activity != null ? activity.getApplication() : null;
                    app = (MainApplication) (application instanceof MainApplication ? application : null);
                    if (app != null) {
                        app.trackEvent("action_favorite", "add", foodContent.contentUrl, 0);
                    }
                }
            }

            // Runs after either branch and reads the stored state again, so the icon matches the
            // database even if the write failed.
            updateFavoriteIcon();
            return true;
        }

        return false;
    }

    @Override
    public void onPause() {
        // The ad view is paused and resumed together with the fragment.
        adView.pause();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        adView.resume();
    }

    /**
     * Only the icon differs between the two states, because both branches set the same title.
     */
    public final void updateFavoriteIcon() {
        if (favoriteItem != null && foodContent != null) {
            if (FavoritesDatabase.Companion.getInstance().isFavorite(foodContent)) {
                favoriteItem.setIcon(R.drawable.ic_favorite_white_24dp);
                favoriteItem.setTitle(R.string.action_favorite);
            } else {
                favoriteItem.setIcon(R.drawable.ic_favorite_border_white_24dp);
                favoriteItem.setTitle(R.string.action_favorite);
            }
        }
    }

    /**
     * Static nested class with only a weak reference, so the background download keeps no strong
     * hold on the fragment.
     */
    public static final class ContentLoadTask extends AsyncTask<String, Void, WebContent> {
        public final WeakReference<FoodFragment> fragmentRef;

        public ContentLoadTask(final FoodFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public WebContent doInBackground(String... params) {
            // params[0] is foodContent.contentUrl, passed in from onActivityCreated.
            final String url = params[0];

            Document doc;
            try {
                // Fetches and parses the page with a 3000 ms timeout; any IOException, including a
                // timeout, is logged and reported, and the method returns null.
                doc = Jsoup.parse(new URL(url), 3000);
            } catch (IOException e) {
                e.printStackTrace();
                CrashReporter.logException(e);
                return null;
            }

            // Each field takes the first matching element, or null when the page has none.
            String title = doc.getElementsByClass("contentheading").size() > 0 ?
                    doc.getElementsByClass("contentheading").first().text() : null;
            String createBy = doc.select("div.article-tools.clearfix").size() > 0 ?
                    doc.select("div.article-tools.clearfix").first().text() : null;
            String image = doc.select("img.caption").size() > 0 ?
                    "http://www.tzuchi.org.tw" + doc.select("img.caption").first().attr("src") : null;
            String content;

            if (doc.getElementsByClass("article-content").size() > 0) {
                String html = doc.getElementsByClass("article-content").first().html();

                // 去掉「Tweet」字樣。
                String[] deleteTag = new String[] {"Tweet"};
                // Removes every occurrence by copying the text between matches. Example:
                // "aTweetbTweet" becomes "ab".
                for (String s : deleteTag) {
                    if (html != null) {
                        StringBuilder builder = new StringBuilder();
                        int from = 0;
                        int found;
                        while ((found = html.indexOf(s, from)) >= 0) {
                            builder.append(html, from, found);
                            from = found + s.length();
                        }
                        builder.append(html, from, html.length());
                        html = builder.toString();
                    }
                }

                // Keep content starting from the first image.
                for (int index = 0; index <= 3; index++) {
                    if (html != null && html.contains("<img")) {
                        html = html.substring(html.indexOf("<img"));
                    }
                }

                // 「延伸閱讀」、「近期相關文章」、「歷史相關文章」之後的內容不要。
                String[] cutPhrases = new String[] {
                        "\u5ef6\u4f38\u95b1\u8b80",
                        "\u8fd1\u671f\u76f8\u95dc\u6587\u7ae0",
                        "\u6b77\u53f2\u76f8\u95dc\u6587\u7ae0"
                };
                // Each phrase cuts html at its first occurrence. Example: phrases found at 50 and
                // 30 leave the first 30 characters, the earliest cut point.
                for (String s : cutPhrases) {
                    if (html != null && html.contains(s)) {
                        html = html.substring(0, html.indexOf(s));
                    }
                }

                // Delete space and new line.
                if (html != null) {
                    // Trims from both ends every character whose code is at most a space, as
                    // String.trim does. Example: "  <p>x</p>\n" gives start 2 and end at the final
                    // '>'. An empty or all-blank html ends with start = length and yields "".
                    int length = html.length();
                    int start = 0;
                    int end = length - 1;
                    boolean startFound = false;

                    while (start <= end) {
                        int index = startFound ? end : start;
                        boolean match = html.charAt(index) <= ' ';

                        if (!startFound) {
                            if (!match) {
                                startFound = true;
                            } else {
                                start += 1;
                            }
                        } else {
                            if (!match) {
                                break;
                            } else {
                                end -= 1;
                            }
                        }
                    }

                    html = html.subSequence(start, end + 1).toString();
                }

                // Stays null when the page has no article-content element.
                content = html;
            } else {
                content = null;
            }

            return new WebContent(title, createBy, image, content);
        }

        @Override
        public void onPostExecute(WebContent webContent) {
            super.onPostExecute(webContent);

            // Stop when the fragment has been collected or no longer passes the isAdded(), isRemoving()
            // and isDetached() checks, so views that may be gone are never touched.
            if (webContent == null && fragmentRef.get() == null) {
                return;
            }

            FoodFragment fragment = fragmentRef.get();

            if (fragment != null && !fragment.isAdded()) {
                return;
            }

            if (fragment != null && fragment.isRemoving()) {
                return;
            }

            if (fragment != null && fragment.isDetached()) {
                return;
            }

            // Views are updated only when both the fragment and a parsed result exist; a null
            // result leaves the placeholders in place.
            if (fragment != null && webContent != null) {
                fragment.webContent = webContent;
                // Glide.with(fragment) ties the image request to the fragment's lifecycle.
                Glide.with(fragment).load(webContent.image).into(fragment.imageView);

                // The byline view is made visible only when the text is non-empty; otherwise it
                // keeps the visibility set in the layout.
                if (!TextUtils.isEmpty(webContent.createBy)) {
                    fragment.createByText.setVisibility(View.VISIBLE);
                    fragment.createByText.setText(webContent.createBy);
                }

                // A null body is passed as "" so Html.fromHtml always receives a string.
                fragment.contentText.setText(Html.fromHtml(webContent.content != null ? webContent.content : ""));
            }
        }
    }
    
    /**
     * Immutable holder for the four fields parsed from the page, any of which may be null.
     */
    public static final class WebContent {
        public final String title;
        public final String createBy;
        public final String image;
        public final String content;
        
        public WebContent(final String title, final String createBy, final String image, final String content) {
            this.title = title;
            this.createBy = createBy;
            this.image = image;
            this.content = content;
        }
        
        @Override
        public boolean equals(final Object other) {
            // Equal when it is the same instance, or when all four fields match under a null-safe
            // comparison.
            if (this != other) {
                if (other instanceof WebContent) {
                    final WebContent that = (WebContent) other;
                    if (Intrinsics.areEqual(title, that.title) && Intrinsics.areEqual(createBy, that.createBy)
                            && Intrinsics.areEqual(image, that.image) && Intrinsics.areEqual(content, that.content))
                        return true;
                }
                return false;
            }
            return true;
        }
        
        @Override
        public int hashCode() {
            // Combines the four field hashes with a multiplier of 31 and counts null as 0, which
            // keeps it consistent with equals.
            return (((title != null ? title.hashCode() : 0) * 31 + (createBy != null ? createBy.hashCode() : 0)) * 31
                    + (image != null ? image.hashCode() : 0)) * 31 + (content != null ? content.hashCode() : 0);
        }
        
        @Override
        public String toString() {
            // Lists all four fields for logging, with null fields printed as "null".
            return "WebContent(title=" + title + ", createby=" + createBy + ", image=" + image + ", content=" + content + ")";
        }
    }
    

}
