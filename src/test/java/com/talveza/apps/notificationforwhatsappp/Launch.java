/*
 * Follows the chain of started activities until one starts no other, then captures the last one.
 * It runs two seconds of main-looper work and draws that activity's window into a bitmap. Native
 * graphics mode makes the Canvas drawing produce real pixels for the PNG.
 */
package com.talveza.apps.notificationforwhatsappp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric as the phone's launcher does: the manifest's launcher activity,
 * then each activity that one starts. Prints the screens and saves a PNG of the one showing under
 * target/. Run: mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // Each pass builds the activity named by the previous intent and passes that intent in, so
        // its extras reach the activity; the loop ends when an activity starts nothing.
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("started " + screen.getSimpleName());
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // Runs main-looper tasks posted with delays of up to two seconds, so they take effect
        // before the capture.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; PNG is lossless, so the quality of 100
        // has no effect.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative path, resolved against the test process's working directory.
        String file = "target/" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("showing " + activity.getClass().getSimpleName() + ", saved as " + file);
    }
}
