package pl.solrerel.wpam.network;

/**
 * Player ready message sent to the server.
 */
public class PlayerReadyMessage extends Message {
    /**
     * Outbound only: not registered in NetworkManager, so a received PLAYER_READY is dropped.
     */
    public static String TYPE = "PLAYER_READY";

    public PlayerReadyMessage() {
        super(TYPE);
    }
}
