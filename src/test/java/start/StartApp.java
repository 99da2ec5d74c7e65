/*
 * Starts BisServer first, which sets the bis.url property before the activity exists. It then
 * builds MainActivity, waits two seconds of wall time while the main looper keeps running, and
 * writes the visible texts and a PNG of the window. The server is stopped in finally, so its port
 * is freed even when a step fails.
 */
package start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.gangneungbus.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import bis.BisServer;
import testing.Await;

/**
 * The start command (README): runs the app in Robolectric with the BIS stand-in on 127.0.0.1,
 * starts the launcher activity and writes what the screen shows to target/start/. Not a test;
 * its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        BisServer server = BisServer.start();
        try {
            // setup() takes the activity through create, start and resume, so the window is
            // attached and laid out before it is read.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View root = activity.getWindow().getDecorView();
            // lets the screen's background loads finish (about two seconds)
            long end = System.currentTimeMillis() + 2000;
            // Await.until idles the main looper on every pass, so results that background threads
            // post back are applied during the wait. Its own 15-second limit is never reached
            // here.
            Await.until(() -> System.currentTimeMillis() > end);
            File dir = new File("target/start");
            // The result of mkdirs is not checked; it is false when the folder already exists.
            dir.mkdirs();
            try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
                writeTexts(root, out);
            }
            // This needs a laid-out root: a width or height of zero makes createBitmap throw.
            // NATIVE graphics mode makes draw paint real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote " + new File(dir, "screen.txt").getAbsolutePath() + " and screen.png");
        } finally {
            server.stop();
        }
    }

    /**
     * A depth-first walk in child order. A view that is not VISIBLE is skipped along with all its
     * children, and an empty TextView prints nothing.
     */
    private static void writeTexts(View view, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
