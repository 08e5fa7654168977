/*
 * Shows content items in a list and routes the user onward from it. Tapping a row opens a
 * FoodFragment for that item, and the favorites menu action opens a FavoriteFragment; each
 * replaces the container view and goes on the back stack. The adapter wraps the fragment's items
 * list and is made once, then reattached whenever the view is rebuilt. Screen views and row taps
 * are reported to the application's tracking methods when the host application is a
 * MainApplication.
 */
package app.food;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.content.model.ContentModel;
import app.ui.adapters.FoodAdapter;
import com.zaldaria.yeh.workshop.tzuchi.MainActivity;
import com.zaldaria.yeh.workshop.tzuchi.MainApplication;
import com.zaldaria.yeh.workshop.tzuchi.R;

import java.util.ArrayList;
import java.util.List;

public final class FoodListFragment extends Fragment implements AdapterView.OnItemClickListener {

    public FoodAdapter adapter;
    /**
     * Starts empty. onItemClick indexes into this list by row position, so it has to hold the same
     * rows, in the same order, as the list shows.
     */
    public List<ContentModel> items = new ArrayList<>();
    public ListView listView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Called only because onCreateView sets setHasOptionsMenu(true).
        inflater.inflate(R.menu.fragment_main, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main, container,
                false);

        // Built only on the first view creation, so a view rebuilt on return from the back stack
        // reuses the same adapter and items. It needs an attached activity, otherwise it throws
        // NullPointerException.
        if (adapter == null) {
            final FragmentActivity activity = getActivity();
            if (activity == null) throw new NullPointerException();
            adapter = new FoodAdapter(activity, items);
        }
        // 設置
        final ListView foodList = root.findViewById(R.id.food_list);
        // A layout without food_list leaves no adapter or click listener attached and sets
        // listView to null.
        if (foodList != null) {
            foodList.setAdapter(adapter);
            foodList.setOnItemClickListener(this);
        }
        this.listView = foodList;
        FragmentActivity fragmentActivity = getActivity();
        // The cast runs only when the host is a MainActivity; any other host leaves the action bar
        // title unchanged.
        if (!(fragmentActivity instanceof MainActivity)) fragmentActivity = null;
        final MainActivity mainActivity =
                (MainActivity) fragmentActivity;
        if (mainActivity != null) {
            ActionBar actionBar = mainActivity.getSupportActionBar();
            if (actionBar != null) {
                // Resets the title to app_name each time the view is built, including on return
                // from the back stack.
                actionBar.setTitle(getResources().getString(R.string.app_name));
            }
        }
        // Without this call, neither onCreateOptionsMenu nor onOptionsItemSelected is called for
        // this fragment.
        setHasOptionsMenu(true);
        Activity activity = getActivity();
        Application app = activity != null ? activity.getApplication() : null;
        // Tracking is skipped when the fragment is detached or the application is not a
        // MainApplication.
        if (!(app instanceof MainApplication)) app = null;
        MainApplication application = (MainApplication) app;
        if (application != null) {
            application.trackScreen("MainFragment");
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final FragmentActivity activity;
        FragmentTransaction transaction;
        // Only the favorites item is handled; returning false for any other id lets the activity
        // or other fragments handle it.
        switch (item.getItemId()) {
            case R.id.btn_favorite_fragment:
                Fragment fragment = new FavoriteFragment();
                activity = getActivity();
                if (activity != null) {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    if (fragmentManager != null) {
                        transaction = fragmentManager.beginTransaction();
                        // The tag and the back stack entry both use the new fragment's hash code
                        // as a string, e.g. a hash of 123 gives "123" for each, so each push gets
                        // its own name.
                        transaction.replace(R.id.container, fragment, String.valueOf(fragment.hashCode()));
                        transaction.addToBackStack(String.valueOf(fragment.hashCode()));
                        transaction.commit();
                    }
                }
                // Reports the action as handled even when no activity is attached and nothing was
                // shown.
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside items are ignored, e.g. position 5 with 5 items does nothing.
        if (position >= 0 && position < items.size()) {
            final ContentModel contentModel = items.get(position);
            Fragment fragment = new FoodFragment();
            Bundle args = new Bundle();
            // The tapped item travels to FoodFragment as a Parcelable under the key food_content.
            args.putParcelable("food_content", contentModel);
            fragment.setArguments(args);

            FragmentActivity activity = getActivity();
            if (activity != null) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                if (fragmentManager != null) {
                    final FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.container, fragment, String.valueOf(fragment.hashCode()));
                    transaction.addToBackStack(String.valueOf(fragment.hashCode()));
                    transaction.commit();
                }
            }

            // Tracking runs after the commit and passes the event name listitem_click, the item's
            // title, its contentUrl and 0.
            final Activity hostActivity = getActivity();
            Application app = hostActivity != null ? hostActivity.getApplication() : null;
            if (!(app instanceof MainApplication)) app = null;
            final MainApplication mainApplication = (MainApplication) app;
            if (mainApplication != null) {
                mainApplication.trackEvent("listitem_click", contentModel.title, contentModel.contentUrl, 0);
            }
        }
    }


}
