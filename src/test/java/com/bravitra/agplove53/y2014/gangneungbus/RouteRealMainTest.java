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
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import database.RouteDatabase;
import model.RouteInfo;
import testing.Await;

@RunWith(RobolectricTestRunner.class)
public class RouteRealMainTest {
    private final Application app = RuntimeEnvironment.getApplication();

    static RouteInfo route() {
        RouteInfo route = new RouteInfo();
        route.region = "040";
        route.routeId = "100";
        route.routeIdSub = "1";
        route.routeNumber = "100";
        route.routeType = "11";
        return route;
    }

    static RouteRealMain open(Intent intent) {
        return Robolectric.buildActivity(RouteRealMain.class, intent).setup().get();
    }

    static RouteRealMain open(RouteInfo route) {
        RouteRealMain activity = open(new Intent().putExtra("VO", (android.os.Parcelable) route));
        Await.until(() -> activity.addFavoriteButton.getVisibility() != activity.removeFavoriteButton.getVisibility());
        return activity;
    }

    static EditText label() {
        android.view.ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
        return (EditText) custom.getChildAt(0);
    }

    static AlertDialog positive() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return dialog;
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
        assertEquals("100", database.getFavorites().get(0).parent.routeNumber);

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
        assertEquals("100", intent.getStringExtra("ROUTE_ID"));

        RouteRealMain unknown = open(intent.putExtra("ROUTE_ID", "nope"));
        assertEquals(app.getString(R.string.shortcut_error), ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());

        RouteRealMain none = open(new Intent());
        assertEquals(app.getString(R.string.msg_unknown_error), ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }
}
