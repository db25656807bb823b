package de.talmelin.apps.activities;

import android.app.Activity;
import android.os.Bundle;

import de.talmelin.apps.R;

/**
 * Overview screen that MainActivity opens once the configuration says "active". Its layout holds
 * relLikeBubbles and relStreet, the containers of SodaView, AstronautView and Pfosten.
 */
public class OverviewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overview);
	}
}
