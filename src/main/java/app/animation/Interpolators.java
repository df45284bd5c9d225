/*
 * Keeps one shared instance each of several Android and androidx time interpolators as static
 * finals, so animations reuse them, and adds a float lerp helper.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class Interpolators {
   static public final TimeInterpolator linearInterpolator = new LinearInterpolator();

   static public final TimeInterpolator standardEasingInterpolator = new FastOutSlowInInterpolator();

   static public final TimeInterpolator acceleratingEasingInterpolator = new FastOutLinearInInterpolator();

   static public final TimeInterpolator deceleratingEasingInterpolator = new LinearOutSlowInInterpolator();

   static public final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();

   // linear interpolation
   static public float lerp(float a, float b, float t) {
      // t = 0 gives a and t = 1 gives b; for a = 10, b = 30, t = 0.25 the result is 10 + 0.25 * 20
      // = 15. t is not clamped, so values outside 0..1 extrapolate past a or b.
      return (a + t * (b - a));
   }
}
