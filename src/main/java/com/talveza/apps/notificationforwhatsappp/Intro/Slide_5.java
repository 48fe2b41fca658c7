/*
 * Supplies one page of the intro-screen library: it inflates the slide_5 layout, starts the intro
 * animation on its image, and answers the library's questions about colors and whether the user
 * may move on.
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

import com.talveza.apps.notificationforwhatsappp.R;

public class Slide_5 extends SlideFragment {

    public Slide_5() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slide_5, container, false);
        // The animation is loaded with the host activity as context, while the image is looked up
        // in the freshly inflated view rather than in the activity.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.intro);
        ImageView imageView = view.findViewById(R.id.iv_intro_5);
        imageView.startAnimation(animation);
        return view;
    }

    @Override
    public int backgroundColor() {
        // This and buttonsColor return the same resource ID, not a color value, so the background
        // and the buttons share one color.
        return R.color.introbuttonbg;
    }

    @Override
    public int buttonsColor() {
        return R.color.introbuttonbg;
    }

    @Override
    public boolean canMoveFurther() {
        // Moving forward is always allowed, so the error message below is never needed and stays
        // empty.
        return true;
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return "";
    }


}
