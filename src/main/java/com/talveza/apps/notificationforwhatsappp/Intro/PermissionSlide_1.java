/*
 * Intro slide that keeps the user on it until both external storage read and contacts read
 * permissions pass the helper's check, calling the helper's request path on each blocked attempt.
 */
package com.talveza.apps.notificationforwhatsappp.Intro;

import agency.tango.materialintroscreen.SlideFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.talveza.apps.notificationforwhatsappp.PermissionHelper;
import com.talveza.apps.notificationforwhatsappp.R;

public class PermissionSlide_1 extends SlideFragment {
    /**
     * Remembers a successful check and is never reset, so once true it stays true for this
     * fragment instance.
     */
    private boolean permission;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.permission_slide_1,container,false);
        Animation animation  =  AnimationUtils.loadAnimation(getActivity(),R.anim.intro);
        ImageView myImageView = view.findViewById(R.id.iv_intro_p1);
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
        return PermissionHelper.PermissionHelperMethods.INSTANCE.checkMultiplePermissionsNoneDialog(getContext(),new String[]{PermissionHelper.Codes.INSTANCE.getREAD_EXTERNAL_STORAGE(), PermissionHelper.Codes.INSTANCE.getREAD_CONTACTS()} )
                ? (permission = true)
                : isPermission();
    }

    /**
     * Calls the helper's multi-permission method but returns the flag at once, without waiting for
     * the user's answer.
     */
    private boolean isPermission(){
        PermissionHelper.PermissionHelperMethods.INSTANCE.checkMultiplePermissions(getContext(),new String[]{PermissionHelper.Codes.INSTANCE.getREAD_EXTERNAL_STORAGE(), PermissionHelper.Codes.INSTANCE.getREAD_CONTACTS()} );
        return permission;
    }

    @Override
    public String cantMoveFurtherErrorMessage(){
        // Shown by the intro screen when canMoveFurther returns false.
        return getString(R.string.permission_description);
    }
}
