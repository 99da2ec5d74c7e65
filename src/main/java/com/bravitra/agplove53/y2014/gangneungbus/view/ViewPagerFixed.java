/*
 * Adds nothing to ViewPager; its sole constructor takes the Context and AttributeSet used by
 * layout inflation.
 */
package com.bravitra.agplove53.y2014.gangneungbus.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The route screen's pager. */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
