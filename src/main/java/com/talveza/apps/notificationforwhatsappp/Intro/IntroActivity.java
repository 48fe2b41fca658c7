/*
 * Builds the intro slide sequence once at creation: the five welcome slides only when the stored
 * "firstOpen" value is "true", then a storage-and-contacts permission slide and a
 * notification-access slide only when that access is still missing. The permission slides hold the
 * user until access is granted. onFinish marks the intro as seen and hands over to MainActivity,
 * so a later launch shows only the permission slides that are still needed.
 */
package com.talveza.apps.notificationforwhatsappp.Intro;

import agency.tango.materialintroscreen.MaterialIntroActivity;
import agency.tango.materialintroscreen.animations.IViewTranslation;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.talveza.apps.notificationforwhatsappp.MainActivity;
import com.talveza.apps.notificationforwhatsappp.PermissionHelper;
import com.talveza.apps.notificationforwhatsappp.R;
import com.talveza.apps.notificationforwhatsappp.SharedPreferencesHelper;

public class IntroActivity extends MaterialIntroActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableLastSlideAlphaExitTransition(true);

        // The back button's alpha follows the enter progress, so it is invisible at 0, half
        // visible at 0.5 and opaque at 1.
        getBackButtonTranslationWrapper()
                .setEnterTranslation(new IViewTranslation() {
                    @Override
                    public void translate(View view, @FloatRange(from = 0, to = 1.0) float percentage) {
                        view.setAlpha(percentage);
                    }
                });

        if(SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.GetValue(this, "firstOpen").equals("true")){
            addSlide(new Slide_1());
            addSlide(new Slide_2());
            addSlide(new Slide_3());
            addSlide(new Slide_4());
            addSlide(new Slide_5());
        }

        // This permission list must match the one checked in PermissionSlide_1, so the slide is
        // added only when its own check would block.
        if(!PermissionHelper.PermissionHelperMethods.INSTANCE.checkMultiplePermissionsNoneDialog( this,new String[]{PermissionHelper.Codes.INSTANCE.getREAD_EXTERNAL_STORAGE(), PermissionHelper.Codes.INSTANCE.getREAD_CONTACTS()}) ){
            addSlide(new PermissionSlide_1());
        }

        // Uses the same listener test as PermissionSlide_2, so the slide appears only when that
        // slide would hold the user.
        if(!checkNotificationEnabled()){
            addSlide(new PermissionSlide_2());
        }
    }


    @Override
    public void onFinish() {
        super.onFinish();

        // Writing "false" keeps the welcome slides out of every later run.
        if(SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.GetValue(this, "firstOpen").equals("true")){
            SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.AddValue(this, "firstOpen", "false");
        }

        // CLEAR_TOP clears any activities above an existing MainActivity in the task instead of
        // stacking another one on top.
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    private Boolean checkNotificationEnabled(){
        try {
            // If the setting is null, contains throws, and the catch logs it and returns false.
            String notificationListenerString = Settings.Secure
                    .getString(this.getContentResolver(), "enabled_notification_listeners");
            if (notificationListenerString.contains(this.getPackageName())) {
                return true;
            }
            return false;

        } catch (Exception ex) {
            Crashlytics.logException(ex);
            return false;
        }
    }


}
