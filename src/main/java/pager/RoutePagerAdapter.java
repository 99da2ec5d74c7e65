package pager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import fragment.ArrivalFragment;
import model.RouteInfo;

public class RoutePagerAdapter extends FragmentPagerAdapter {

    public RoutePagerAdapter(FragmentManager fragmentManager, Context context, RouteInfo routeInfo) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        return new ArrivalFragment();
    }

    @Override
    public int getCount() {
        return 1;
    }
}
