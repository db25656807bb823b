package de.talmelin.apps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Non-interactive overlay. It is disabled and not focusable or clickable, so touches pass to views
 * below.
 */
public class MainGamePanel extends SurfaceView implements SurfaceHolder.Callback {
    private static final int EXPLOSION_SIZE = 400;
	private static final String TAG = MainGamePanel.class.getSimpleName();
 
    private MainThread thread;
 
    private Explosion explosion;
 
    private Handler handler=new Handler();
    public MainGamePanel(Context context) {
        super(context);
        // adding the callback (this) to the surface holder to intercept events
        getHolder().addCallback(this);
        setFocusable(false);
        setClickable(false);
        setEnabled(false);

    }
 
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }
 
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }
 
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "Surface is being destroyed");
        // tell the thread to shut down and wait for it to finish
        // this is a clean shutdown
        boolean retry = true;
        // join can be interrupted, so the loop retries until the render thread has actually ended.
        while (retry) {
            try {
            	if(thread!=null)
            	{
	                thread.setRunning(false);
	                thread.join();
            	}
            	retry = false;
            } catch (InterruptedException e) {
                // try again shutting down the thread
            }
        }
        Log.d(TAG, "Thread was shut down cleanly");
    }
    /**
     * Each call stops the previous MainThread and starts a new one. An explosion starts at once
     * with noclick false, and after 1000 ms a second explosion with the given noclick replaces it.
     */
    public void triggerExplosion(final int x,final int y,final boolean noclick)
    {	
    	if(thread!=null)
    		thread.setRunning(false);
    	thread = new MainThread(getHolder(), this);
        thread.setRunning(true);
       thread.start();
    	handler.postDelayed(new Runnable()
        {
    		public void run()
    		{
    			createExplosion(x,y,noclick);
    		}
        }, 1000);
    	createExplosion(x, y, false);
    }
    public void createExplosion(int x,int y,boolean noclick)
    {
    	explosion=new Explosion(EXPLOSION_SIZE,x,y,noclick);
    }
    public void render(Canvas canvas) {
        if (canvas != null) {
            // clear screen
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (explosion!=null && explosion.getState() != Explosion.STATE_DEAD)
                explosion.draw(canvas);
        }
    }
 
    public void update() {
        if(explosion!=null)
        	explosion.update();
    }

}
