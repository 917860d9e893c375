package com.velsavio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.velsavio.soccerstart.SoccerStarsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * README's start command: runs the app on Robolectric (-Dtest=Start), plays a few frames, prints
 * what reached the engine and writes a picture of the window to target/start.png.
 * -Dstart.uri=URI starts it the way a deep link does.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String uri = System.getProperty("start.uri");
        // An empty property counts as unset, and the launcher intent is kept.
        if (uri != null && !uri.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }
        SoccerStarsActivity activity = GameHost.start(intent);
        View window = activity.getWindow().getDecorView();
        // Taken before any frame, so it shows the window as it first appears; createBitmap throws
        // if the window has no size yet.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        for (int i = 0; i < 3; i++) {
            // Three frames, the first of which also creates the surface.
            GameHost.frame();
        }
        for (String line : GameHost.engine()) {
            System.out.println("engine: " + line);
        }
        // Relative to the working directory; if target does not exist, the stream throws.
        File file = new File("target/start.png");
        OutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality of 100 has no effect.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("window: " + file.getAbsolutePath());
    }
}
