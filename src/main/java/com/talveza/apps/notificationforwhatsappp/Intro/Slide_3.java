/*
 * Plain welcome slide that inflates slide_3, animates its image with the shared intro animation
 * and never blocks progress.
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

public class Slide_3 extends SlideFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slide_3,container,false);
        // The animation starts while the view is built, so it plays again each time the view is
        // recreated.
        Animation animation  =  AnimationUtils.loadAnimation(getActivity(),R.anim.intro);
        ImageView myImageView = view.findViewById(R.id.iv_intro_3);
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
        return true;
    }

    @Override
    public String cantMoveFurtherErrorMessage(){
        return "";
    }
}
