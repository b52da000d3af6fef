package pl.solrerel.wpam.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pl.solrerel.wpam.Position;

/**
 * A stand-in for the game server, which is another program and is not rebuilt here. It listens on
 * UDP port 1337 of 127.0.0.1 and speaks the JSON of NetworkManager: JOIN_REQUEST joins the sender
 * and answers JOIN_ACCEPT, PLAYER_POSITION sends every player GAME_STATE, or GAME_OVER when the
 * position is on a lava spot, and LEAVE_GAME removes the sender.
 */
public class GameServer implements Runnable {
	public static final int PORT = 1337;
	/**
	 * Board units that a lava spot covers from its x and y, as BoardView draws it.
	 */
	private static final int LAVA_LEN = 5;

	private final DatagramSocket socket;
	private final Gson gson = new Gson();
	private final int boardLen;
	private final List<Position> lavaspots;
	private final Position startPosition;
	private final Map<SocketAddress, Integer> players = new LinkedHashMap<>();
	private final Map<Integer, Position> positions = new TreeMap<>();
	private final List<JsonObject> received = Collections.synchronizedList(new ArrayList<>());
	private int nextPlayerId = 1;

	public GameServer(int boardLen, List<Position> lavaspots, Position startPosition) throws IOException {
		this.boardLen = boardLen;
		this.lavaspots = lavaspots;
		this.startPosition = startPosition;
		socket = new DatagramSocket(PORT, InetAddress.getByName("127.0.0.1"));
		new Thread(this).start();
	}

	@Override
	public void run() {
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
			try {
				socket.receive(packet);
				JsonObject msg = gson.fromJson(new String(packet.getData(), 0, packet.getLength()), JsonObject.class);
				handle(msg, packet.getSocketAddress());
				received.add(msg);
			} catch (IOException e) {
				// closed
			}
		}
	}

	private synchronized void handle(JsonObject msg, SocketAddress sender) throws IOException {
		switch (msg.get("type").getAsString()) {
		case "JOIN_REQUEST":
			int id = nextPlayerId++;
			players.put(sender, id);
			Map<String, Object> accept = message("JOIN_ACCEPT");
			accept.put("player_id", id);
			accept.put("board_len", boardLen);
			accept.put("lavaspots", lavaspots);
			accept.put("start_position", startPosition);
			send(accept, sender);
			break;
		case "PLAYER_POSITION":
			Position position = gson.fromJson(msg.get("position"), Position.class);
			positions.put(players.get(sender), position);
			if (onLava(position)) {
				for (SocketAddress player : players.keySet()) {
					Map<String, Object> over = message("GAME_OVER");
					over.put("win", !player.equals(sender));
					send(over, player);
				}
			} else {
				Map<String, Object> state = message("GAME_STATE");
				state.put("player_positions", positions);
				broadcast(state);
			}
			break;
		case "LEAVE_GAME":
			positions.remove(players.remove(sender));
			break;
		default:
			// PLAYER_READY needs no answer
		}
	}

	private boolean onLava(Position p) {
		for (Position lava : lavaspots) {
			if (p.getX() >= lava.getX() && p.getX() < lava.getX() + LAVA_LEN
					&& p.getY() >= lava.getY() && p.getY() < lava.getY() + LAVA_LEN) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, Object> message(String type) {
		Map<String, Object> msg = new LinkedHashMap<>();
		msg.put("type", type);
		return msg;
	}

	/**
	 * Sends the message to every joined player.
	 */
	public synchronized void broadcast(Object message) throws IOException {
		for (SocketAddress player : players.keySet()) {
			send(message, player);
		}
	}

	private void send(Object message, SocketAddress to) throws IOException {
		byte[] buf = gson.toJson(message).getBytes();
		socket.send(new DatagramPacket(buf, buf.length, to));
	}

	/**
	 * Every message handled so far, in order.
	 */
	public List<JsonObject> received() {
		return received;
	}

	public synchronized int playerCount() {
		return players.size();
	}

	public void close() {
		socket.close();
	}
}
