/*
 * A bubble image that rises from the bottom of the RelativeLayout relLikeBubbles, swaying
 * sideways, and starts over from below each time it reaches the top. startBubble picks a random
 * start height and makeBubble adds the view and calls animateUp; each flight's end listener calls
 * resetBubble, which picks a new size, position and duration and flies again. freezeMotion records
 * how far the flight got and stops it, and continueMotion builds a new flight from that point for
 * the remaining time. killBubble sets killed, after which reset, freeze, continue and animateUp do
 * nothing.
 */
package de.talmelin.apps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

public class SodaView extends ImageView {
	
	private static final String TAG = "Taxi-eng";
	/**
	 * Updated on every frame and at each flight start; freezeMotion copies them into the saved
	 * fields below.
	 */
	int lastMillis = 100;
	float lastInterpolatedTime = 0f;
	int lastBottomMargin = 0;
	int savedLastMillis = 100;
	float savedLastInterpolatedTime = 0f;
	int savedBottomMargin = 0;
	boolean killed = false;
	int lastLeftMargin = 0;
	Activity mActivity;
	@SuppressLint("NewApi")
	public SodaView(Context context, Activity activity) {
	
		super(context);
		mActivity = activity;
		
	}
  
	
	/**
	 * Both ends are included: (1,3) yields 1, 2 or 3. A new Random is made on each call.
	 */
	public int getRandomNumber(int min, int max) {
	    Random rand = new Random();
	    int randomNum = rand.nextInt((max - min) + 1) + min;
	    return randomNum;
	    }
	
	/**
	 * 1 gives green, 2 red and 3 keeps the yellow default, so each colour comes up about a third
	 * of the time.
	 */
	public int getRandomBubbleDrawable() {
		int drawable = R.drawable.liketaxiyellow;
		int zahl = getRandomNumber(1,3);
		if(zahl == 1) {
			drawable = R.drawable.liketaxigreen;
		} else if (zahl == 2) {
			drawable = R.drawable.liketaxired;
		}
		return drawable;
	}
	
