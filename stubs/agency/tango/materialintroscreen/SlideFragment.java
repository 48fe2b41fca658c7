package agency.tango.materialintroscreen;

import android.support.v4.app.Fragment;

/**
 * Stand-in for the intro-slides library: one slide of a MaterialIntroActivity. Colours are colour
 * resource ids; the activity moves past the slide only when canMoveFurther() is true.
 */
public abstract class SlideFragment extends Fragment {
    public abstract int backgroundColor();

    public abstract int buttonsColor();

    public abstract boolean canMoveFurther();

    public abstract String cantMoveFurtherErrorMessage();
}
