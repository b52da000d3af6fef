/*
 * Runs one game session. NetworkManager is handed the message queue, and a background thread takes
 * each message and passes it to the handler registered for its exact class. A join acceptance
 * stores the start position, reports readiness and opens GameActivity; game-state messages repaint
 * the board; game over shows a dialog and closes the connection. Outgoing traffic comes from the
 * activities: startGame sends a join request, GPS fixes or tap moves send positions, and leaveGame
 * sends a leave notice. The volatile connected flag is written on the loop thread and read from UI
 * callbacks; it switches location handling from recording the start point to sending positions.
 */
package pl.solrerel.wpam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import pl.solrerel.wpam.network.GameOverMessage;
import pl.solrerel.wpam.network.GameStateMessage;
import pl.solrerel.wpam.network.JoinAcceptMessage;
import pl.solrerel.wpam.network.Message;
import pl.solrerel.wpam.network.NetworkManager;

public class GameController {

	private class JoinAcceptedHandler implements MessageHandler {
		@Override
		public void handle(Message msg) {
			JoinAcceptMessage joinAcceptMsg = (JoinAcceptMessage) msg;
			// Set first, so that location fixes arriving from now on are converted and sent
			// instead of being taken as the start location.
			connected = true;
			locationConverter.setStartPosition(joinAcceptMsg
					.getStartPosition());
			try {
				network.sendPlayerReady();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// startGameActivity launches from menuActivity, so MenuActivity must have called
			// setMenuActivity before a join can be accepted.
			startGameActivity(joinAcceptMsg.getLavaspots(),
					joinAcceptMsg.getBoardLen());
		}
	}

	private class GameStateHandler implements MessageHandler {
		@Override
		public void handle(Message msg) {
			Log.i(TAG, "in gs handler.");
			GameStateMessage gameStateMsg = (GameStateMessage) msg;
			// Runs on the loop thread, not the UI thread, which is why drawPlayers repaints
			// through postInvalidate.
			gameActivity.drawPlayers(gameStateMsg.getPlayerPositions());
			Log.i(TAG, gameStateMsg.getPlayerPositions().toString());
		}
	}

	private class GameOverHandler implements MessageHandler {
		@Override
		public void handle(Message msg) {
			Log.i(TAG, "game over handler.");
			GameOverMessage gameOverMessage = (GameOverMessage) msg;
			showEndMessage(gameOverMessage.isWinner());
			// The dialog has only been posted to the UI thread at this point. Clearing connected
			// here sends later GPS fixes back to updating the start location.
			network.finish();
			connected = false;
		}
	}

	private static final String TAG = "GameConttroller";
	private MenuActivity menuActivity;
	private GameActivity gameActivity;
	private volatile boolean connected;
	private Thread messageLoopThread;

	private Map<Class<? extends Message>, MessageHandler> handlersMap;
	private BlockingQueue<Message> messageQueue = new LinkedBlockingQueue<Message>();

	public LocationToPositionConverter locationConverter = new LocationToPositionConverter();

	private List<Position> lavaSpots;
	private int boardUnitsLen;
	private NetworkManager network;
	/**
	 * Grid units passed to Position.move on each tap in mockMove.
	 */
	private int MOCK_MOVE_STEP = 3;
	/**
	 * Tap-driven position: it is copied from the start position on first use and cleared by
	 * startGame, so each new game begins at its own start position.
	 */
	private Position lastPosition;

	public GameController() {
		initHandlerMap();
		initMessageLoop();
		initNetworking();
	}

	private void initNetworking() {
		connected = false;
		network = new NetworkManager(messageQueue);
	}

	private void initHandlerMap() {
		handlersMap = new HashMap<Class<? extends Message>, MessageHandler>();
		handlersMap.put(JoinAcceptMessage.class, new JoinAcceptedHandler());
		handlersMap.put(GameStateMessage.class, new GameStateHandler());
		handlersMap.put(GameOverMessage.class, new GameOverHandler());
	}

