package listener;

import android.content.DialogInterface;

import com.bravitra.agplove53.y2014.gangneungbus.RouteRealMain;

public class ShortcutCancelListener implements DialogInterface.OnClickListener {

    public ShortcutCancelListener(RouteRealMain activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
