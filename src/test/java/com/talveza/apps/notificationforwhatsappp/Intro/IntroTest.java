/*
 * Robolectric tests of the first-run path. SplashActivity must write default preferences and pick
 * IntroActivity or MainActivity. IntroActivity must walk its slides, ask for storage and contacts
 * permissions, send the user to the notification-listener settings and finally open MainActivity.
 * Each test reads its results from shared preferences, the shadowed application's permissions,
 * toasts and the next started intent.
 */
package com.talveza.apps.notificationforwhatsappp.Intro;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talveza.apps.notificationforwhatsappp.MainActivity;
import com.talveza.apps.notificationforwhatsappp.R;
import com.talveza.apps.notificationforwhatsappp.SharedPreferencesHelper.SharedPreferencesHelperMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads a stored preference through the app's own helper, as the app does.
     */
    private String pref(String key) {
        return SharedPreferencesHelperMethods.INSTANCE.GetValue(app, key);
    }

    /**
     * Builds and fully starts a new SplashActivity and returns the class name of the activity it
     * started; this throws if the splash started nothing.
     */
    private String openSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    private void enableListener() {
        // Writes the secure setting that lists enabled notification listeners, naming this
        // package's NotificationnnService as package/package.class, so the app's listener-access
        // check sees access granted.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + app.getPackageName() + ".NotificationnnService");
    }

    @Test
    public void firstOpenStoresTheDefaultsAndOpensTheIntro() {
        assertEquals(IntroActivity.class.getName(), openSplash());
        // Parallel arrays of key and expected value; the key is passed as the assertion message so
        // a failure names the preference.
        String[] keys = {"volume", "volume2", "MainBackgroundPath", "MainBackgroundPathActive", "adblock", "adsCount", "firstOpen"};
        String[] defaults = {"100", "100", "", "false", "false", "1", "true"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], defaults[i], pref(keys[i]));
        }
    }

    @Test
    public void laterOpenGoesToMainOnlyWithPermissionsAndListenerAccess() {
        SharedPreferencesHelperMethods.INSTANCE.AddValue(app, "firstOpen", "false");
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, READ_CONTACTS);
        assertEquals(IntroActivity.class.getName(), openSplash());

        enableListener();
        shadowOf(app).denyPermissions(READ_CONTACTS);
        assertEquals(IntroActivity.class.getName(), openSplash());

        shadowOf(app).grantPermissions(READ_CONTACTS);
        assertEquals(MainActivity.class.getName(), openSplash());
    }

    @Test
    public void introShowsEverySlideAndWaitsForPermissionsThenOpensMain() {
        SharedPreferencesHelperMethods.INSTANCE.AddValue(app, "firstOpen", "true");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The final entry is the first permission slide; Next is not pressed after it, so the loop
        // ends there.
        Class<?>[] slides = {Slide_1.class, Slide_2.class, Slide_3.class, Slide_4.class, Slide_5.class, PermissionSlide_1.class};
        for (int i = 0; i < slides.length; i++) {
            assertEquals(slides[i], currentSlide(intro).getClass());
            if (i < slides.length - 1) next(intro);
        }

        // Without the permissions, Next keeps the slide, shows the description toast and requests
        // storage then contacts, in that order.
        next(intro);
        assertEquals(PermissionSlide_1.class, currentSlide(intro).getClass());
        assertEquals(app.getString(R.string.permission_description), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, READ_CONTACTS}, shadowOf(intro).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, READ_CONTACTS);
        next(intro);
        assertEquals(PermissionSlide_2.class, currentSlide(intro).getClass());

        // Without listener access, Next stays on the second permission slide and starts the
        // notification-listener settings screen.
        next(intro);
        assertEquals(PermissionSlide_2.class, currentSlide(intro).getClass());
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(intro).getNextStartedActivity().getAction());
        enableListener();
        // Once access exists, Next stores firstOpen as false, starts MainActivity and finishes the
        // intro.
        next(intro);
        assertEquals("false", pref("firstOpen"));
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    private Fragment currentSlide(IntroActivity intro) {
        // Assumes the visible slide is the first fragment the manager holds.
        return intro.getSupportFragmentManager().getFragments().get(0);
    }

    private void next(IntroActivity intro) {
        // Finds buttons by their shown text "Next" anywhere in the window and clicks the first
        // match.
        ArrayList<View> found = new ArrayList<>();
        intro.getWindow().getDecorView().findViewsWithText(found, "Next", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
