/*
 * Stand-in for the mobile ads SDK's AdView, which is not served here: a plain view that shows a
 * placeholder once an ad is loaded; tapping the placeholder tells the listener that the user left
 * the app, as a real ad click would.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener adListener;
    public AdRequest request;
    public boolean paused;
    public boolean destroyed;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> {
            if (request != null && adListener != null) {
                adListener.onAdLeftApplication();
            }
        });
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * No request goes out in this stub: the placeholder shows at once, while the SDK fetches an ad
     * over the network.
     */
    public void loadAd(AdRequest adRequest) {
        request = adRequest;
        setText("Ad");
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 213, 79));
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        request = null;
        setText(null);
        setBackgroundColor(Color.TRANSPARENT);
    }
}
