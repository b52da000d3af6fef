/*
 * Checks the launcher screen's first state and the life of its location listener. setupActivity
 * runs create, start and resume. A GPS fix simulated through Robolectric's LocationManager shadow
 * must reach the controller as the start location, and destroying the screen must unregister the
 * one listener it added.
 */
package pl.solrerel.wpam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start: MenuActivity, the launcher activity, under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	@Test
	public void startShowsJoinAndTakesFixesAsStartLocation() {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		Button join = menu.findViewById(R.id.sendButton);
		// The text is compared with both the resource and the literal, so the layout text and the
		// resource entry are each pinned.
		assertEquals(menu.getString(R.string.join_game_button), join.getText().toString());
		assertEquals("Join game", join.getText().toString());
		// Before joining, Leave is hidden but keeps its space (INVISIBLE, not GONE), and the
		// address field can be edited.
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.leaveButton).getVisibility());
		assertTrue(menu.findViewById(R.id.serverAddr).isEnabled());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.2);
		fix.setLongitude(21.0);
		LocationManager lm = (LocationManager) menu.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
		// Idling runs anything the fix posted to the main looper before the check.
		shadowOf(menu.getMainLooper()).idle();
		GameController controller = ((CustomApplication) menu.getApplication()).getGameController();
		// locationConverter is read as a field, so the test must sit in the controller's package.
		assertEquals(52.2, controller.locationConverter.getStartLocation().getLatitude(), 1e-9);
	}

	@Test
	public void destroyWithoutJoiningRemovesUpdatesAndDoesNotThrow() {
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
		LocationManager lm = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
		// Setup registers exactly one location listener. The full pause, stop and destroy sequence
		// must remove it even when no game was joined.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}
}
