/*
 * Decides where each launch goes. When the stored "firstOpen" value is "false", it checks storage
 * and contacts permissions and notification-listener access, then opens IntroActivity if either is
 * missing and MainActivity if both are present. For any other value it seeds default preferences,
 * stores "firstOpen" as "true" and opens IntroActivity. No layout is set, because the activity
 * only routes.
 */
package com.talveza.apps.notificationforwhatsappp.Intro;

import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.talveza.apps.notificationforwhatsappp.PermissionHelper;
import com.talveza.apps.notificationforwhatsappp.R;
import com.talveza.apps.notificationforwhatsappp.SharedPreferencesHelper;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the exact string "false" skips the setup branch; any other value, including the
        // "true" written below, seeds the defaults again.
        if (SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.GetValue(this, "firstOpen").equals("false")) {
            // Permissions are checked without a dialog, and the result is used only after the
            // notification check, so missing listener access is handled first.
            boolean permissionsGranted = PermissionHelper.PermissionHelperMethods.INSTANCE.checkMultiplePermissionsNoneDialog(SplashActivity.this, new String[]{PermissionHelper.Codes.INSTANCE.getREAD_EXTERNAL_STORAGE(), PermissionHelper.Codes.INSTANCE.getREAD_CONTACTS()});
            boolean notificationEnabled = checkNotificationEnabled();
            if (!notificationEnabled) {
                TaskStackBuilder.create(SplashActivity.this)
                        .addNextIntent(new Intent(SplashActivity.this, IntroActivity.class)).startActivities();
            } else {
                if (!permissionsGranted) {
                    TaskStackBuilder.create(SplashActivity.this)
                            .addNextIntent(new Intent(SplashActivity.this, IntroActivity.class)).startActivities();
                } else {
                    // The splash is finished before MainActivity starts, so it does not stay in
                    // the back stack; CLEAR_TOP removes activities above an existing MainActivity,
                    // and the fade replaces the default transition.
                    finish();
                    Intent intent = new Intent(SplashActivity.this, com.talveza.apps.notificationforwhatsappp.MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                }
            }
        } else {
            // Defaults are stored as strings: both volumes at "100", no custom background, ad
            // blocking off and the ad counter at "1".
            SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.AddValue(SplashActivity.this, "volume", "100");
            SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.AddValue(SplashActivity.this, "volume2", "100");
            SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.AddValue(SplashActivity.this, "MainBackgroundPath", "");
            SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.AddValue(SplashActivity.this, "MainBackgroundPathActive", "false");
            SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.AddValue(SplashActivity.this, "adblock", "false");
            SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.AddValue(SplashActivity.this, "adsCount", "1");
            SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.AddValue(SplashActivity.this, "firstOpen", "true");
            TaskStackBuilder.create(SplashActivity.this)
                    .addNextIntent(new Intent(SplashActivity.this, IntroActivity.class)).startActivities();
        }
    }

    /**
     * Reads the secure setting that lists enabled notification listeners and checks whether its
     * text contains this package name. A null setting makes contains throw; that exception, like
     * any other, is logged to Crashlytics and counted as disabled.
     */
    private Boolean checkNotificationEnabled() {
        try {
            if (Settings.Secure.getString(this.getContentResolver(),
                    "enabled_notification_listeners").contains(getPackageName())) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex){
            Crashlytics.logException(ex);
            return false;
        }



    }
}
