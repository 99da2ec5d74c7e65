/*
 * Cancels the dialog when its button is pressed; cancel() dismisses the dialog and also runs any
 * cancel listener set on it.
 */
package listener;

import android.content.DialogInterface;

import com.bravitra.agplove53.y2014.gangneungbus.RouteRealMain;

/** The shortcut dialog's cancel button. */
public class ShortcutCancelListener implements DialogInterface.OnClickListener {
    public final RouteRealMain activity;

    public ShortcutCancelListener(RouteRealMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
