package pl.solrerel.wpam.network;

/**
 * Message sent to the server when
 * the player wants to leave the game.
 */
public class LeaveGameMessage extends Message {
    /**
     * Outbound only: not registered in NetworkManager, so a received LEAVE_GAME is dropped.
     */
    public static String TYPE = "LEAVE_GAME";

    public LeaveGameMessage() {
        super(TYPE);
    }
}