	private void initMessageLoop() {
		messageLoopThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Message msg = messageQueue.take();
						Log.i(TAG, "handling " + msg.getType() + ".");
						// Lookup uses the message's exact runtime class, so a subclass of a mapped
						// type finds no handler. Any exception from lookup or handling is caught
						// and logged, and the loop then waits for the next message.
						handlersMap.get(msg.getClass()).handle(msg);
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
				}
			}
		});
		messageLoopThread.start();
	}

	private void startGameActivity(List<Position> lavaSpots, int boardUnitsLen) {
		// set before starting, GameActivity reads these in onCreate
		this.lavaSpots = lavaSpots;
		this.boardUnitsLen = boardUnitsLen;
		Intent intent = new Intent(menuActivity, GameActivity.class);
		menuActivity.startActivity(intent);
	}

	public void setLocation(Location location) {
		if (!connected) {
			// Until a join is accepted, every fix overwrites the start location, so the last fix
			// before acceptance becomes the origin that later fixes are measured from.
			locationConverter.setStartLocation(location);
		} else {
			Position newPosition = locationConverter
					.getPositionForLocation(location);
			try {
				network.sendPlayerPosition(newPosition);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void setMockPosition(Position newPosition) {
		try {
			network.sendPlayerPosition(newPosition);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		leaveGame();
		// Called from MenuActivity.onDestroy; leaveGame runs first so the leave notice goes out
		// while still connected.
		messageLoopThread.interrupt();
	}

	public void startGame(String serverAddr) {
		lastPosition = null;
		// The request is sent right after binding; the reply is handled later by
		// JoinAcceptedHandler on the loop thread.
		network.bindToServer(serverAddr, 1337);
		try {
			network.sendGameRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setMenuActivity(MenuActivity menuActivity) {
		this.menuActivity = menuActivity;
	}

	public void setGameActivity(GameActivity gameActivity) {
		this.gameActivity = gameActivity;
	}

	public List<Position> getLavaSpots() {

		return lavaSpots;
	}

	public boolean isGameInProgress() {
		return connected;
	}

	public void backToGame() {
		Intent intent = new Intent(menuActivity, GameActivity.class);
		Activity currentActivity = getCurrentActivity();
		// Started from whichever activity getCurrentActivity picks, with menuActivity as the
		// Intent's context.
		currentActivity.startActivity(intent);
	}

	public void leaveGame() {

		try {
			// The leave notice goes only to a server that has accepted the join. The network is
			// finished and the flag cleared in every case, even when sending fails.
			if (connected) {
				network.sendLeaveGame();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		network.finish();
		connected = false;
	}

	public int getBoardUnitsLen() {
		return boardUnitsLen;
	}

	public void showEndMessage(final boolean win) {
		// Called from the loop thread, so building the dialog is posted to the UI thread through
		// gameActivity.
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(
						getCurrentActivity());
				String allertMsg;
				if (win) {
					allertMsg = "You won!";
				} else {
					allertMsg = "You lose!";
				}
				alertbox.setMessage(allertMsg);

				alertbox.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// When the menu reports itself active, its buttons are refreshed
								// from the current game state; otherwise the game screen is
								// finished.
								if (menuActivity.isActive())
									menuActivity.resetLayout();
								else
									gameActivity.finish();
							}
						});
				alertbox.show();
			}
		});
	}
	
	protected Activity getCurrentActivity() {
		// Picks the game screen while it reports isActive, and the menu otherwise; dialogs and
		// intents attach to the result.
		return gameActivity.isActive() ? gameActivity : menuActivity;
	}
	
	public void mockMove(Direction direction) {
		if (lastPosition == null) {
			// A copy, so that moving it leaves the converter's start position in place.
			Position start = locationConverter.getStartPosition();
			lastPosition = new Position(start.getX(), start.getY());
		}
		Log.i(TAG,
				"Last position: " + lastPosition.getX() + ", "
						+ lastPosition.getY());
		// The same object is moved and sent on every tap, so moves build up from the start
		// position instead of restarting from it.
		lastPosition.move(direction, MOCK_MOVE_STEP);
		setMockPosition(lastPosition);
		Log.i(TAG,
				"Next position: " + lastPosition.getX() + ", "
						+ lastPosition.getY());
	}
}
