package pl.solrerel.wpam.network;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;

import pl.solrerel.wpam.Position;

/**
 * Class managing all network communication between
 * client and server.
 * The NetworkManager communicates with other classes
 * using the output message queue.
 * The NetworkManager handles all communication through
 * Json body over UDP/IP sockets.
 */
public class NetworkManager {
    /**
     * DatagramPacket truncates received datagrams longer than this, so a longer JSON body arrives
     * cut off.
     */
    protected static final int MAX_PACKET_SIZE = 4096;
    private static final String TAG = "NetworkTag";
    private String serverAddress = "";
    private int port = -1;

    // Socket used for UDP communication.
    private DatagramSocket socket;
	private HashMap<String, Class<? extends Message>> typeToMessageClass;
	private Thread listeningThread;
	private BlockingQueue<Message> outputQueue;
	private Gson jsonConverter;

    /**
     * Constructs a new NetworkManager with the given output
     * message queue.
     *
     * @param outputQueue the queue used to communicate with
     *                    external classes.
     */
    public NetworkManager(BlockingQueue<Message> outputQueue) {
        this.outputQueue = outputQueue;
        jsonConverter = new Gson();
        // If socket creation fails, socket stays null and later sends and receives fail.
        initSocket();
        initTypesToMessageClassMap();
    }

    /**
     * Stores the server address and port used for
     * further communication.
     * Listening thread is started after this call.
     *
     * @param serverAddress address of the server
     * @param port port of the server
     */
    public void bindToServer(String serverAddress, int port) {
        this.serverAddress = serverAddress;
        this.port = port;
        startListening();
    }

    /**
     * Sends a game request.
     *
     * @throws IOException
     */
    public void sendGameRequest() throws IOException {
        sendToServer(serializeMessage(new JoinRequestMessage()));
    }

    /**
     * Sends the 'player ready' message to the server.
     *
     * @throws IOException
     */
    public void sendPlayerReady() throws IOException {
        sendToServer(serializeMessage(new PlayerReadyMessage()));
    }
    
    /**
     * Sends the player position to server.
     * @throws IOException 
     * 
     * @param newPosition
     * 			The position object describing player's new position.
     */
    public void sendPlayerPosition(Position newPosition) throws IOException {
    	sendToServer(serializeMessage(new PlayerPosition(newPosition)));
    }

    /**
     * Starts a separate thread for listening for new
     * messages from the server.
     *
     * Main loop with socket receiving.
     */
    private void startListening() {
        listeningThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop only leaves through the SocketException branch below, e.g. once the
                // socket is closed.
                while(true) {
                    byte[] buf = new byte[MAX_PACKET_SIZE];
                    DatagramPacket incoming = new DatagramPacket(buf, buf.length);

                    try {
                        socket.receive(incoming);
                    }
                    catch(SocketException e) {
                        Log.i(TAG, "Socket exception (interrupted?): " + e.getMessage());
                        return;
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Exception while receiving packet.");
                        continue;
                    }

                    // Only getLength bytes are decoded, with the platform default charset,
                    // matching getBytes on send.
                    String msg = new String(incoming.getData(), 0, incoming.getLength());
                    dispatchMessage(msg);
                }
            }
        });
        listeningThread.start();
    }
    
    
    /**
     * Dispatches given raw message to the output queue depending on
     * its type. Dispatcher part of the main listening loop.
     *
     * @param msg message retrieved from a socket.
     */
    private void dispatchMessage(String msg) {
        Log.i(TAG, "Received: " + msg);

        Message received = deserializeMessage(msg);
        // null means the datagram is no JSON message or its type is not in typeToMessageClass;
        // such messages are logged and dropped.
        if(received == null) {
            Log.w(TAG, "Unrecognised message: " + msg);
        }
        else {
            // add rather than put: a full bounded queue throws instead of blocking this thread.
            outputQueue.add(received);
        }
    }

    /**
     * Transforms raw JSON string into its Message subclass.
     *
     * @param jsonMsg the raw message as JSON object
     * @return Message object matching actual message type
     */
    Message deserializeMessage(String jsonMsg) {
    	// The JSON is parsed twice: first as plain Message to read the type, then as the mapped
    	// subclass, e.g. a GAME_OVER body becomes a GameOverMessage.
    	try {
    		String msgType = extractMsgType(jsonMsg);
    		Class<? extends Message> messageClass = typeToMessageClass.get(msgType);
    		return messageClass != null ? jsonConverter.fromJson(jsonMsg, messageClass) : null;
    	} catch (JsonParseException e) {
    		return null;
    	}
    }

    /**
     * Transforms Message object to JSON string.
     *
     * @param message Message object
     * @return Message as JSON string
     */
    String serializeMessage(Message message) {
        return jsonConverter.toJson(message);
    }

    /**
     * Extracts the type of JSON encoded message.
     * Used by the deserializeMessage function.
     *
     * @param jsonMsg JSON encoded message
     * @return message type
     */
    String extractMsgType(String jsonMsg) {
        // Gson gives null for an empty or "null" datagram.
        Message message = jsonConverter.fromJson(jsonMsg, Message.class);
        return message != null ? message.getType() : null;
    }

    /**
     * Creates the UDP socket bound to any free local port.
     */
    private void initSocket() {
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception on sending socket binding");
        }
    }

    /**
     * Sends the given message to the server.
     *
     * @param msg message to be send
     * @throws IOException
     */
    private void sendToServer(final String msg) throws IOException {
        // Sending runs on its own thread because Android forbids network I/O on the main thread.
        // Errors are only logged, so the declared IOException never reaches the caller.
        new Thread(new Runnable() {
			@Override
			public void run() {
		        try {
		            byte[] buf = msg.getBytes();
					// Resolved on every send, so it follows the latest bindToServer call.
					InetAddress address = InetAddress.getByName(serverAddress);
		            DatagramPacket packet = new DatagramPacket(buf, buf.length, address, port);
		            socket.send(packet);
		        } catch (IOException e) {
					Log.e(TAG, "Exception when sending message to server.");
		            e.printStackTrace();
		        }		        
			}
        }).start();     
    }

    /**
     * This function initialises the map that maps between
     * message types and their JSON serialisation class.
     */
    private void initTypesToMessageClassMap() {
    	// Only server-to-client types are listed; any other type deserializes to null.
    	typeToMessageClass = new HashMap<>();
    	typeToMessageClass.put(JoinAcceptMessage.TYPE, JoinAcceptMessage.class);
    	typeToMessageClass.put(GameStateMessage.TYPE, GameStateMessage.class);
    	typeToMessageClass.put(GameOverMessage.TYPE, GameOverMessage.class);
    }

    /**
     * This function should be called after disconnecting of server
     * connection. It disconnects the socket, if connected, and interrupts
     * the listening thread, if bindToServer has started one. The socket
     * is left open, so a game can be joined again.
     */
    public void finish() {
    	// disconnect waits for a receive in progress to end, even when not connected
    	if (socket.isConnected())
    		socket.disconnect();
    	if (listeningThread != null)
    		listeningThread.interrupt();
    
    	Log.i(TAG, "Finished network");
    }

    /**
     * Sends a 'leave game' message to the server, in order to
     * disconnect from the game.
     *
     * @throws IOException
     */
    public void sendLeaveGame() throws IOException {
        sendToServer(serializeMessage(new LeaveGameMessage()));
    }
}
