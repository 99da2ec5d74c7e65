package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** Stand-in for the viewpagerindicator library's TitlePageIndicator. */
public class TitlePageIndicator extends View {

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
    }

    public void setSelectedColor(int color) {
    }
}
