/*
 * Takes the label from the dialog's EditText and builds an intent for RouteRealMain that carries
 * the route's region and ids. It wraps both in a ShortcutInfoCompat and asks ShortcutManagerCompat
 * to pin it.
 */
package listener;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.bravitra.agplove53.y2014.gangneungbus.R;
import com.bravitra.agplove53.y2014.gangneungbus.RouteRealMain;

import model.RouteInfo;

/**
 * The shortcut dialog's add button: asks the launcher to pin a shortcut, labelled with the text
 * typed (or the default label when it was emptied), that opens RouteRealMain on this route.
 */
public class ShortcutInsertListener implements DialogInterface.OnClickListener {
    public final RouteRealMain activity;
    public final EditText editText;

    public ShortcutInsertListener(RouteRealMain activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String label = editText.getText().toString();
        // An emptied field falls back to its hint, which serves as the default label.
        if (TextUtils.isEmpty(label)) label = editText.getHint().toString();
        RouteInfo route = activity.routeInfo;

        Intent intent = new Intent(activity, RouteRealMain.class);
        // The platform's shortcut builder rejects a shortcut intent that has no action.
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("SHORTCUT", true);
        intent.putExtra("REGION", route.region);
        intent.putExtra("ROUTE_ID", route.routeId);
        intent.putExtra("ROUTE_ID_SUB", route.routeIdSub);

        // The id is made from the region, routeId and routeIdSub; for example, region R, route 10
        // and sub 2 give route_R_10_2. Pinning the same route again reuses that id, and a null
        // part appears as the text null.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(activity, "route_" + route.region + "_" + route.routeId + "_" + route.routeIdSub)
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(activity, R.drawable.ic_shortcut))
                .setIntent(intent)
                .build();
        // Because the callback is null, no intent comes back once the user accepts the pin.
        ShortcutManagerCompat.requestPinShortcut(activity, shortcut, null);
    }
}
