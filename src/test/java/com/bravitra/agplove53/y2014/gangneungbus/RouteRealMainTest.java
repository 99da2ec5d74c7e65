package com.bravitra.agplove53.y2014.gangneungbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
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
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bis.BisServer;
import database.RouteDatabase;
import database.StopDatabase;
import fragment.ArrivalFragment;
import model.RouteInfo;
import testing.Await;

/** RouteRealMain and its parts against the BIS stand-in (route 1001 "202", stubs/bis/bis-data.json). */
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
        return StopDatabase.getInstance(RuntimeEnvironment.getApplication()).findRoute("040", "1001", "");
    }

    static RouteRealMain open(Intent intent) {
        return Robolectric.buildActivity(RouteRealMain.class, intent).setup().get();
    }

    static RouteRealMain open(RouteInfo route) {
        RouteRealMain activity = open(new Intent().putExtra("VO", (Parcelable) route));
        Await.until(() -> activity.addFavoriteButton.getVisibility() != activity.removeFavoriteButton.getVisibility());
        return activity;
    }

    static EditText label() {
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
        return (EditText) custom.getChildAt(0);
    }

    static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Page 0 once its stops are shown. */
    static ArrivalFragment page(RouteRealMain activity) {
        ArrivalFragment page = (ArrivalFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        Await.until(() -> page.stops.size() == 9 && page.recyclerView.findViewHolderForAdapterPosition(8) != null);
        return page;
    }

    static String bus(ArrivalFragment page, int position) {
        return ((TextView) page.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvBus)).getText().toString();
    }

    @Test
    public void stopsWithBusesAndRefresh() {
        RouteRealMain activity = open(route());
        ArrivalFragment page = page(activity);
        View first = page.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("강릉역", ((TextView) first.findViewById(R.id.tvStopName)).getText().toString());
        assertEquals("강원70자1001", bus(page, 0));
        assertEquals("강원70자1002", bus(page, 5));
        assertEquals("", bus(page, 2));

        bis.moveBus("강원70자1001", "103");
        activity.findViewById(R.id.btnRefresh).performClick();
        Await.until(() -> "강원70자1001".equals(page.stops.get(2).busNo) && page.recyclerView.findViewHolderForAdapterPosition(2) != null);
        assertEquals("강원70자1001", bus(page, 2));
        assertEquals("", bus(page, 0));
    }

    @Test
    public void buttonsAndStopTapOpenScreens() {
        RouteRealMain activity = open(route());
        ArrivalFragment page = page(activity);
        page.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent station = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationReal.class.getName(), station.getComponent().getClassName());
        RouteInfo record = station.getParcelableExtra("VO");
        assertEquals("103 10103 강릉시청 040", record.stationId + " " + record.stationNumber + " " + record.stationName + " " + record.sourceType);

        page.getView().findViewById(R.id.btnTimeTable).performClick();
        Intent timeTable = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteTimeTable.class.getName(), timeTable.getComponent().getClassName());
        assertEquals("1001", ((RouteInfo) timeTable.getParcelableExtra("VO")).routeId);

        activity.findViewById(R.id.btnBefore).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btnMap).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleMapView.class.getName(), map.getComponent().getClassName());
        GoogleMapView mapView = Robolectric.buildActivity(GoogleMapView.class, map).setup().get();
        Await.until(() -> mapView.googleMap != null && mapView.googleMap.markers.size() == 9);
        assertEquals("강릉시청", mapView.googleMap.markers.get(2).getTitle());
        assertEquals(37.7522, mapView.googleMap.markers.get(2).getPosition().latitude, 1e-9);
        assertEquals(9, mapView.googleMap.lines.get(0).getPoints().size());
    }

    @Test
    public void favouriteAddReopenRemove() {
        RouteRealMain activity = open(route());
        assertEquals(View.VISIBLE, activity.addFavoriteButton.getVisibility());
        activity.addFavoriteButton.performClick();
        label().setText("my bus");
        positive();
        RouteDatabase database = RouteDatabase.getInstance(app);
        assertEquals("my bus", database.getFavorites().get(0).description);
        assertEquals("202", database.getFavorites().get(0).parent.routeNumber);

        RouteRealMain again = open(route());
        assertEquals(View.VISIBLE, again.removeFavoriteButton.getVisibility());
        again.removeFavoriteButton.performClick();
        positive();
        assertEquals(View.VISIBLE, again.addFavoriteButton.getVisibility());
        assertFalse(database.isFavorite("040", "routeId", "1001"));
        assertTrue(database.getFavorites().isEmpty());
    }

    @Test
    public void shortcutPinsIntentThatReopensRoute() {
        RouteRealMain activity = open(route());
        activity.findViewById(R.id.btnShortCut).performClick();
        EditText label = label();
        label.setText("");
        positive();
        ShortcutInfo shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals(label.getHint().toString(), shortcut.getShortLabel().toString());
        Intent intent = shortcut.getIntent();
        assertEquals(RouteRealMain.class.getName(), intent.getComponent().getClassName());

        RouteRealMain reopened = open(new Intent(intent));
        assertEquals("202", reopened.routeInfo.routeNumber);
        assertEquals(9, page(reopened).stops.size());

        RouteRealMain unknown = open(intent.putExtra("ROUTE_ID", "9999"));
        assertEquals(app.getString(R.string.shortcut_error), ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());

        RouteRealMain none = open(new Intent());
        assertEquals(app.getString(R.string.msg_unknown_error), ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }
}
