package pl.solrerel.wpam.network;

/**
 * Game over message from the server.
 */
public class GameOverMessage extends Message {
    public static String TYPE = "GAME_OVER";
    
    /**
     * Set only by Gson from the "win" key; false when the key is absent.
     */
    private boolean win;

    public GameOverMessage() {
        super(TYPE);
    }
    
    public boolean isWinner() {
    	return win;
    }
}
