/*
 * Shows a small post image inside the relStreet layout and slides it over and over, from just past
 * the right edge to 200 px beyond the left edge. The constructor places and adds the view.
 * animateLeft or animateLeftWithProgress starts a linear slide whose end listener calls
 * resetPfosten, which moves the post back to the right and calls animateLeft again. The cycle
 * repeats until killPfosten sets bStop and removes the view. Each frame moves the post by
 * rewriting its leftMargin, not by a view transform.
 */
package de.talmelin.apps;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

public class Pfosten extends ImageView {

    private static final String TAG = "Taxi-eng";

    /**
     * Activity whose relStreet layout hosts the view; it is looked up again on each reset and
     * kill.
     */
    Activity mActivity;

    /**
     * Fraction of the current slide last applied, 0 to 1 under the linear interpolator; reset to 0
     * when the post is sent back.
     */
    float lastInterpolatedTime = 0;

    /**
     * Once true, animateLeft starts no further slides, which ends the reset-and-animate loop.
     */
    public boolean bStop = false;

    public Pfosten(Context context, Activity myActivity) {
        super(context);

        mActivity = myActivity;

        RelativeLayout relScreen 	= (RelativeLayout) mActivity.findViewById(R.id.relStreet);

        // Starts 200 px right of the layout's current width; if relStreet has not been laid out
        // yet its width is 0 and the post starts at 200.
        int left = relScreen.getWidth()+200;
        this.setImageResource(R.drawable.pfosten);
        this.setScaleType(ImageView.ScaleType.FIT_XY);
        // 6 by 17 pixels, with the image stretched to fill by FIT_XY.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(6, 17);
        lp.leftMargin 		= left;
        lp.rightMargin 		= -150;
        lp.bottomMargin		= 0;
        lp.topMargin 		= 150;
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        this.setLayoutParams(lp);

        relScreen.addView(this);
    }

    public void animateLeftWithProgress(float progress)
    {
        Log.d(TAG, "animateLeftWithProgress");

        int millis = 5000;

        // move left
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();

        // Starts part-way along: with leftMargin 1000 and progress 0.5 the slide begins at 500 and
        // lasts 2500 ms instead of 5000.
        int startvalue = (int)(lp.leftMargin*progress);

        Animation slideAnimation = new Animation() {
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                lastInterpolatedTime = interpolatedTime;

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();

                // Distance to the fixed end at -200: with startvalue 500 this is -700, so at
                // interpolatedTime 0.5 leftMargin becomes 150 and at 1 it is -200.
                int width = -200 - startvalue;
                int newvalue = startvalue + (int) (width * interpolatedTime);

                params.leftMargin = newvalue;

                setLayoutParams(params);
            }
        };

        slideAnimation.setDuration((int)(millis*progress));
        slideAnimation.setInterpolator(AnimationUtils.loadInterpolator(mActivity, android.R.anim.linear_interpolator));

        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // Each finished slide restarts the cycle from the right edge.
            public void onAnimationEnd(Animation animation) {
                resetPfosten();
            }
        });

        startAnimation(slideAnimation);
    }

    public void animateLeft()
    {
        if(!bStop) {
            Log.d(TAG, "animateLeft");

            int millis = 5000;

            // move left
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();

            // Covers the whole trip each time, for example from 1000 to -200 over 5000 ms.
            int startvalue = lp.leftMargin;

            Animation slideAnimation = new Animation() {
                protected void applyTransformation(float interpolatedTime, Transformation t) {

                    lastInterpolatedTime = interpolatedTime;

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();

                    int width = -200 - startvalue;
                    int newvalue = startvalue + (int) (width * interpolatedTime);

                    params.leftMargin = newvalue;

                    setLayoutParams(params);
                }
            };

            slideAnimation.setDuration(millis);
            slideAnimation.setInterpolator(AnimationUtils.loadInterpolator(mActivity, android.R.anim.linear_interpolator));

            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    resetPfosten();
                }
            });
            if (!bStop)
                startAnimation(slideAnimation);
        }
    }

    public void killPfosten() {

        // Set before clearing, so that the animateLeft the cleared slide ends in starts nothing.
        bStop = true;

        this.clearAnimation();

        RelativeLayout relScreen 	= (RelativeLayout) mActivity.findViewById(R.id.relStreet);
        // findViewById returns null once the layout is no longer in the activity's view hierarchy,
        // and removal is then skipped.
        if(relScreen!=null) {
            relScreen.removeView(this);
        }
    }

    /**
     * Fresh LayoutParams put the post back at the right edge using the layout's current width, so
     * a resized street is picked up on each cycle. Then the next slide starts unless bStop is set.
     */
    public void resetPfosten() {
        RelativeLayout relScreen 	= (RelativeLayout) mActivity.findViewById(R.id.relStreet);
        int left = relScreen.getWidth()+200;

        lastInterpolatedTime = 0;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(6, 17);
        lp.leftMargin 		= left;
        lp.rightMargin 		= -150;
        lp.bottomMargin		= 0;
        lp.topMargin 		= -150;
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        this.setLayoutParams(lp);

        animateLeft();
    }

    // random integer between min and max (inclusive)

    public int getRandomNumber(int min,int max){
        // A new Random is created on every call.
        Random rand = new Random();
        // The bound is the count of possible values: min 2, max 5 gives nextInt(4), that is 0 to
        // 3, plus 2 gives 2 to 5. max must be at least min, or nextInt throws
        // IllegalArgumentException.
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }
}
