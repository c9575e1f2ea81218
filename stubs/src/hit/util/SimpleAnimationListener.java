// Replacement for hit.util.SimpleAnimationListener of the maker's library hit.*, which is not
// served.
package hit.util;

import android.view.animation.Animation;

/** An AnimationListener with empty bodies, to override what is needed. */
public class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
