package pl.solrerel.wpam.network;

/**
 * A join request message sent to the server by
 * a new client.
 */
public class JoinRequestMessage extends Message {
    /**
     * Outbound only: not registered in NetworkManager, so a received JOIN_REQUEST is dropped.
     */
    public static String TYPE = "JOIN_REQUEST";

    public JoinRequestMessage() {
        super(TYPE);
    }
}
