package pl.solrerel.wpam.network;

/**
 * Base of all messages. Gson reads and writes the type under the "type" key, and reads a plain
 * Message to learn the type of an incoming one.
 */
public class Message {
    private String type;

    public Message(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
