package de.talmelin.apps.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.talmelin.apps.R;
import de.talmelin.apps.TaxiApplication;
import de.talmelin.apps.dialogs.RatingDialogActivity;
import de.talmelin.apps.dialogs.TimeDialog;

/**
 * Overview screen that MainActivity opens once the configuration says "active". Its layout holds
 * relLikeBubbles and relStreet, the containers of SodaView, AstronautView and Pfosten, and the
 * buttons that open registration, profile, pickup time and the rating of the last ride.
 */
public class OverviewActivity extends Activity implements View.OnClickListener {

	private Button ratingButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overview);
		findViewById(R.id.menubutton1).setOnClickListener(this);
		findViewById(R.id.menubutton2).setOnClickListener(this);
		findViewById(R.id.menubutton3).setOnClickListener(this);
		ratingButton = (Button) findViewById(R.id.menubutton4);
		ratingButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ratingButton.setEnabled(!((TaxiApplication) getApplication()).ratedTaxis.isEmpty());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menubutton1) {
			startActivity(new Intent(this, RegistrationActivity.class));
		} else if (v.getId() == R.id.menubutton2) {
			startActivity(new Intent(this, ProfileActivity.class));
		} else if (v.getId() == R.id.menubutton3) {
			startActivity(new Intent(this, TimeDialog.class));
		} else if (v.getId() == R.id.menubutton4) {
			int lastRide = ((TaxiApplication) getApplication()).ratedTaxis.size() - 1;
			startActivity(new Intent(this, RatingDialogActivity.class).putExtra("position", lastRide));
		}
	}
}