	public void startBubble() {
		final RelativeLayout relScreen = (RelativeLayout) mActivity.findViewById(R.id.relLikeBubbles);
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// The start height lies between -150 and the layout height, so some bubbles begin
				// below the visible edge.
				makeBubble(getRandomNumber(0,150+relScreen.getHeight())-150);
			}
		});
	}
	
	public void killBubble() {
		killed = true;
		RelativeLayout relScreen = (RelativeLayout) mActivity.findViewById(R.id.relLikeBubbles);
		this.setAlpha(0);
		if(relScreen!=null) {
		relScreen.removeView(this);
		}
		this.clearAnimation();
	}

	
	@SuppressLint("NewApi")
	public void makeBubble(int screenY) {
	
		RelativeLayout relScreen = (RelativeLayout) mActivity.findViewById(R.id.relLikeBubbles);	
		int left = getRandomNumber(-100,relScreen.getWidth());
		// Travel time is 4000 to 13000 ms, and the size follows from it: 9000 ms gives 90 px.
		// Slower bubbles are therefore larger, from 40 to 130 px.
		int traveltime = getRandomNumber(0,9000)+4000; 
		
		float fsize = traveltime/100f;	
		int size = (int) fsize;
		
		this.setImageResource(getRandomBubbleDrawable());
		this.setScaleType(ScaleType.FIT_XY);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size,size);
		lastLeftMargin = left;
		lp.leftMargin = left;
		lp.rightMargin = -150;
		// With ALIGN_PARENT_BOTTOM, the bottom margin is the height above the layout's bottom
		// edge, and the flight raises it.
		lp.bottomMargin = screenY;
		lp.topMargin = -150;
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,1);
		this.setLayoutParams(lp);
		// The bubble stays hidden until its flight starts, where onAnimationStart makes it
		// visible.
		this.setAlpha(0);
			// Bubbles over 100 px go on top of the others. Smaller ones are inserted at index 1,
			// behind them but after the first child.
			if(size > 100) {
				relScreen.addView(this);
			} else {
				if(relScreen.getChildCount()>0) {
				relScreen.addView(this, 1);
				} else {
					relScreen.addView(this);
				}
			}
		
			this.animateUp(traveltime);		
	}
	
	
	@SuppressLint("NewApi")
	public void resetBubble() {
	
		if(!killed) {
			RelativeLayout relScreen = (RelativeLayout) mActivity.findViewById(R.id.relLikeBubbles);	
			int left = getRandomNumber(-100,relScreen.getWidth());
			int traveltime = getRandomNumber(0,9000)+4000; 
			
			float fsize = traveltime/100f;	
			int size = (int) fsize;
			
			this.setScaleType(ScaleType.FIT_XY);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size,size);
			lastLeftMargin = left;
			lp.leftMargin = left;
			lp.rightMargin = -150;
			// Each new flight starts at -150, just below the bottom edge, whatever height
			// makeBubble first used.
			lp.bottomMargin = -150;
			lp.topMargin = -150;
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,1);
			this.setLayoutParams(lp);
			this.setAlpha(0);
				if(size > 100) {
					// Only large bubbles are raised, so small ones keep their place behind.
					relScreen.bringChildToFront(this);
				} 			
			
				this.animateUp(traveltime);	
		
		}
	}
	
	public void freezeMotion() {
		if(!killed) {
			savedLastMillis = lastMillis;
			savedLastInterpolatedTime = lastInterpolatedTime;
			savedBottomMargin = lastBottomMargin;
		
			// Without its listener the cleared flight does not end into resetBubble.
			if(this.getAnimation()!=null) {
				this.getAnimation().setAnimationListener(null);
			}
			this.clearAnimation();
		}
	}
	
	public void continueMotion() {
		if(!killed) {
			lastMillis = savedLastMillis;
			lastInterpolatedTime = savedLastInterpolatedTime;
			lastBottomMargin = savedBottomMargin;
			RelativeLayout screen = (RelativeLayout)mActivity.findViewById(R.id.relLikeBubbles);
			final int screenheight = screen.getHeight();
			final int screenwidth = screen.getWidth();
			final int beginMargin = savedBottomMargin;
			// The rise always ends at the layout height, so a resumed flight covers only the
			// distance left.
			final int targetMargin = screenheight;
			Animation motion = new Animation() {
				
			    // this method is called for every frame of our animation
			    @Override
			    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
			    	SodaView.this.lastInterpolatedTime = interpolatedTime;
			        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) SodaView.this.getLayoutParams();
			        int diff = targetMargin-beginMargin;
			        int newvalue = beginMargin+(int)(diff*interpolatedTime);
			        params.bottomMargin = newvalue;
			        lastBottomMargin = params.bottomMargin;
			        // The sine of (width + margin) degrees moves the bubble up to 10 px either
			        // side of lastLeftMargin, with one full sway per 360 px of rise.
			        double sinus = Math.sin(Math.toRadians(screenwidth+params.bottomMargin));
			        params.leftMargin = (int)(lastLeftMargin+(10*sinus));  
			        SodaView.this.setLayoutParams(params);
			    }
			    
			};
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
	        params.bottomMargin = savedBottomMargin;
	        params.leftMargin = lastLeftMargin;
			this.setLayoutParams(params); 
			// The time left is the same share of the frozen flight: 10000 ms frozen at 0.4 resumes
			// for 6000 ms.
			float timeleft = savedLastMillis*(1f-savedLastInterpolatedTime);
			int millis = (int) timeleft;
			// The resumed flight is the one a later freeze measures its progress in.
			lastMillis = millis;
			motion.setDuration(millis);
			motion.setAnimationListener(new Animation.AnimationListener() {

			    @Override
			    public void onAnimationEnd(Animation animation) {
			    	resetBubble();
			        
			    }

			    @Override
			    public void onAnimationRepeat(Animation animation) {

			    }

			    @Override
			    public void onAnimationStart(Animation animation) {
				     // The integer alpha of 239 out of 255 makes the flying bubble slightly
				     // translucent.
				     SodaView.this.setAlpha(239);   
			    }
			});
			this.startAnimation(motion);	
		}
	}	
	
	@SuppressLint("NewApi")
	public void animateUp(int millis) {
	
		if(!killed) {
			// freezeMotion measures progress against this duration.
			lastMillis = millis;
			RelativeLayout screen = (RelativeLayout)mActivity.findViewById(R.id.relLikeBubbles);
			final int screenheight = screen.getHeight();
			final int screenwidth = screen.getWidth();
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();
			// The flight starts from whatever bottom margin the layout params already hold, as set
			// by makeBubble or resetBubble.
			final int beginMargin = lp.bottomMargin;
			final int targetMargin = screenheight;

			Animation motion = new Animation() {
		    // this method is called for every frame of our animation
		    @Override
		    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		    	SodaView.this.lastInterpolatedTime = interpolatedTime;
		        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) SodaView.this.getLayoutParams();
		        int diff = targetMargin-beginMargin;
		        int newvalue = beginMargin+(int)(diff*interpolatedTime);
		        params.bottomMargin = newvalue;
		        lastBottomMargin = params.bottomMargin;
		        double sinus = Math.sin(Math.toRadians(screenwidth+params.bottomMargin));
		        params.leftMargin = (int)(lastLeftMargin+(10*sinus)); 
				SodaView.this.setLayoutParams(params);
		    }
		};
			motion.setDuration(millis);
			motion.setAnimationListener(new Animation.AnimationListener() {

			    @Override
			    public void onAnimationEnd(Animation animation) {
			    	resetBubble();
			        
			    }

			    @Override
			    public void onAnimationRepeat(Animation animation) {

			    }

			    @Override
			    public void onAnimationStart(Animation animation) {
				     SodaView.this.setAlpha(239);   
			    }
			});
			this.startAnimation(motion);	
		}
	}	
	
}
