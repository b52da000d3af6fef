package pl.solrerel.wpam.network;

import pl.solrerel.wpam.Position;

/**
 * Class responsible for handling transfer of
 * message of changing the player position.
 */
public class PlayerPosition extends Message {
    public static String TYPE = "PLAYER_POSITION";
    
    /**
     * The field describing player's position.
     */
    private Position position;


    /**
     * Gson writes the new position under the "position" key; this type is not registered for
     * incoming messages.
     */
    public PlayerPosition(Position position) {
        super(TYPE);
        this.position = position;
    }
    
    
    public Position getPosition() {
    	return position;
    }
}
