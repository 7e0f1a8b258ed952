/*
 * Plays a looping on-screen gesture hint over a canvas view. A hand, a touch point and a text
 * bubble are placed near the canvas centre, the hand tilts, and the point shrinks to suggest a
 * long press. Then all three slide down-left together while the bubble reads "Drag". The
 * constructor waits for the first layout pass to look up the views and start the loop. Each
 * cycle's slide ends by hiding the views and calling longPressAnimation again, so the hint repeats
 * indefinitely, with every timing derived from DURATION.
 */
package landero.activity_assist;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import landero.R;
import landero.bean.Point;
import landero.util.Util;

public class DrawActGuideAnimHelper {

    /**
     * Activity used for the window, the view lookups and the dip2px conversions.
     */
    private Activity context;
    /**
     * These views stay null until the first layout callback assigns them, so tapAnimation and
     * longPressAnimation must not run before it.
     */
    View touchHand, touchPoint, bubble, canvas;
    TextView bubbleTextView;
    /**
     * Base step in milliseconds: the hand tilt runs from 500 to 1000, the point shrink from 1000
     * to 1500, and the slide lasts 1500 more, so a cycle takes about 3000 ms.
     */
    int DURATION = 500;

    public DrawActGuideAnimHelper(Activity context) {
        this.context = context;
        initWidget();
    }

    public void initWidget() {
        // Positions below are computed from the canvas width and height, which are only known
        // after layout, so the lookup waits for a global layout callback.
        context.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // onGlobalLayout fires on every layout pass; removing the listener here makes it
                // run once instead of restarting the loop each time.
                context.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                touchHand = context.findViewById(R.id.touch_hand);
                touchPoint = context.findViewById(R.id.touch_point);
                bubble = context.findViewById(R.id.bubble_layout);
                canvas = context.findViewById(R.id.canvas);
                bubbleTextView = context.findViewById(R.id.guide_bubble_text);
                touchHand.setAlpha(0);
                touchPoint.setAlpha(0);
                bubble.setAlpha(0);
                longPressAnimation();
            }

        });
    }

    public void playTapAnimation() {
    }


    public void stopTapAnimation() {
    }

    /**
     * Runs the same sequence as longPressAnimation, and its end callback also continues with
     * longPressAnimation rather than with tapAnimation.
     */
    public void tapAnimation() {
        int offset = Util.dip2px(context, 10);
        touchHand.setX(canvas.getWidth() / 2);
        touchHand.setY(canvas.getHeight() / 2 - offset);
        touchPoint.setX(canvas.getWidth() / 2);
        touchPoint.setY(canvas.getHeight() / 2 - offset);
        bubble.setX(canvas.getWidth() / 2 + Util.dip2px(context, 5));
        bubble.setY(canvas.getHeight() / 2 - offset * 4);
        touchHand.setAlpha(1.0f);
        touchPoint.setAlpha(1.0f);
        bubble.setAlpha(1.0f);
        // This TranslateAnimation constructor takes absolute pixel deltas, so the views move to.x
        // left and to.y down without their layout position changing.
        Point to = new Point(Util.dip2px(context, 40), Util.dip2px(context, 40));
        TranslateAnimation fillPixelTranslateAnimation = new TranslateAnimation(0, -to.x,
                0, to.y);
        fillPixelTranslateAnimation.setDuration(DURATION * 3);
        fillPixelTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The slide does not keep its end position, so the views would snap back to their
                // start spot; hiding them avoids that jump before the next cycle places them
                // again.
                touchHand.setVisibility(View.INVISIBLE);
                touchPoint.setVisibility(View.INVISIBLE);
                bubble.setVisibility(View.INVISIBLE);
                longPressAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        touchHand.setVisibility(View.VISIBLE);
        touchPoint.setVisibility(View.VISIBLE);
        bubble.setVisibility(View.VISIBLE);
        touchHand.animate().cancel();
        touchPoint.animate().cancel();
        touchHand.clearAnimation();
        touchPoint.clearAnimation();
        bubble.clearAnimation();
        touchHand.setRotation(0);
        touchHand.animate().rotationBy(-10).setStartDelay(
                DURATION).withEndAction(null).setListener(
                null).setDuration(DURATION).start();

        touchPoint.setScaleX(4.0f);
        touchPoint.setScaleY(4.0f);
        bubbleTextView.setText("Long Press");
        touchPoint.animate().scaleX(2).scaleY(
                2).setStartDelay(
                DURATION * 2).withEndAction(() -> {
            bubbleTextView.setText("Drag");
            touchPoint.startAnimation(fillPixelTranslateAnimation);
            touchHand.startAnimation(fillPixelTranslateAnimation);
            bubble.startAnimation(fillPixelTranslateAnimation);
        }).setDuration(DURATION).start();

    }

    public void longPressAnimation() {
        // Example: if dip2px gives 30 for 10 and the canvas is 1080 by 1920, the hand and point go
        // to (540, 930) and the bubble to 840 in Y; the halves use integer division.
        int offset = Util.dip2px(context, 10);
        touchHand.setX(canvas.getWidth() / 2);
        touchHand.setY(canvas.getHeight() / 2 - offset);
        touchPoint.setX(canvas.getWidth() / 2);
        touchPoint.setY(canvas.getHeight() / 2 - offset);
        bubble.setX(canvas.getWidth() / 2 + Util.dip2px(context, 5));
        bubble.setY(canvas.getHeight() / 2 - offset * 4);
        touchHand.setAlpha(1.0f);
        touchPoint.setAlpha(1.0f);
        bubble.setAlpha(1.0f);
        Point to = new Point(Util.dip2px(context, 40), Util.dip2px(context, 40));
        TranslateAnimation fillPixelTranslateAnimation = new TranslateAnimation(0, -to.x,
                0, to.y);
        fillPixelTranslateAnimation.setDuration(DURATION * 3);
        fillPixelTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                touchHand.setVisibility(View.INVISIBLE);
                touchPoint.setVisibility(View.INVISIBLE);
                bubble.setVisibility(View.INVISIBLE);
                longPressAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        touchHand.setVisibility(View.VISIBLE);
        touchPoint.setVisibility(View.VISIBLE);
        bubble.setVisibility(View.VISIBLE);
        // cancel stops pending property animations without running their withEndAction, so an
        // earlier cycle's drag callback cannot fire over this cycle; clearAnimation drops any
        // running slide.
        touchHand.animate().cancel();
        touchPoint.animate().cancel();
        touchHand.clearAnimation();
        touchPoint.clearAnimation();
        bubble.clearAnimation();
        // rotationBy is relative, so without this reset the tilt would grow by another -10 degrees
        // every cycle.
        touchHand.setRotation(0);
        // Clearing the end action and listener leaves nothing from earlier use on the view's
        // reused animator.
        touchHand.animate().rotationBy(-10).setStartDelay(
                DURATION).withEndAction(null).setListener(
                null).setDuration(DURATION).start();

        // scaleX(2) and scaleY(2) are absolute targets, so setting 4 first is what gives the
        // shrink from four times to twice the size.
        touchPoint.setScaleX(4.0f);
        touchPoint.setScaleY(4.0f);
        bubbleTextView.setText("Long Press");
        touchPoint.animate().scaleX(2).scaleY(
                2).setStartDelay(
                DURATION * 2).withEndAction(() -> {
            bubbleTextView.setText("Drag");
            touchPoint.startAnimation(fillPixelTranslateAnimation);
            touchHand.startAnimation(fillPixelTranslateAnimation);
            bubble.startAnimation(fillPixelTranslateAnimation);
        }).setDuration(DURATION).start();
    }

}
