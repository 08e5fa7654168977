/*
 * Abstract paged source: loadItems returns the next batch of items, and hasMore says whether more
 * remain.
 */
package app.source;

import app.content.model.ContentModel;

import java.util.List;

/**
 * source for {@link app.content.model.ContentModel}
 */

public abstract class ContentSource {
    public abstract List<ContentModel> loadItems();
    public abstract boolean hasMore();
}
