package listener;

import android.content.DialogInterface;
import android.widget.EditText;

import com.bravitra.agplove53.y2014.gangneungbus.RouteRealMain;

public class ShortcutInsertListener implements DialogInterface.OnClickListener {

    public ShortcutInsertListener(RouteRealMain activity, EditText editText) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
