/*
 * Shows an astronaut image that floats up the "relLikeBubbles" RelativeLayout from below its
 * bottom edge to its top, turning and swaying sideways as it rises. start() adds the view and
 * begins the first rise. The end of each rise calls resetAstronaut, which rolls once every three
 * seconds, through tryreset, until a 1-in-10 roll starts the next rise. Every animation frame
 * writes lastInterpolatedTime and lastBottomMargin, so freezeMotion can save the progress and
 * continueMotion can later resume with the time that is left. killAstronaut detaches the view and
 * ends both the animation and the pending rolls.
 */
package de.talmelin.apps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

public class AstronautView extends ImageView {
	private static final String TAG = "Taxi-eng";
	/**
	 * Bottom margin set by the latest animation frame; freezeMotion copies it into
	 * savedBottomMargin.
	 */
	int lastBottomMargin;
	/**
	 * Duration in milliseconds of the current rise; together with lastInterpolatedTime it gives
	 * the time left when the motion is frozen.
	 */
	int lastMillis = 100;
	float lastInterpolatedTime = 0;
	int savedLastMillis = 100;
	float savedLastInterpolatedTime = 0;
	int savedBottomMargin;
	/**
	 * Start angle in degrees, drawn again from 0..270 before each run; rotTimes 1.3 adds 1.3 * 360
	 * = 468 degrees over a full run.
	 */
	double startRotation = 45;
	double rotTimes = 1.3;
	/**
	 * Bound to the thread that constructs the view; it holds the delayed re-rolls that
	 * killAstronaut removes.
	 */
	Handler handler = new Handler();
	
	/**
	 * Base x position that the sideways sway swings around, by up to 10 px either way.
	 */
	int lastLeftMargin;

	
	Activity mActivity;
	
    public AstronautView(Context context, Activity activity) {
        super(context);
    	lastLeftMargin = 0;
    	lastBottomMargin = 0;
    	savedBottomMargin = 0;

    	mActivity = activity;
    }
    
    /**
     * Returns a pseudo-random number between min and max, inclusive.
     * The difference between min and max can be at most
     * <code>Integer.MAX_VALUE - 1</code>.
     *
     * @param min Minimum value
     * @param max Maximum value.  Must be greater than min.
     * @return Integer between min and max, inclusive.
     * @see java.util.Random#nextInt(int)
     */
    public int getRandomNumber(int min, int max) {
        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        Random rand = new Random();

        // For example, min 1 and max 10 give nextInt(10), which is 0..9, and adding 1 gives 1..10.
        // A new Random is created on every call.
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }

	/**
	 * Posted to the UI thread because it adds a view and reads the layout's size. The layout must
	 * already be measured at least 100 px wide, or getRandomNumber passes nextInt a bound that is
	 * not positive and it throws.
	 */
	public void start() { 
    	mActivity.runOnUiThread(new Runnable() {
			public void run() {
				makeAstronaut ( -150 );  
			}			
	                         	
       });
    }
    
