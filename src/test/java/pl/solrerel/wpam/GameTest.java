package pl.solrerel.wpam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.solrerel.wpam.stubs.GameServer;

/**
 * The game jobs, driven from the menu as a person would, against the stand-in game server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
	/**
	 * Lava spots sent in JOIN_ACCEPT. The first lies 6 units above the start (50, 50), so one
	 * upward step of three lands at (50, 47), inside its 5-unit square 44..48.
	 */
	private static final List<Position> LAVA = Arrays.asList(new Position(50, 44), new Position(10, 90));
	/**
	 * The colours the board is expected to use for this client's own player and for other players.
	 */
	private static final int BROWN_MONKEY = 0xff795548;
	private static final int PURPLE_DEVIL = 0xff7b1fa2;

	private GameServer server;
	private ActivityController<MenuActivity> menu;
	private ActivityController<GameActivity> game;
	/**
	 * Read from CustomApplication so tests can check game state without going through the views.
	 */
	private GameController controller;

	@Before
	public void startServer() throws Exception {
		// A new server for each test on the fixed port, with a board of 100 units and start (50,
		// 50). stopServer closes its socket so the next test can bind the port again.
		server = new GameServer(100, LAVA, new Position(50, 50));
		// setup runs create, start and resume, so the menu is in front before each test.
		menu = Robolectric.buildActivity(MenuActivity.class).setup();
		controller = ((CustomApplication) menu.get().getApplication()).getGameController();
	}

	@After
	public void stopServer() {
		// Closing the socket makes the server thread's receive fail, which ends its loop.
		server.close();
	}

	/**
	 * Types the address and presses the join button, as a person would. An empty string exercises
	 * the default address.
	 */
	private void join(String address) throws Exception {
		((EditText) menu.get().findViewById(R.id.serverAddr)).setText(address);
		menu.get().findViewById(R.id.sendButton).performClick();
		openGameScreen();
	}

	/** The game screen is started from the message loop thread; it opens in front of the menu. */
	private void openGameScreen() throws Exception {
		// A one-element array, because the lambda can only capture effectively final locals.
		Intent[] started = new Intent[1];
		// Polls, because the Intent is started asynchronously rather than during the click.
		await(() -> (started[0] = shadowOf(menu.get()).getNextStartedActivity()) != null);
		assertEquals(GameActivity.class.getName(), started[0].getComponent().getClassName());
		// The menu goes to the background before the game screen is created, the order of a real
		// switch, so only one screen is active at a time.
		menu.pause().stop();
		// Building from the started Intent keeps whatever extras the menu put into it.
		game = Robolectric.buildActivity(GameActivity.class, started[0]).setup();
	}

	private void backToMenu() {
		// The game screen goes to the background and the same menu instance returns to the front
		// through onRestart.
		game.pause().stop();
		menu.restart().start().resume();
	}

	/**
	 * Fails with "timed out" after 5000 ms. Each pass runs tasks posted to the main looper, where
	 * UI updates from network threads land, then sleeps 10 ms so the socket threads can progress.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private boolean received(String type) {
		// A synchronized list locks only single calls. Streaming over it iterates, so the test
		// holds the list's own lock while the server thread may be appending.
		synchronized (server.received()) {
			return server.received().stream().anyMatch(m -> m.get("type").getAsString().equals(type));
		}
	}

	private JsonObject lastReceived() {
		List<JsonObject> received = server.received();
		return received.get(received.size() - 1);
	}

	private Position lastPosition() {
		return new Gson().fromJson(lastReceived().get("position"), Position.class);
	}

	private void awaitPosition(Position expected) throws InterruptedException {
		// The type check comes first, so lastPosition is read only from a message that carries a
		// position.
		await(() -> lastReceived().get("type").getAsString().equals("PLAYER_POSITION") && lastPosition().equals(expected));
	}

	private View board() {
		// The game screen's content view is expected to hold the board as its first child.
		return ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The colour of the board view's pixel at the given board units. */
	private int boardPixel(float unitX, float unitY) {
		View board = board();
		Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
		board.draw(new Canvas(bitmap));
		// The board is a square of side min(width, height), centred in the view, and one unit is
		// side/100 pixels. For example, in a 480 by 800 view the side is 480, x has no offset and
		// y is shifted by 160, so unit (52.5, 46.5) is pixel (252, 383).
		int side = Math.min(board.getWidth(), board.getHeight());
		return bitmap.getPixel((int) (side * unitX / 100) + (board.getWidth() - side) / 2,
				(int) (side * unitY / 100) + (board.getHeight() - side) / 2);
	}

	/** A touch on the board, at the given parts of its width and height, in window coordinates. */
	private void tap(float xPart, float yPart) {
		View board = board();
		int[] origin = new int[2];
		// Touch coordinates are window-based, so the view's offset in the window is added to the
		// fractions of its size.
		board.getLocationInWindow(origin);
		// Only a DOWN event is sent, and the tests expect that alone to move the player.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, origin[0] + board.getWidth() * xPart,
				origin[1] + board.getHeight() * yPart, 0);
		game.get().dispatchTouchEvent(down);
	}

	private String buttonText(int id) {
		return ((Button) menu.get().findViewById(id)).getText().toString();
	}

	@Test
	public void joinWithTypedAddressSendsReadyAndOpensTheBoardOfJoinAccept() throws Exception {
		join("localhost");
		// JOIN_REQUEST must come first, and PLAYER_READY follows the accept. The board size and
		// lava list asserted below come from the server's JOIN_ACCEPT.
		await(() -> received("PLAYER_READY"));
		assertEquals("JOIN_REQUEST", server.received().get(0).get("type").getAsString());
		assertEquals(LAVA, controller.getLavaSpots());
		assertEquals(100, controller.getBoardUnitsLen());
		assertTrue(controller.isGameInProgress());
	}

	@Test
	public void joinWithEmptyFieldJoinsTheDefaultAndShowsIt() throws Exception {
		join("");
		assertEquals("127.0.0.1", ((EditText) menu.get().findViewById(R.id.serverAddr)).getText().toString());
		assertTrue(received("JOIN_REQUEST"));
	}

	@Test
	public void gameScreenDrawsTheCentredBoardWithLava() throws Exception {
		join("127.0.0.1");
		View board = board();
		assertTrue(board instanceof BoardView);
		// The board is taller than wide, so the square's margins are above and below it.
		assertTrue(board.getHeight() > board.getWidth());
		assertEquals(0xff8bc34a, boardPixel(1, 1));
		// (52.5, 46.5) and (12.5, 92.5) sit 2.5 units into the 5-unit squares at (50, 44) and (10,
		// 90).
		assertEquals(0xffd32f2f, boardPixel(52.5f, 46.5f));
		assertEquals(0xffd32f2f, boardPixel(12.5f, 92.5f));
		assertEquals(0xff000000, boardPixel(1, -1)); // above the board
		assertEquals(0xff000000, boardPixel(1, 101)); // below it
	}

	@Test
	public void gameStateDrawsEveryPlayerAfterAnUnknownMessageIsDropped() throws Exception {
		join("127.0.0.1");
		// The server relays whatever it broadcasts, so the client receives a type it is not
		// expected to get from the server, a bare JSON string and JSON null. The drawing check
		// below shows it still handles GAME_STATE afterwards.
		Map<String, Object> unknown = new HashMap<>();
		unknown.put("type", "JOIN_REQUEST");
		server.broadcast(unknown);
		server.broadcast("not a message");
		server.broadcast(null); // the JSON null
		// Id 1 is this client, the only player to join, so (20, 20) should show its own colour,
		// and ids 2 and 3 the other players' colour.
		Map<Integer, Position> positions = new HashMap<>();
		positions.put(1, new Position(20, 20));
		positions.put(2, new Position(70, 20));
		positions.put(3, new Position(20, 70));
		Map<String, Object> state = new HashMap<>();
		state.put("type", "GAME_STATE");
		state.put("player_positions", positions);
		server.broadcast(state);
		// Only the first pixel is awaited, because all three players come from the same
		// GAME_STATE.
		await(() -> boardPixel(22.5f, 22.5f) == BROWN_MONKEY);
		assertEquals(PURPLE_DEVIL, boardPixel(72.5f, 22.5f));
		assertEquals(PURPLE_DEVIL, boardPixel(22.5f, 72.5f));
	}

	@Test
	public void tapMovesThreeUnitsTowardsTheTappedSide() throws Exception {
		join("127.0.0.1");
		// Each tap moves three units towards that side: bottom to (50, 53), right to (53, 53),
		// left back to (50, 53), top back to (50, 50). Each wait lets one move land before the
		// next tap.
		tap(0.5f, 0.9f);
		awaitPosition(new Position(50, 53));
		tap(0.9f, 0.5f);
		awaitPosition(new Position(53, 53));
		tap(0.1f, 0.5f);
		awaitPosition(new Position(50, 53));
		tap(0.5f, 0.1f);
		awaitPosition(new Position(50, 50));
	}

	@Test
	public void gpsFixBeforeJoiningIsTheStartAndLaterFixesAreSentFromTheStartPosition() throws Exception {
		LocationManager lm = (LocationManager) menu.get().getSystemService(Context.LOCATION_SERVICE);
		// This first fix arrives while only the menu exists, so it becomes the start location.
		// Idling delivers it.
		shadowOf(lm).simulateLocation(fix(52.2, 21.0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		join("127.0.0.1");
		tap(0.5f, 0.9f); // a tap does not move the start position
		awaitPosition(new Position(50, 53));
		shadowOf(lm).simulateLocation(fix(52.2001, 21.0, 1000)); // 11.1 m north, up the board
		// The expected value is the start (50, 50) moved 11 units up, not the tapped (50, 53). The
		// numbers imply one unit per metre with the fraction dropped, since 13.6 m east gives 63.
		awaitPosition(new Position(50, 39));
		shadowOf(lm).simulateLocation(fix(52.2001, 21.0002, 2000)); // and 13.6 m east
		awaitPosition(new Position(63, 39));
	}

	private static Location fix(double latitude, double longitude, long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(time);
		// Elapsed realtime is advanced by the same amount, so later fixes also look newer by the
		// monotonic clock.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + time * 1000000);
		return location;
	}

	@Test
	public void menuDuringTheGameGoesBackToIt() throws Exception {
		join("127.0.0.1");
		backToMenu();
		// While a game is in progress the menu shows "Back to game", reveals Leave and locks the
		// address. Pressing the button then reopens GameActivity without a new join.
		assertEquals("Back to game", buttonText(R.id.sendButton));
		assertEquals(View.VISIBLE, menu.get().findViewById(R.id.leaveButton).getVisibility());
		assertFalse(menu.get().findViewById(R.id.serverAddr).isEnabled());
		menu.get().findViewById(R.id.sendButton).performClick();
		assertEquals(GameActivity.class.getName(),
				shadowOf(menu.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leaveSendsLeaveGameAndRestoresTheMenu() throws Exception {
		join("127.0.0.1");
		backToMenu();
		menu.get().findViewById(R.id.leaveButton).performClick();
		await(() -> received("LEAVE_GAME"));
		// LEAVE_GAME makes the server drop this client, so the count falls to 0 and the menu
		// returns to its starting state.
		assertEquals(0, server.playerCount());
		assertFalse(controller.isGameInProgress());
		assertEquals("Join game", buttonText(R.id.sendButton));
		assertEquals(View.INVISIBLE, menu.get().findViewById(R.id.leaveButton).getVisibility());
		assertTrue(menu.get().findViewById(R.id.serverAddr).isEnabled());
	}

	/** Awaits the end dialog and the game's end, then clicks OK. */
	private void clickOkOnTheEndDialog(String message) throws InterruptedException {
		// The dialog is awaited first and the game's end second, because the dialog's appearance
		// alone does not show that the controller has changed state. The final idle runs what the
		// click posted.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		await(() -> !controller.isGameInProgress());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void steppingOnLavaLosesAndOkClosesTheGameScreen() throws Exception {
		join("127.0.0.1");
		tap(0.5f, 0.1f); // to (50, 47), on the lava spot at (50, 44)
		clickOkOnTheEndDialog("You lose!");
		// On a loss with the game screen in front, OK is expected to finish GameActivity.
		assertTrue(game.get().isFinishing());
	}

	@Test
	public void anotherPlayerOnLavaWinsAndOkRefreshesTheMenu() throws Exception {
		join("127.0.0.1");
		backToMenu();
		try (DatagramSocket other = new DatagramSocket()) {
			send(other, "{\"type\":\"JOIN_REQUEST\"}");
			// A second client on its own socket joins as player 2. Waiting for the count ensures
			// the server has mapped its address to an id before its position arrives.
			await(() -> server.playerCount() == 2);
			// (12, 93) lies in the lava square 10..14 by 90..94, so the server sends this client
			// GAME_OVER with win true.
			send(other, "{\"type\":\"PLAYER_POSITION\",\"position\":{\"x\":12,\"y\":93}}");
			clickOkOnTheEndDialog("You won!");
		}
		// The menu was in front, so OK refreshes it to "Join game" and leaves the stopped game
		// screen unfinished.
		assertEquals("Join game", buttonText(R.id.sendButton));
		assertFalse(game.get().isFinishing());
	}

	private static void send(DatagramSocket socket, String json) throws Exception {
		byte[] buf = json.getBytes();
		socket.send(new DatagramPacket(buf, buf.length, InetAddress.getByName("127.0.0.1"), GameServer.PORT));
	}

	@Test
	public void destroyingTheMenuLeavesAJoinedGame() throws Exception {
		join("127.0.0.1");
		// Destroying the menu while joined should leave the game, both on the server and in the
		// controller.
		menu.destroy();
		await(() -> received("LEAVE_GAME"));
		assertEquals(0, server.playerCount());
		assertFalse(controller.isGameInProgress());
	}
}
