/*
 * Builds an alert dialog from an arguments bundle that holds only the starting colour and the
 * indicator flag, and after a restart the colour saved in the instance state wins over it. Each of
 * the four sliders rewrites one byte of the colour and refreshes the preview and the #AARRGGBB
 * text. OK passes the current colour to the public listener.
 */
package colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import colormode.ColorMode;

/**
 * Stand-in for the colour picker library's dialog: a preview of the colour, its #AARRGGBB text
 * when the indicator is on, and one slider each for alpha, red, green and blue. OK hands the
 * colour to the listener.
 */
public class ColorPickerDialog extends DialogFragment {

    private static final String ARG_COLOR = "color";
    private static final String ARG_INDICATOR = "indicator";

    public ColorListener listener;

    private int color;
    private View preview;
    private TextView indicator;

    /** Only ARGB and HEX exist, so mode and format need not be kept. */
    public static Bundle newArguments(int color, ColorMode mode, ColorFormat format, boolean showIndicator) {
        Bundle args = new Bundle();
        args.putInt(ARG_COLOR, color);
        args.putBoolean(ARG_INDICATOR, showIndicator);
        return args;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        color = (savedInstanceState != null ? savedInstanceState : args).getInt(ARG_COLOR);

        Context context = requireContext();
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3 * padding));

        indicator = new TextView(context);
        indicator.setVisibility(args.getBoolean(ARG_INDICATOR) ? View.VISIBLE : View.GONE);
        layout.addView(indicator);

        // Alpha, red, green, blue: the byte at 24, 16, 8 and 0 bits.
        for (int shift = 24; shift >= 0; shift -= 8) {
            final int channel = shift;
            SeekBar slider = new SeekBar(context);
            slider.setMax(255);
            slider.setProgress((color >>> channel) & 0xFF);
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    color = (color & ~(0xFF << channel)) | (progress << channel);
                    showColor();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(slider);
        }
        showColor();

        return new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onColorSelected(color);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_COLOR, color);
    }

    private void showColor() {
        preview.setBackgroundColor(color);
        indicator.setText(ColorHex.format(color, true));
    }
}
