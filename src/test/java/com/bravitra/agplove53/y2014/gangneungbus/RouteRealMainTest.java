/*
 * Drives RouteRealMain for route 1001 and the screens it opens: its first pager page of stops with
 * buses, refresh, the stop, timetable, back and map buttons, favourites, and pinned shortcuts. The
 * static helpers (the route row, the VO intent, open, label, positive, page and text) are shared
 * with MainActivityTest and RouteTimeTableTest. open returns only once the favourite lookup has
 * settled or the activity has finished. Dialog actions are followed by an idle main looper, so
 * their effects are visible to the next assertion.
 */
package com.bravitra.agplove53.y2014.gangneungbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bis.BisServer;
import database.RouteDatabase;
import database.StopDatabase;
import fragment.ArrivalFragment;
import model.RouteInfo;
import testing.Await;

/** RouteRealMain and its parts against the BIS stand-in (route 1001 "202"). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class RouteRealMainTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BisServer bis = BisServer.start();

    @After
    public void stopServer() {
        bis.stop();
    }

    static RouteInfo route() {
        // Route 1001 of source "040" as StopDatabase holds it, with an empty sub id.
        return StopDatabase.getInstance(RuntimeEnvironment.getApplication()).findRoute("040", "1001", "");
    }

    static Intent vo() {
        return new Intent().putExtra("VO", (Parcelable) route());
    }

    static RouteRealMain open(Intent intent) {
        RouteRealMain activity = Robolectric.buildActivity(RouteRealMain.class, intent).setup().get();
        // The add and remove favourite buttons differ in visibility only after the favourite
        // lookup has finished. A screen that finishes at once, such as an unknown shortcut, ends
        // the wait too.
        Await.until(() -> activity.isFinishing() || activity.addFavoriteButton.getVisibility() != activity.removeFavoriteButton.getVisibility());
        return activity;
    }

    static EditText label() {
        // The dialog's custom view holds the label field as its first child.
        return (EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }

    static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Page 0 once its 9 stops are shown. */
    static ArrivalFragment page(RouteRealMain activity) {
        // The tag under which the pager stores page 0.
        ArrivalFragment page = (ArrivalFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // Waits until all 9 stops are loaded and the last one is bound, so any position can be
        // read.
        Await.until(() -> page.stops.size() == 9 && page.recyclerView.findViewHolderForAdapterPosition(8) != null);
        return page;
    }

    static String text(ArrivalFragment page, int position, int id) {
        return ((TextView) page.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void stopsWithBusesAndRefresh() {
        RouteRealMain activity = open(vo());
        ArrivalFragment page = page(activity);
        assertEquals("202", activity.pagerAdapter.getPageTitle(0).toString());
        // Bus 강원70자1001 is at stop index 0 and 강원70자1002 at index 5.
        assertEquals("강릉역 강원70자1001", text(page, 0, R.id.tvStopName) + " " + text(page, 0, R.id.tvBus));
        assertEquals("강원70자1002", text(page, 5, R.id.tvBus));

        bis.moveBus("강원70자1001", "103");
        activity.findViewById(R.id.btnRefresh).performClick();
        Await.until(() -> "강원70자1001".equals(page.stops.get(2).busNo) && page.recyclerView.findViewHolderForAdapterPosition(2) != null);
        // After the refresh the bus leaves index 0 (its cell is now empty) and shows at index 2.
        assertEquals("|강원70자1001", text(page, 0, R.id.tvBus) + "|" + text(page, 2, R.id.tvBus));
    }

    @Test
    public void buttonsAndStopTapOpenScreens() {
        RouteRealMain activity = open(vo());
        ArrivalFragment page = page(activity);
        // Index 2 is 강릉시청, so the started screen gets that station's row.
        page.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        RouteInfo station = shadowOf(activity).getNextStartedActivity().getParcelableExtra("VO");
        assertEquals("103 10103 강릉시청 040", station.stationId + " " + station.stationNumber + " " + station.stationName + " " + station.sourceType);
        page.getView().findViewById(R.id.btnTimeTable).performClick();
        Intent timeTable = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteTimeTable.class.getName() + " 1001", timeTable.getComponent().getClassName() + " " + ((RouteInfo) timeTable.getParcelableExtra("VO")).routeId);

        activity.findViewById(R.id.btnBefore).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btnMap).performClick();
        GoogleMapView map = Robolectric.buildActivity(GoogleMapView.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // One marker per stop, and a single line through all 9 stops.
        Await.until(() -> map.googleMap != null && map.googleMap.markers.size() == 9);
        assertEquals("강릉시청 37.7522", map.googleMap.markers.get(2).getTitle() + " " + map.googleMap.markers.get(2).getPosition().latitude);
        assertEquals(9, map.googleMap.lines.get(0).getPoints().size());
    }

    @Test
    public void favouriteAddReopenRemove() {
        ActivityController<RouteRealMain> left;
        synchronized (RouteDatabase.class) { // the favourite lookup ends only once the screen has been left
            left = Robolectric.buildActivity(RouteRealMain.class, vo()).setup().pause();
        }
        // Resuming reruns the lookup, which shows the add button because no favourite exists yet.
        RouteRealMain activity = left.resume().get();
        Await.until(() -> activity.addFavoriteButton.getVisibility() == View.VISIBLE);
        activity.addFavoriteButton.performClick();
        label().setText("my bus");
        positive();
        RouteDatabase database = RouteDatabase.getInstance(app);
        // The label typed in the dialog is stored as the favourite's description, with the route
        // as its parent.
        assertEquals("my bus 202", database.getFavorites().get(0).description + " " + database.getFavorites().get(0).parent.routeNumber);

        RouteRealMain again = open(vo());
        // Reopening finds the favourite and shows the remove button instead.
        assertEquals(View.VISIBLE, again.removeFavoriteButton.getVisibility());
        again.removeFavoriteButton.performClick();
        positive();
        assertEquals(View.VISIBLE, again.addFavoriteButton.getVisibility());
        assertTrue(database.getFavorites().isEmpty());
    }

    @Test
    public void shortcutPinsIntentThatReopensRoute() {
        RouteRealMain activity = open(vo());
        activity.findViewById(R.id.btnShortCut).performClick();
        // An empty label falls back to the field's hint, as the next assertion shows.
        label().setText("");
        positive();
        ShortcutInfo shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals(label().getHint().toString(), shortcut.getShortLabel().toString());
        // The pinned intent alone reopens the same route with its 9 stops.
        RouteRealMain reopened = open(new Intent(shortcut.getIntent()));
        assertEquals(9, page(reopened).stops.size());

        // A ROUTE_ID that matches no route gives the shortcut error and closes the screen.
        RouteRealMain unknown = open(shortcut.getIntent().putExtra("ROUTE_ID", "9999"));
        assertEquals(app.getString(R.string.shortcut_error), ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());
        // An intent with no route at all gives the generic error instead.
        RouteRealMain none = open(new Intent());
        assertEquals(app.getString(R.string.msg_unknown_error), ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }
}