	/**
	 * Runs resetAstronaut on the UI thread; the three-second re-roll posts this.
	 */
	public void tryreset() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				resetAstronaut();  
			}			
    	});
    }
	
	public void killAstronaut() {
       	 RelativeLayout relScreen =  (RelativeLayout)mActivity.findViewById(R.id.relLikeBubbles);
    	 setAlpha(0);
    	 if ( relScreen != null ) {
    		 relScreen.removeView(this);
    	 }
    	 // Without its listener the cleared rise does not end into a new roll, and the pending
    	 // roll is dropped.
    	 if ( getAnimation() != null )
    		 getAnimation().setAnimationListener(null);
    	 clearAnimation();
    	 handler.removeCallbacksAndMessages(null);
	}
	
    /**
     * Chooses a left margin in 0..width-100 and a travel time of 8000..11000 ms. It gives the view
     * a 200x200 box tied to the parent's bottom, with negative margins so it can reach past the
     * edges. It then adds the view to the layout and starts the rise. The view must not have a
     * parent yet, because addView rejects a child that is already attached.
     */
    public void makeAstronaut ( int screenY ) 
    {   
       	 RelativeLayout relScreen =  (RelativeLayout)mActivity.findViewById(R.id.relLikeBubbles);

           int left = getRandomNumber(0, relScreen.getWidth()-100);
       	 int traveltime = getRandomNumber(0,3000) + 8000;
       	 	
		 setImageResource ( R.drawable.astronaut );
		 
	  	 setScaleType (ScaleType.CENTER);
	  	 RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams ( 200, 200 );
	 
	  	 lastLeftMargin = left;
	  	 lp.leftMargin = left;
	  	 lp.rightMargin = -150;
	  	 lp.bottomMargin = screenY;
	  	 lp.topMargin = -150;
	     lp.addRule (RelativeLayout.ALIGN_PARENT_BOTTOM,1);
	  	 setLayoutParams ( lp );	
	  	 // Keeps the view hidden at its first layout; onAnimationStart raises the alpha to 236.
	  	 setAlpha (0);
	  	 relScreen.addView(this);     	 
	     animateUp ( traveltime);
    }

    
    /**
     * A miss queues another roll after three seconds, so the rolls keep going until a hit or until
     * killAstronaut. A hit sets up the next rise on the view, which is still attached, with no
     * re-add.
     */
    public void resetAstronaut() 
    {
    // die Wahrscheinlichkeit, dass ein neuer Astronaut aufsteigt liegt bei 10%
    	if ( getRandomNumber(1, 10) != 5 ) {
    		// drei Sekunden warten, dann erneut auswuerfeln
    		handler.postDelayed (new Runnable() {
    	    	public void run() {
    	    		tryreset();
    			}
    			}, 3000);
    	} else {
        	 RelativeLayout relScreen =  (RelativeLayout)mActivity.findViewById(R.id.relLikeBubbles);
        	 // Unlike makeAstronaut, the range -100..width lets a later astronaut start partly off
        	 // either side.
        	 int left = getRandomNumber(-100, relScreen.getWidth());
        	 int traveltime = getRandomNumber(0,3000) + 8000;
        	 	
		  	 setScaleType (ScaleType.CENTER);
		  	 RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams ( 200, 200 );
		 
		  	 lastLeftMargin = left;
		  	 lp.leftMargin = left;
		  	 lp.rightMargin = -150;
		  	 lp.bottomMargin = -150;
		  	 lp.topMargin = -150;
		     lp.addRule (RelativeLayout.ALIGN_PARENT_BOTTOM,1);
		  	 setLayoutParams ( lp );	
		  	 setAlpha (0);
		  	 // The view is still a child from makeAstronaut, so this only moves it to the top of
		  	 // the drawing order; adding it again would throw.
		  	 relScreen.bringChildToFront(this);    
		     animateUp ( traveltime);
    	}
    }
    
/**
 * Saves how far the current run got, then cancels it. Call this before continueMotion; without it,
 * continueMotion resumes from the starting values (100 ms, progress 0, bottom margin 0).
 */
public void freezeMotion () {
		
		savedLastMillis = lastMillis;
		savedLastInterpolatedTime = lastInterpolatedTime;
		savedBottomMargin = lastBottomMargin;
		
		// Without its listener the cleared rise does not end into resetAstronaut.
		if ( getAnimation() != null )
			getAnimation().setAnimationListener(null);
		clearAnimation();		
}	
	

/**
 * Restores the saved state and builds a new rise from the saved bottom margin to the screen
 * height. It picks a fresh start rotation, so the turning angle jumps on resume. Progress inside
 * this run counts from 0 again across the remaining distance.
 */
