/*
 * Shows the BoardView for the running game and turns taps into moves. Where a tap falls relative
 * to the view's two diagonals picks a Direction, which goes to the shared GameController's
 * mockMove. The controller pushes new player positions back through drawPlayers from its own
 * message thread.
 */
package pl.solrerel.wpam;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import java.util.Map;

public class GameActivity extends CustomActivity {
	private static String TAG = "GAME_ACTIVITY";
	private GameController gameController;

	private BoardView boardView;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		gameController = ((CustomApplication) getApplication()).getGameController();
		// Registering with the controller lets its message handlers call drawPlayers and show the
		// end dialog on this activity.
		gameController.setGameActivity(this);
		super.onCreate(savedInstanceState);
		boardView = new BoardView(this, gameController.getLavaSpots(), gameController.getBoardUnitsLen());
		setContentView(boardView);	
	}
	
	public void drawPlayers(Map<Integer, Position> playerPositions) {
		boardView.setPlayersPositions(playerPositions);
		// drawPlayers is called from the controller's message thread, so postInvalidate is used,
		// since plain invalidate must run on the UI thread.
		boardView.postInvalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// direction from the triangle between the view's diagonals
			float x = event.getX();
			float y = event.getY();
			float width = boardView.getWidth();
			float height = boardView.getHeight();
			// i is non-negative above the bottom-left to top-right diagonal, and j is non-negative
			// above the top-left to bottom-right one. On a 400x800 view, a tap at (200,100) gives
			// i = 300 and j = 300, which means UP.
			float i = -y - height/width * x + height;
			float j = -y + height/width * x;
			Direction dir;
			if(i >= 0 && j >=0){
				dir = Direction.UP;
			}else if(i >= 0 && j < 0){
				dir = Direction.LEFT;
			}else if(i < 0 && j >= 0){
				dir = Direction.RIGHT;
			}else{
				dir = Direction.DOWN;
			}
			Log.i(TAG, "Dierction: "
					+ dir.toString());
			gameController.mockMove(dir);
		}
		return super.onTouchEvent(event);
	}

}
