/*
 * Chains animation resources on one view. Each animation's end callback starts the next index,
 * wrapping with modulo, and forwards start and end events to the caller's listener. The chain ends
 * when the view's animation is cleared or replaced, as stopAnimation does.
 */
package cn.peldarel.adp.lib.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Plays animations on a view one after another, over and over, until stopped.
 */
public class AnimUtil {

    public static void startAnimation(final View view, final int[] animIds, final Animation.AnimationListener listener) {
        // animIds needs at least one entry, because index 0 is loaded first.
        play(view, animIds, 0, listener);
    }

    private static void play(final View view, final int[] animIds, final int index, final Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), animIds[index]);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                if (listener != null) {
                    listener.onAnimationStart(a);
                }
            }

            @Override
            public void onAnimationEnd(Animation a) {
                if (listener != null) {
                    listener.onAnimationEnd(a);
                }
                // Continues only while this animation is still the view's current one;
                // clearAnimation or another startAnimation breaks the chain.
                if (view.getAnimation() == a) {
                    // Posted instead of started inside the callback; with three ids the indices go
                    // 0, 1, 2, 0, and so on.
                    view.post(() -> play(view, animIds, (index + 1) % animIds.length, listener));
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        view.startAnimation(animation);
    }

    public static void stopAnimation(View view) {
        view.clearAnimation();
    }
}
