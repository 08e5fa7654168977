package app.food;

import a.m.a.e_2;
import a.m.a.j;
import a.m.a.k;
import a.m.a.r;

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

import androidx.fragment.app.Fragment;

import app.content.model.ContentModel;
import app.ui.adapters.FoodAdapter;
import com.zaldaria.yeh.workshop.tzuchi.MainActivity;
import com.zaldaria.yeh.workshop.tzuchi.MainApplication;
import com.zaldaria.yeh.workshop.tzuchi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the ContentModel list; tapping an entry opens a FoodFragment for it.
 */
public final class FoodListFragment extends Fragment implements AdapterView.OnItemClickListener {

    public FoodAdapter adapter;
    /**
     * The adapter is constructed with this same list instance.
     */
    public List<ContentModel> items = new ArrayList<>();
    public ListView listView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_main, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main, container,
                false);

        // The adapter is created once per fragment instance and reused when the view is rebuilt.
        if (adapter == null) {
            final e_2 activity = g();
            // Creating the adapter requires a host activity; without one this throws.
            if (activity == null) throw new NullPointerException();
            final FoodAdapter adapter = new FoodAdapter(activity, items);
            this.adapter = adapter;
        }
        // 設置
        final ListView foodList = (ListView) root.findViewById(R.id.food_list);
        if (foodList != null) {
            foodList.setAdapter(adapter);
            foodList.setOnItemClickListener(this);
        }
        this.listView = foodList;
        e_2 fragmentActivity = g();
        // The action bar title is set only when the host is a MainActivity; other hosts skip it.
        if (!(fragmentActivity instanceof MainActivity)) fragmentActivity = null;
        final MainActivity mainActivity =
                (MainActivity) fragmentActivity;
        if (mainActivity != null) {
            a.b.k.a_2 actionBar = mainActivity.s();
            if (actionBar != null) {
                actionBar.n(u().getString(R.string.app_name));
            }
        }
        r0(true);
        Activity activity = g();
        Application app = activity != null ? activity.getApplication() : null;
        if (!(app instanceof MainApplication)) app = null;
        MainApplication application = (MainApplication) app;
        if (application != null) {
            // Screen views are reported under the fixed name "MainFragment".
            application.trackScreen("MainFragment");
        }
        return root;
    }

    @Override
    public void O() {
        super.F = true;
    }

    @Override
    public boolean V(MenuItem item) {
        final e_2 activity;
        r transaction;
        // Only the favorites button is handled and returns true; any other item returns false.
        switch (item.getItemId()) {
            case R.id.btn_favorite_fragment:
                Fragment fragment = new FavoriteFragment();
                activity = g();
                if (activity != null) {
                    j fragmentManager = activity.n();
                    if (fragmentManager != null) {
                        transaction = new a.m.a.a_2((k) fragmentManager);
                        // The fragment's hashCode string serves as both the fragment tag and the
                        // back stack entry name.
                        transaction.f(R.id.container, fragment, String.valueOf(fragment.hashCode()));
                        transaction.c(String.valueOf(fragment.hashCode()));
                        transaction.d();
                    }
                }
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the current items range are ignored, so a stale index cannot throw.
        if (position >= 0 && position < items.size()) {
            final ContentModel contentModel = items.get(position);
            Fragment fragment = new FoodFragment();
            Bundle args = new Bundle();
            // The clicked model is passed to FoodFragment under the key "food_content".
            args.putParcelable("food_content", contentModel);
            fragment.q0(args);

            e_2 activity = g();
            if (activity != null) {
                j fragmentManager = activity.n();
                if (fragmentManager != null) {
                    final r transaction = new a.m.a.a_2((k) fragmentManager);
                    transaction.f(R.id.container, fragment, String.valueOf(fragment.hashCode()));
                    transaction.c(String.valueOf(fragment.hashCode()));
                    transaction.d();
                }
            }

            final Activity hostActivity = g();
            Application app = hostActivity != null ? hostActivity.getApplication() : null;
            if (!(app instanceof MainApplication)) app = null;
            final MainApplication mainApplication = (MainApplication) app;
            if (mainApplication != null) {
                // The event carries the item title, its contentUrl and a value of 0.
                mainApplication.trackEvent("listitem_click", contentModel.title, contentModel.contentUrl, 0);
            }
        }
    }


}
