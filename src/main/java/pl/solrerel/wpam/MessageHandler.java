/*
 * Callback that the GameController loop calls for each queued message whose exact class it is
 * registered for.
 */
package pl.solrerel.wpam;

import pl.solrerel.wpam.network.Message;

public interface MessageHandler {
	public void handle(Message msg);
}
