/*
 * Keeps saved favorites in one SQLite table keyed by contentUrl and answers whether a given item
 * is saved. A single shared helper is built lazily from the application context on the first
 * getInstance call. The static method and Companion both read the same lazy value, so every caller
 * gets that one instance.
 */
package app.favorites;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.content.model.ContentModel;
import com.zaldaria.yeh.workshop.tzuchi.MainApplication;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FavoritesDatabase extends SQLiteOpenHelper {

    public FavoritesDatabase(Context context) {
        // Database file favorites.db at schema version 1, with the default cursor factory.
        super(context, "favorites.db", null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // contentUrl is the primary key, so the table holds at most one row per link, while
        // titles, descriptions and images may repeat.
        db.execSQL("CREATE TABLE IF NOT EXISTS favorite (title TEXT, description TEXT, " +
                "imageUrl TEXT, contentUrl TEXT PRIMARY KEY )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Counts the rows whose contentUrl equals the model's, passed as a bound parameter. Because of
     * the primary key the count is 0 or 1, and any count above 0 gives true. synchronized
     * serialises checks on the shared instance.
     */
    public final synchronized boolean isFavorite(ContentModel contentModel) {
        SQLiteDatabase db = getReadableDatabase();

        String sqlWhere = "SELECT COUNT(contentUrl) FROM favorite" +
                " WHERE contentUrl=?";
        Cursor countCursor = db.rawQuery(sqlWhere,
                new String[]{contentModel.contentUrl});
        boolean isFav = false;
        if (countCursor.moveToNext()) {
            if (countCursor.getInt(0) > 0)
                isFav = true;
        }
        countCursor.close();
        return isFav;
    }

    public static final Companion Companion = new Companion();

    /**
     * Kotlin lazy in its default synchronized mode, so the first successful InstanceFactory run is
     * kept and returned to every later read.
     */
    public static final Lazy<FavoritesDatabase> instanceLazy = LazyKt.lazy(InstanceFactory.INSTANCE);

    /**
     * The same instance as Companion.getInstance(), for callers that use the class itself.
     */
    public static FavoritesDatabase getInstance() {
        return Companion.getInstance();
    }

    public static final class Companion {
        public final FavoritesDatabase getInstance() {
            return instanceLazy.getValue();
        }
    }

    public static final class InstanceFactory extends Lambda<FavoritesDatabase> implements Function0<FavoritesDatabase> {

        public static final InstanceFactory INSTANCE = new InstanceFactory();

        public InstanceFactory() {
            super(0);
        }

        @Override
        public FavoritesDatabase invoke() {
            final Context context = MainApplication.appContext;
            // Throws NullPointerException when the application context is not set yet; the lazy
            // value then stays unset, so a later getInstance call tries again.
            if (context == null) throw new NullPointerException();
            return new FavoritesDatabase(context);
        }
    }

}
