/*
 * Stand-in for android-gif-drawable, whose decoder is native Android code that does not load on the JVM:
 * not the real library. Called when the animation has played a loop.
 */
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}
