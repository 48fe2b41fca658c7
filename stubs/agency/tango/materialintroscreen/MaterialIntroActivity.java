/*
 * Builds its layout in code, with the slides above a row of two buttons, and moves between slides
 * only by those buttons; the library's own intro screen also lets the user swipe from slide to
 * slide, which this does not.
 */
package agency.tango.materialintroscreen;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import agency.tango.materialintroscreen.animations.ViewTranslationWrapper;

/**
 * Stand-in for the intro-slides library, which no registry here serves. It shows the added slides
 * one at a time, in the order added, with a back and a next button below them. Next moves on only
 * when the slide's canMoveFurther() is true, else it shows the slide's error message; next on the
 * last slide calls onFinish(). Back shows from the second slide on.
 */
public class MaterialIntroActivity extends AppCompatActivity {
    private final List<SlideFragment> slides = new ArrayList<>();
    private int position = -1;
    private boolean lastSlideAlphaExitTransition;
    private FrameLayout container;
    private LinearLayout buttons;
    private Button backButton, nextButton;
    private ViewTranslationWrapper backButtonTranslationWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        buttons = new LinearLayout(this);
        backButton = addButton("Back");
        nextButton = addButton("Next");
        root.addView(buttons);
        setContentView(root);
        backButtonTranslationWrapper = new ViewTranslationWrapper(backButton);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSlide(position - 1);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SlideFragment slide = slides.get(position);
                if (!slide.canMoveFurther()) {
                    Toast.makeText(MaterialIntroActivity.this, slide.cantMoveFurtherErrorMessage(), Toast.LENGTH_SHORT).show();
                } else if (position < slides.size() - 1) {
                    showSlide(position + 1);
                } else {
                    if (lastSlideAlphaExitTransition) {
                        container.animate().alpha(0f);
                    }
                    onFinish();
                }
            }
        });
    }

    private Button addButton(String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (position < 0 && !slides.isEmpty()) {
            showSlide(0);
        }
    }

    private void showSlide(int index) {
        SlideFragment slide = slides.get(index);
        getSupportFragmentManager().beginTransaction().replace(container.getId(), slide).commitNow();
        container.setBackgroundColor(ContextCompat.getColor(this, slide.backgroundColor()));
        buttons.setBackgroundColor(ContextCompat.getColor(this, slide.buttonsColor()));
        backButton.setVisibility(index > 0 ? View.VISIBLE : View.INVISIBLE);
        if (index > 0 && position < 1) {
            ValueAnimator enter = ValueAnimator.ofFloat(0f, 1f);
            enter.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    backButtonTranslationWrapper.enter((float) animator.getAnimatedValue());
                }
            });
            enter.start();
        }
        position = index;
    }

    public void addSlide(SlideFragment slide) {
        slides.add(slide);
    }

    public void enableLastSlideAlphaExitTransition(boolean enable) {
        lastSlideAlphaExitTransition = enable;
    }

    public ViewTranslationWrapper getBackButtonTranslationWrapper() {
        return backButtonTranslationWrapper;
    }

    /** Called when next is pressed on the last slide and that slide can move further. */
    public void onFinish() {
    }
}
