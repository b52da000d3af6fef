/*
 * Holds the server's reply to a join request: the player id, lava positions, board length and
 * start position. Board length and start position are set only when Gson builds the object from a
 * received datagram.
 */
package pl.solrerel.wpam.network;

import java.util.List;

import pl.solrerel.wpam.Position;

public class JoinAcceptMessage extends Message {
    public static String TYPE = "JOIN_ACCEPT";

    private final List<Position> lavaspots;
    private final int player_id;
    private int board_len;
    private Position start_position;

    public JoinAcceptMessage(int playerId, List<Position> lavaspots) {
        super(TYPE);
        player_id = playerId;
        this.lavaspots = lavaspots;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof JoinAcceptMessage)) {
            return false;
        }
        // Only lava spots and player id are compared, so replies that differ in board length or
        // start position still count as equal.
        return ((JoinAcceptMessage) o).getLavaspots().equals(getLavaspots()) && ((JoinAcceptMessage) o).getPlayerId() == getPlayerId();
    }
    
	public int getPlayerId() {
		return player_id;
	}
    
	public List<Position> getLavaspots() {
		return lavaspots;
	}
    
	public Position getStartPosition() {
		return start_position;
	}
	
	public int getBoardLen() {
		return board_len;
	}
}
