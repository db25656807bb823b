/*
 * Shows a rating screen for one entry of the application's rated-taxi list, chosen by the
 * "position" extra. Five image views act as a 1 to 5 score selector whose state lives in score,
 * and an edit field holds a comment; both are preloaded from the entry's "score" and "comment"
 * values. Cancel returns score 0 at once. Send writes score and comment back into the shared entry
 * map, stores the list and shows a wait message. Then two delayed handler posts reload the list
 * and submit the rating with the entry's token. An ACTION_FINISHSELF broadcast closes the screen
 * while it exists.
 */
package de.talmelin.apps.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import de.talmelin.apps.R;
import de.talmelin.apps.TaxiApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class RatingDialogActivity extends Activity implements OnClickListener {

	public static final String ACTION_FINISHSPLASH =
		"com.talex.mytaxidriver.intent.action.FINISHSPLASH";

	public static final String ACTION_FINISHSELF =
		"com.talex.mytaxidriver.intent.action.FINISHSELF";
	
	/**
	 * The five selector images: image n is lit when the score is at least n and grey otherwise.
	 */
	ImageView flying1;
	ImageView flying2;
	ImageView flying3;
	ImageView flying4;
	ImageView flying5;
	
	/**
	 * Current score from 1 to 5, also the fallback onCreate uses when no valid saved score exists;
	 * read by leaveWithResult, the send path and issueRating.
	 */
	int score=3;
	/**
	 * Holds an empty string rather than null when the entry has no token, so doIssueRating always
	 * receives a string.
	 */
	String token="";
	
	
	private static final String TAG = "Taxi-eng";
	private static final String ACTIVITYCYCLE = "activity";
	
	@Override 
	public void onResume() {  
	    super.onResume();  
	    TaxiApplication.handleTopActivityResumed(this);
   }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
       if (keyCode == KeyEvent.KEYCODE_BACK) {
    	   // Back clears the home-press flag, marking this exit as deliberate rather than a switch
    	   // away from the app.
    	   TaxiApplication.getInstance(this).setExitBecauseHomeWasPressedFlag(false, "RatingDialog onKeyDown backKey");
       }
       return super.onKeyDown(keyCode, event);
    }

	@Override 
	public void onPause() {
		TaxiApplication myApp = TaxiApplication.getInstance(this);
			
		super.onPause();  
	    TaxiApplication.handleTopActivityPaused(this);
	    // The flag becomes true only when the screen is paused without finishing, such as when the
	    // user leaves the app; a finishing screen sets it false.
	    myApp.setExitBecauseHomeWasPressedFlag(!isFinishing(), "RatingDialog onPause");
    }
	
	public ArrayList<HashMap<String,String>> fahrten;
	public HashMap<String,String> fahrt;
	
    public void finishSelf()
    {
    	finish();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.ratingdialog);

		Bundle extras = getIntent().getExtras(); 
		// The starting intent must carry extras with "position", the index of the entry in
		// ratedTaxis.
		int position = extras.getInt("position");
		
		
	    // This is the application's own list object, so the put calls on fahrt in onClick change
	    // the application's data directly.
	    fahrten = ((TaxiApplication) getApplication()).ratedTaxis;
	    fahrt = fahrten.get(position);	    
		
		token = fahrt.get("token");
		// Falls back to an empty token, matching the field's initial value.
		if (token==null) token="";
		
	    Button sendbutton = (Button) findViewById(R.id.btnSendRating);
	    sendbutton.setOnClickListener(this);
	    Button cancelbutton = (Button) findViewById(R.id.btnCancelRatingDiag);
	    cancelbutton.setOnClickListener(this);
	    
	    
	    IntentFilter intentFilter = new IntentFilter(ACTION_FINISHSELF);
		
		// Registered on the application context and unregistered on the same context in onDestroy;
		// the two calls must stay paired, or the unregister throws.
		getApplicationContext().registerReceiver(mFinishReceiver, intentFilter);

	    final EditText etComment = (EditText) findViewById(R.id.etComment);
	    
	    // The cursor stays hidden until the field is tapped, and is hidden again when Enter closes
	    // the keyboard.
	    etComment.setCursorVisible(false);
	    etComment.setOnKeyListener(
	    		new OnKeyListener() {
					
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean result=false;
					    // If the event is a key-down event on the "enter" button
					    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
					        (keyCode == KeyEvent.KEYCODE_ENTER)) {
					      // hide keyboard
						  InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						  imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
						  etComment.setCursorVisible(false);
					      
					      // Returning true consumes the Enter key-down, so the field does not
					      // handle it itself.
					      result = true;
					    }
					    return result;
					}

				}
	    		);
		
		
		etComment.setOnClickListener(new OnClickListener() {
   		  public void onClick(View v) {
   					etComment.setCursorVisible(true);
   		  }
   		});
		
		// A comment saved earlier for this entry is shown again for editing.
		String comment = fahrt.get("comment"); 
		if (comment!=null) {
			etComment.setText(comment);
		}
	    
		flying1 = (ImageView) findViewById(R.id.flying1);
	    flying2 = (ImageView) findViewById(R.id.flying2);
	    flying3 = (ImageView) findViewById(R.id.flying3);
	    flying4 = (ImageView) findViewById(R.id.flying4);
	    flying5 = (ImageView) findViewById(R.id.flying5);
	    
	    flying1.setOnClickListener(
	    		new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						flying1Pressed();
					}
				}
	    		);
	    
	    flying2.setOnClickListener(
	    		new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						flying2Pressed();
					}
				}
	    		);
	    
	    flying3.setOnClickListener(
	    		new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						flying3Pressed();
					}
				}
	    		);
	    
	    flying4.setOnClickListener(
	    		new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						flying4Pressed();
					}
				}
	    		);
	    
	    flying5.setOnClickListener(
	    		new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						flying5Pressed();
					}
				}
	    		);
	    
	    String rating = fahrt.get("score"); 
		if (rating!=null) {
			// Restores the saved score. A missing value, or one outside 1..5, selects 3. For
			// example, "5" lights all five images and "7" lights three.
			int s = Integer.parseInt(rating);
			if (s==1)
				flying1Pressed();
			else if (s==2)
				flying2Pressed();
			else if (s==3)
				flying3Pressed();
			else if (s==4)
				flying4Pressed();
			else if (s==5)
				flying5Pressed();
			else flying3Pressed();
		} else flying3Pressed();
		
	}

	
	   @Override
	   protected void onStart() {
	            super.onStart();

	            // Get an Analytics tracker to report app starts & uncaught exceptions etc.
	            EasyTracker.getInstance().activityStart(this);
	        }

	   @Override
	        public void onStop() {
	            super.onStop();

	            // Stop the analytics tracking
	            EasyTracker.getInstance().activityStop(this);
	        }
	   
	/**
	 * Each flyingNPressed method sets all five images and the score together, so no lit state from
	 * an earlier choice is left behind.
	 */
	public void flying1Pressed() {
		flying1.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying2.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		flying3.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		flying4.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		flying5.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		score = 1;

	}
	
	public void flying2Pressed() {
		flying1.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying2.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying3.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		flying4.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		flying5.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		score = 2;
	}
	
	public void flying3Pressed() {
		flying1.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying2.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying3.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying4.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		flying5.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		score = 3;
	}
	
	public void flying4Pressed() {
		flying1.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying2.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying3.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying4.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying5.setImageDrawable(getResources().getDrawable(R.drawable.flyinggrey));
		score = 4;
	}
	
	public void flying5Pressed() {
		flying1.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying2.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying3.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying4.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		flying5.setImageDrawable(getResources().getDrawable(R.drawable.flying));
		score = 5;
	}
	
	/**
	 * Returns the current score under "score" with RESULT_OK and closes, the same shape as the
	 * cancel path but with the chosen score.
	 */
	public void leaveWithResult() {
		 Log.d(TAG, "leaveWithResult");
		 Intent i = new Intent();
		 i.putExtra("score", score);
		 setResult(Activity.RESULT_OK, i);
	     finish(); 
	}

	public AlertDialog waitDialog;
	public String comment=null;
	
	@Override
	public void onClick(View v) {
		
		// Cancel still reports RESULT_OK; the caller tells it apart by score 0, a value the
		// selector can never produce.
		if (v.getId()==R.id.btnCancelRatingDiag) {
			Intent i = new Intent();
			 i.putExtra("score", 0);
			 setResult(Activity.RESULT_OK, i);
		     finish();
		}
		else if (v.getId()==R.id.btnSendRating) {
			Log.d(TAG, "Send Rating pressed");
			TaxiApplication myApplication = TaxiApplication.getInstance(this);
			
			EditText etComment;
			etComment = (EditText) findViewById(R.id.etComment);
			comment = etComment.getText().toString();
			// The score is stored as a string, matching the parse in onCreate, so reopening this
			// entry shows the same number of lit images.
			fahrt.put("score", ""+score);
			// Kept in the field, because issueRating reads it seconds later after the delayed
			// posts.
			fahrt.put("comment", comment);
			
			// Persists the list with the edited entry before loadTaxisAgain reads it back.
			myApplication.doStoreSavedTaxis();			
			
			ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.ohneHeader);
    		Builder builder = new AlertDialog.Builder(ctw);
            // Not cancelable, so the wait message stays until issueRating dismisses it.
            builder.setCancelable(false);
                        
            TextView myMsg = new TextView(this);
            myMsg.setText("  "+getResources().getString(R.string.MSG_PLEASEWAIT)+"  ");
            myMsg.setTextSize(18.0f);
            myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
            builder.setView(myMsg);
            
            waitDialog = builder.create();
            waitDialog.show();
            
			// Two seconds later the list is reloaded, and one second after that the rating is
			// issued; the wait dialog covers roughly three seconds in total.
			handler.postDelayed(new Runnable()  { 
		    	   @Override
		           public void run() {
		    		   loadTaxisAgain();
		    	   } 
		    	}, 2000); 
			
			
			
		}
		
	    
	 }
			
	/**
	 * Created along with the activity on the main thread, so its delayed runnables run on the main
	 * looper.
	 */
	public Handler handler = new Handler();

	/**
	 * Reloads all saved taxis, then schedules the rating request one second later.
	 */
	public void loadTaxisAgain() {
		TaxiApplication myApplication = TaxiApplication.getInstance(this);
		// reload all taxis
		myApplication.loadSavedTaxis();
		handler.postDelayed(new Runnable()  { 
	    	   @Override
	           public void run() {
	    		   startRatingRequestOnUiThread();
	    	   } 
	    	}, 1000); 
	}
	
	public void startRatingRequestOnUiThread() {
		// Called from the main-thread handler, so runOnUiThread runs issueRating at once on that
		// same thread.
		runOnUiThread(new Runnable()  { 
	    	   @Override
	           public void run() {
	    		   issueRating();
	    	   } 
	    	}); 
	}
	
	public void issueRating() {
		TaxiApplication myApplication = TaxiApplication.getInstance(this);
		// Sends the token, the comment captured at send time and the current score.
		myApplication.doIssueRating(RatingDialogActivity.this, token, comment, score);
		try {
			// Any exception from dismissing the dialog is swallowed, so it never escapes this
			// method.
			if (waitDialog!=null)
				waitDialog.dismiss();
		} catch (Exception e) {};
	}
	
	@Override
	protected void onDestroy() {
		getApplicationContext().unregisterReceiver(mFinishReceiver);
		super.onDestroy();
		
	}
	
	/**
	 * Any ACTION_FINISHSELF broadcast closes this screen through finishSelf.
	 */
	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			finishSelf();
	}
};
	
}
