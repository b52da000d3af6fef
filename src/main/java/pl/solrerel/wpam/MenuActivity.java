/*
 * Start screen: it registers itself with the shared GameController and forwards every GPS fix to
 * it. It offers a join button, which doubles as a back-to-game button, and a leave button. Which
 * layout shows follows isGameInProgress, and it is reapplied on each resume and from the
 * end-of-game dialog. Destroying the activity stops GPS updates and the controller.
 */
package pl.solrerel.wpam;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class MenuActivity extends CustomActivity implements LocationListener,
		View.OnClickListener {

	private static final String TAG = "MenuActivity";
	private GameController gameController;
	private LocationManager lm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Get buttons
		initializeSendButtonListener();
		initializeLeaveButtonListener();
		gameController = ((CustomApplication) getApplication())
				.getGameController();
		// Registration has to happen before any join, because the controller opens GameActivity
		// from this activity.
		gameController.setMenuActivity(this);

		// Get the location manager
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Asks for GPS fixes with a 200 ms minimum interval and a 1 m minimum distance. Each fix
		// goes to setLocation, which uses it as the start location or as a new position depending
		// on the connection state.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 200, 1, this);
	}

	private void initializeLeaveButtonListener() {
		Button leaveButton = (Button) findViewById(R.id.leaveButton);
		leaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gameController.leaveGame();
				// The buttons are reset at once, since leaveGame has just cleared the connected
				// flag.
				setLayoutBeforeGame();
			}
		});
	}

	private void initializeSendButtonListener() {
		Button sendButton = (Button) findViewById(R.id.sendButton);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While connected, the button reopens the game screen instead of starting a new
				// session.
				if (gameController.isGameInProgress()) {
					gameController.backToGame();
				} else {
					EditText serverAddrInput = (EditText) findViewById(R.id.serverAddr);
					String serverAddr = serverAddrInput.getText().toString();
					// An empty field falls back to a default address, which is also written back
					// into the field. The pl.solrerel.wpam.defaultServer property can point it
					// elsewhere.
					if (serverAddr.equals("")) {
						serverAddr = System.getProperty("pl.solrerel.wpam.defaultServer", "192.168.0.110");
						serverAddrInput.setText(serverAddr);
					}
					gameController.startGame(serverAddr);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDestroy() {
		// Unregisters this listener so no further fixes reach setLocation.
		lm.removeUpdates(this);
		gameController.stop();
		Log.i(TAG, "Finished message loop");
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		gameController.setLocation(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-evaluated on every resume, so coming back from the game screen shows the layout for
		// the current connection state.
		resetLayout();

	}

	/**
	 * Public because GameController calls it from the end-of-game dialog when this screen reports
	 * itself active.
	 */
	public void resetLayout() {
		if (gameController.isGameInProgress()) {
			setLayoutDuringGame();
		} else {
			setLayoutBeforeGame();
		}
	}

	private void setLayoutDuringGame() {
		Button joinBackButton = (Button) findViewById(R.id.sendButton);
		Button leaveButton = (Button) findViewById(R.id.leaveButton);
		EditText serverAddrInput = (EditText) findViewById(R.id.serverAddr);
		joinBackButton.setText(getString(R.string.back_to_game_button));
		leaveButton.setVisibility(View.VISIBLE);
		// The address field is locked while a session runs and is re-enabled by
		// setLayoutBeforeGame.
		serverAddrInput.setEnabled(false);
	}

	private void setLayoutBeforeGame() {
		Button joinBackButton = (Button) findViewById(R.id.sendButton);
		Button leaveButton = (Button) findViewById(R.id.leaveButton);
		EditText serverAddrInput = (EditText) findViewById(R.id.serverAddr);
		joinBackButton.setText(getString(R.string.join_game_button));
		leaveButton.setVisibility(View.INVISIBLE);
		serverAddrInput.setEnabled(true);
	}
}
