package pl.solrerel.wpam;

import android.app.Activity;

/**
 * Base of both screens. It tells whether the screen is in front, between onResume and onPause.
 */
public class CustomActivity extends Activity {
	// read from the message loop thread too
	private volatile boolean active;

	@Override
	protected void onResume() {
		super.onResume();
		active = true;
	}

	@Override
	protected void onPause() {
		active = false;
		super.onPause();
	}

	public boolean isActive() {
		return active;
	}
}