public void continueMotion () 
{   
	lastMillis = savedLastMillis;
	lastInterpolatedTime = savedLastInterpolatedTime;
	lastBottomMargin = savedBottomMargin;
	
	  RelativeLayout screen = (RelativeLayout)mActivity.findViewById (R.id.relLikeBubbles);
      final int screenheight = screen.getHeight();    
      final int screenwidth = screen.getWidth();
      final int startvalue = savedBottomMargin;
      final int targetvalue = screenheight;
      startRotation = getRandomNumber(0, 270);
      Animation animation = new Animation() {	
    	
	     @Override
	     protected void applyTransformation (float interpolatedTime, Transformation t) {
	    		
	    		lastInterpolatedTime = interpolatedTime;
	    		
	    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
	            int diff = targetvalue - startvalue;
	            
	            	// For example, start -150, height 1000 and time 0.5 give -150 + (int)(1150 *
	            	// 0.5) = 425.
	            	int newvalue =  startvalue + (int)(diff * interpolatedTime);
	               	params.bottomMargin =  newvalue;
	            	lastBottomMargin = params.bottomMargin;
	               	
	               	// seitliches Pendeln beim Aufsteigen
	               	double sinus = Math.sin ( Math.toRadians ( screenwidth + newvalue ) );
	               	params.leftMargin = (int)(lastLeftMargin + 10 * sinus);	            	
	                
	            setLayoutParams(params);	
	            double totalrotation = (rotTimes * 360.0);
	            double rotation = (interpolatedTime*totalrotation + startRotation);
	            updateRotation (  rotation );
	     }
	    
	 }; 		
	    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		
	    params.bottomMargin = savedBottomMargin;
		params.leftMargin = lastLeftMargin;
		
		setLayoutParams(params);
       
		// For example, a 10000 ms run frozen at progress 0.4 leaves 10000 * 0.6 = 6000 ms.
		float timeleft = savedLastMillis*(1.0f-savedLastInterpolatedTime);
		
	    int millis = (int)timeleft;
	    // The resumed run is the one a later freeze measures its progress in.
	    lastMillis = millis;
		
		animation.setDuration (millis);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
		
	         public void onAnimationEnd ( Animation animation ) {
	        	 // A resumed rise that completes goes into the same re-roll cycle as a normal one.
	        	 resetAstronaut();
	         }
	
	          public void onAnimationRepeat ( Animation animation ) {
	          }
	
	          public void onAnimationStart ( Animation animation ) {
	        	  // Full opacity here, while animateUp starts its runs at 236.
	        	  setAlpha(0xff);
	          }
       });
		    
       startAnimation ( animation );
}
    
    /**
     * Moves the bottom margin from its current value to the screen height over the given
     * milliseconds. On each frame it sets the sideways sway and the turning angle. When the run
     * ends, resetAstronaut takes over.
     */
    public void animateUp ( int millis ) {
    
    	  // Stored so that freezeMotion can work out the time left.
    	  lastMillis = millis;
    	  
    	 RelativeLayout screen = (RelativeLayout)mActivity.findViewById (R.id.relLikeBubbles);
         final int screenheight = screen.getHeight();    
         final int screenwidth = screen.getWidth();
         final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
         // This is -150 when called from makeAstronaut's start() path or from resetAstronaut, so
         // the view rises in from below the bottom edge.
         final int startvalue = lp.bottomMargin;
         final int targetvalue = screenheight;
         startRotation = getRandomNumber(0, 270);
         Animation animation = new Animation() {	
       	 
	        @Override
	        protected void applyTransformation (float interpolatedTime, Transformation t) {
	       		
	       		lastInterpolatedTime = interpolatedTime;
	       		
	       			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
	               	        	
	        	   int diff = targetvalue - startvalue;

	               int newvalue =  startvalue + (int)(diff * interpolatedTime);
	        	   params.bottomMargin =  newvalue;
	        	   lastBottomMargin = params.bottomMargin;          
	
	        	   // seitliches Pendeln beim Aufsteigen
	        	   double sinus = Math.sin ( Math.toRadians ( screenwidth + newvalue ) );
	        	   		   
	        	   params.leftMargin = (int)(lastLeftMargin + 10 * sinus);	            	
	        	   setLayoutParams(params);	
	             
	               double totalrotation = (rotTimes * 360.0);
	               double rotation = (interpolatedTime*totalrotation + startRotation);
	               updateRotation (  rotation );
	        }
       }; 
       
       animation.setDuration (millis);
       animation.setAnimationListener(new Animation.AnimationListener() {
		
		 	  public void onAnimationEnd(Animation animation) {
		 		  resetAstronaut();
		     }
		
		     public void onAnimationRepeat(Animation animation) {
		     }
		
		     public void onAnimationStart(Animation animation) {
		    	 // Slightly transparent (236 of 255) once the rise begins.
		    	 setAlpha(236);
		        }
		 });
		    

		 startAnimation(animation);
     
    }
    
	  /**
	   * Decodes the astronaut drawable again on each call and sets a copy rotated by rot - 50
	   * degrees. With ScaleType.CENTER the copy is drawn unscaled, centred in the 200x200 box, and
	   * its bounding box grows at diagonal angles.
	   */
	  private void updateRotation ( double rot ) {
		 	
		    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.astronaut);
		
		    Matrix matrix = new Matrix();
		    matrix.postRotate( (float) rot - 50 );
		    
		    Bitmap redrawnBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		    setImageBitmap(redrawnBitmap);
		}
	

}
