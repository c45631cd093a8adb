/*
 * Runs the main screen with data and records what it shows, as text on the console and as a
 * picture.
 */
package com.melnolio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test (surefire's default includes leave it out): the README's start command. Starts the
 * replacement API server and the app as a user does, Splash then MainActivity, under Robolectric,
 * waits for the first data load, prints what the screen shows and saves it as
 * target/screen-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Replacement API server: " + server.address());
        MainActivity activity = startAppWithData();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + ", map with "
                + MapTest.map(activity).getMarkers().size() + " route group markers");
        print(screen);
        // The bitmap takes the decor view's size, which follows the screen set by the
        // w400dp-h780dp qualifier.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative, so the file is written under target in the working directory; PNG
        // is lossless, so the quality value of 100 is ignored.
        try (FileOutputStream out = new FileOutputStream("target/screen-main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen-main.png");
    }

    private static void print(View view) {
        // A hidden or gone view skips its whole subtree, so only what a user could see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; buttons are TextViews too, so their labels are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        // Walks depth-first in child order, so the printed lines follow the order of the layout.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
