/*
 * Holds the single GameController for the app process; it is created at startup and fetched by
 * both activities, so they share one session.
 */
package pl.solrerel.wpam;

import android.app.Application;

public class CustomApplication extends Application{
	
	
	private GameController gameController;
	
	@Override
	public void onCreate() {
		super.onCreate();
		gameController = new GameController();
	}
	
	public GameController getGameController() {
		return gameController;
	}

}
