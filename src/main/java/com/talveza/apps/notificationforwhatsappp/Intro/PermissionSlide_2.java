/*
 * Intro slide that blocks progress until this app's package appears in the enabled notification
 * listeners setting, opening the system notification-access screen on each blocked attempt.
 */
package com.talveza.apps.notificationforwhatsappp.Intro;

import agency.tango.materialintroscreen.SlideFragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.talveza.apps.notificationforwhatsappp.R;

public class PermissionSlide_2 extends SlideFragment {
    /**
     * Remembers a successful access check for this fragment instance and is never set back to
     * false.
     */
    private boolean permission;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.permission_slide_2,container,false);
        Animation animation  = AnimationUtils.loadAnimation(getActivity(),R.anim.intro);
        ImageView myImageView = view.findViewById(R.id.iv_intro_p2);
        myImageView.startAnimation(animation);
        return view;
    }


    @Override
    public int backgroundColor() {
        return R.color.introbuttonbg;
    }

    @Override
    public int buttonsColor() {
        return R.color.introbuttonbg;
    }

    @Override
    public boolean canMoveFurther(){
        return checkNotificationEnabled()
                    ? (permission = true)
                    : isPermission();
    }

    private boolean isPermission() {
        startNotificationListenerSettings();
        return  permission;
    }

    @Override
    public String cantMoveFurtherErrorMessage(){
        return getString(R.string.permission_description);
    }

    private Boolean checkNotificationEnabled(){
        // Matches the package name as a substring of the secure setting. getActivity must be
        // non-null here, and any failure, such as a null setting, is logged and counts as
        // disabled.
        try {
            String notificationListenerString = Settings.Secure
                    .getString(getActivity().getContentResolver(), "enabled_notification_listeners");
            if (notificationListenerString.contains(getActivity().getPackageName())) {
                return true;
            }
            return false;

        } catch (Exception ex) {
            Crashlytics.logException(ex);
            return false;
        }

    }

    private void startNotificationListenerSettings(){
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        // NEW_TASK starts the settings screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
