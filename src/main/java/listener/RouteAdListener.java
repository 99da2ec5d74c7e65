/*
 * Walks the activity's whole view tree from the decor view and sets every AdView it finds to GONE,
 * so a banner that failed to load leaves no empty space.
 */
package listener;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/** When the banner has no ad to show, its place on the activity's screen is given back. */
public class RouteAdListener extends AdListener {
    private final Activity activity;

    public RouteAdListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        // The walk starts at the decor view, so every AdView in the window is hidden, not just
        // one.
        hideAdViews(activity.getWindow().getDecorView());
    }

    private static void hideAdViews(View view) {
        if (view instanceof AdView) {
            // GONE, unlike INVISIBLE, gives up the layout space; the children of an AdView are not
            // visited.
            view.setVisibility(View.GONE);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hideAdViews(group.getChildAt(i));
            }
        }
    }
}
