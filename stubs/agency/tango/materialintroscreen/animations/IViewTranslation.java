package agency.tango.materialintroscreen.animations;

import android.view.View;

/** Stand-in for the intro-slides library: moves a view by how far it has come into sight (0 to 1). */
public interface IViewTranslation {
    void translate(View view, float percentage);
}
