package colorpicker;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import colormode.ColorMode;

/** Stand-in for the colour picker library's dialog. */
public class ColorPickerDialog extends DialogFragment {
    public ColorListener listener;

    public static Bundle newArguments(int color, ColorMode mode, ColorFormat format, boolean showIndicator) {
        return new Bundle();
    }
}
