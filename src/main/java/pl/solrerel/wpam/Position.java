package pl.solrerel.wpam;

/**
 * A point on the board in board units. Gson reads and writes it under the "x" and "y" keys.
 */
public class Position {
	private int x;
	private int y;

	public Position(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/**
	 * Moves in screen terms: UP lowers y and LEFT lowers x.
	 */
	public void move(Direction direction, int step) {
		switch (direction) {
		case UP:
			y -= step;
			break;
		case DOWN:
			y += step;
			break;
		case LEFT:
			x -= step;
			break;
		case RIGHT:
			x += step;
			break;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Position)) {
			return false;
		}
		return ((Position) o).x == x && ((Position) o).y == y;
	}

	@Override
	public int hashCode() {
		return 31 * x + y;
	}
}
