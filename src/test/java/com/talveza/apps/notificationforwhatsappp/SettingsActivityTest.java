/*
 * Tests SettingsActivity: volume seek bars saved to preferences and shown again on reopen, the
 * main-wallpaper switch with its image picker, and in-app purchase handling. Before each test
 * SplashActivity runs so the default preferences exist. The last test replaces BillingClient's
 * purchase-history query through a Robolectric shadow, so the activity sees a bought product as it
 * opens.
 */
package com.talveza.apps.notificationforwhatsappp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.talveza.apps.notificationforwhatsappp.Intro.SplashActivity;
import com.talveza.apps.notificationforwhatsappp.SharedPreferencesHelper.SharedPreferencesHelperMethods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /** Makes the billing stand-in answer as for an account that bought the gold product. */
    @Implements(BillingClient.class)
    public static class PaidBillingClient {
        /**
         * Answers at once with OK and one purchase of whatsapp_direct_gold, so the listener runs
         * during the activity's setup.
         */
        @Implementation
        public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
            listener.onPurchaseHistoryResponse(BillingClient.BillingResponse.OK,
                    Collections.singletonList(new Purchase("whatsapp_direct_gold", "token")));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void storeDefaults() {
        // Splash stores the defaults that settings read, such as the "100" in the first volume
        // label.
        Robolectric.buildActivity(SplashActivity.class).setup();
    }

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private String pref(String key) {
        return SharedPreferencesHelperMethods.INSTANCE.GetValue(app, key);
    }

    @Test
    public void seekBarsShowAndSaveTheVolumes() {
        SettingsActivity settings = open();
        // setProgress fires the seek bar's change listener, which saves the value straight away.
        assertEquals("100", ((TextView) settings.findViewById(R.id.tvzero1)).getText().toString());
        ((SeekBar) settings.findViewById(R.id.seekBar1)).setProgress(40);
        ((SeekBar) settings.findViewById(R.id.seekBar2)).setProgress(70);
        assertEquals("40", pref("volume"));
        assertEquals("70", pref("volume2"));

        // A new activity shows the stored values: seekBar1 at 40 and the second label "70".
        settings = open();
        assertEquals(40, ((SeekBar) settings.findViewById(R.id.seekBar1)).getProgress());
        assertEquals("70", ((TextView) settings.findViewById(R.id.tvzero2)).getText().toString());
    }

    @Test
    public void mainWallpaperIsPickedOrLeftInactive() {
        SettingsActivity settings = open();
        Switch mainBackground = settings.findViewById(R.id.switchMainBackground);
        // Switching on opens the picker for a result on the external images URI. An OK result with
        // a URI stores that URI, marks it active and shows it as text.
        mainBackground.performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image.toString(), pref("MainBackgroundPath"));
        assertEquals("true", pref("MainBackgroundPathActive"));
        assertEquals(image.toString(), ((TextView) settings.findViewById(R.id.tvmainbackground)).getText().toString());

        // Switching off only marks the path inactive. Switching on again and cancelling the picker
        // turns the switch back off and leaves it inactive.
        mainBackground.performClick();
        assertEquals("false", pref("MainBackgroundPathActive"));
        mainBackground.performClick();
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(mainBackground.isChecked());
        assertEquals("false", pref("MainBackgroundPathActive"));
    }

    @Test
    public void buyingFromTheUnpaidStoreShowsTheError() {
        SettingsActivity settings = open();
        ((Spinner) settings.findViewById(R.id.spinner)).setSelection(2);
        settings.findViewById(R.id.btnBuy).performClick();
        assertEquals(app.getString(R.string.info_buy_error), ShadowToast.getTextOfLatestToast());
        assertEquals("false", pref("adblock"));
    }

    @Test
    @Config(shadows = PaidBillingClient.class, instrumentedPackages = "com.android.billingclient")
    public void boughtProductRemovesAdsAndRestartsTheApp() {
        SettingsActivity settings = open();
        // On open, the purchase history sets adblock true, restarts the app through SplashActivity
        // and finishes; a later open hides the in-app section.
        assertEquals("true", pref("adblock"));
        assertEquals(SplashActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertEquals(View.GONE, open().findViewById(R.id.ll_inapp).getVisibility());
    }
}
