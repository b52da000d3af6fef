package pl.solrerel.wpam.network;

import java.util.Map;

import pl.solrerel.wpam.Position;

/**
 * Message from the server sent when it updates
 * the game state.
 */
public class GameStateMessage extends Message {
    public static String TYPE = "GAME_STATE";
    
    /**
     * Filled by Gson from the "player_positions" object, whose string keys are parsed into
     * Integer, e.g. "2" becomes 2.
     */
    private Map<Integer, Position> player_positions;
        

    public GameStateMessage() {
        super(TYPE);
    }
    
	public Map<Integer, Position> getPlayerPositions() {
		return player_positions;
	}
}
