/*
 * Gives the pager a single page, an ArrivalFragment for the route passed in, titled with the route
 * number. Every fragment it makes gets that same route under the "VO" argument that
 * ArrivalFragment reads.
 */
package pager;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import fragment.ArrivalFragment;
import model.RouteInfo;

/** The pages of RouteRealMain: page 0 is the route's stops with its buses. */
public class RoutePagerAdapter extends FragmentPagerAdapter {
    public final Context context;
    public final RouteInfo routeInfo;

    public RoutePagerAdapter(FragmentManager fragmentManager, Context context, RouteInfo routeInfo) {
        // Only the page on screen is resumed; any other page stays at most started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.routeInfo = routeInfo;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when the fragment manager has no fragment for this position yet; the
        // position itself is ignored.
        ArrivalFragment fragment = new ArrivalFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("VO", (Parcelable) routeInfo);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An empty or null sub-number gives routeNumber alone; otherwise the two are joined with a
        // space, so 100 and 1 give "100 1".
        return TextUtils.isEmpty(routeInfo.routeNumberSub) ? routeInfo.routeNumber : routeInfo.routeNumber + " " + routeInfo.routeNumberSub;
    }
}
