package app.food;

import android.util.Log;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zaldaria.yeh.workshop.tzuchi.fragments.NavigationDrawerFragment;

/**
 * Syncs the drawer toggle's indicator with the drawer's open state.
 */

public final class DrawerStateSync implements Runnable {
    public final NavigationDrawerFragment fragment;

    public DrawerStateSync(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Does nothing until the fragment's drawerToggle is set.
     */
    public final void run() {
        a.b.k.b_2 toggle = this.fragment.drawerToggle;
        if (toggle != null) {
            DrawerLayout drawerLayout = toggle.b_4;
            // 8388611 is Gravity.START
            View view = drawerLayout.d(8388611);
            boolean isOpen = false;
            if (view != null) {
                isOpen = drawerLayout.m(view);
            }
            // Indicator position is 1.0 when the start-side drawer is open and 0.0 otherwise,
            // including when no such drawer view exists.
            toggle.e(isOpen ? 1.0F : 0.0F);
            if (toggle.e) {
                a.b.m.a.d_2 arrowDrawable = toggle.c;
                drawerLayout = toggle.b_4;
                view = drawerLayout.d(8388611);
                boolean isOpenNow = false;
                if (view != null) {
                    isOpenNow = drawerLayout.m(view);
                }

                // g for an open drawer and f for a closed one, matching NavigationDrawerToggle.c
                // and d.
                int descriptionRes = isOpenNow ? toggle.g : toggle.f;
                // Setting h afterwards means this warning is logged at most once per toggle.
                if (!toggle.h && !toggle.a_5.b()) {
                    Log.w("ActionBarDrawerToggle", "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
                    toggle.h = true;
                }

                toggle.a_5.a(arrowDrawable, descriptionRes);
            }

        }
    }
}
