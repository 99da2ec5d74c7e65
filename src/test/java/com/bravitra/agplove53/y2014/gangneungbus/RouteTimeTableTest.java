package com.bravitra.agplove53.y2014.gangneungbus;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import common.StringUtils;
import testing.Await;

@RunWith(RobolectricTestRunner.class)
public class RouteTimeTableTest {

    static RouteTimeTable open() {
        Intent intent = new Intent().putExtra("VO", (Parcelable) RouteRealMainTest.route());
        return Robolectric.buildActivity(RouteTimeTable.class, intent).setup().get();
    }

    @Test
    public void serverDownShowsErrorAndEmptyList() {
        RouteTimeTable activity = open();
        String error = StringUtils.formatErrorMessage("2004");
        Await.until(() -> error.equals(activity.messageView.getText().toString()));
        assertEquals(0, activity.adapter.getItemCount());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }
}
