/*
 * Replacement for the endless list adapter library, which is not served here. It wraps a list
 * adapter and adds a pending row at the end while more may come; when that row is shown it runs
 * cacheInBackground() off the main thread, then appendCachedData() on the main thread, and drops
 * the row once cacheInBackground() returns false.
 */
package com.commonsware.cwac.endless;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

public abstract class EndlessAdapter extends BaseAdapter {
    private final ListAdapter wrapped;
    private boolean keepOnAppending = true;
    private boolean loading;

    public EndlessAdapter(ListAdapter wrapped) {
        this.wrapped = wrapped;
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /** Runs off the main thread; returns whether more may come after this batch. */
    protected abstract boolean cacheInBackground() throws Exception;

    /** Runs on the main thread after each cacheInBackground(). */
    protected abstract void appendCachedData();

    @Override
    public int getCount() {
        return wrapped.getCount() + (keepOnAppending ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < wrapped.getCount() ? wrapped.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < wrapped.getCount() ? wrapped.getItemViewType(position) : wrapped.getViewTypeCount();
    }

    @Override
    public boolean isEnabled(int position) {
        return position < wrapped.getCount() && wrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < wrapped.getCount()) {
            return wrapped.getView(position, convertView, parent);
        }
        if (!loading) {
            loading = true;
            new AppendTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        if (convertView != null) {
            return convertView;
        }
        // The pending row is always this fixed text view in this stub, while the library takes it
        // from getPendingView or a pending layout resource that the subclass supplies.
        TextView pending = new TextView(parent.getContext());
        pending.setText("…");
        pending.setPadding(32, 32, 32, 32);
        return pending;
    }

    private final class AppendTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                return cacheInBackground();
            } catch (Exception e) {
                Log.e("EndlessAdapter", "cacheInBackground failed", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean more) {
            appendCachedData();
            keepOnAppending = more;
            loading = false;
            notifyDataSetChanged();
        }
    }
}
