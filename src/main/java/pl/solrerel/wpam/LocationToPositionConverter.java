/*
 * Turns GPS fixes into board positions relative to a fixed origin: the start location is the fix
 * taken as origin, and the start position is the board point it maps to. A fix's distance and
 * bearing from the start location are split into east and north components in meters. These are
 * scaled by unitsPerMeter, truncated to int and added to the start position. Both starts must be
 * set before getPositionForLocation is called.
 */
package pl.solrerel.wpam;

import android.location.Location;

public class LocationToPositionConverter {
	private Location startLocation;
	private Position startPosition;
	private int unitsPerMeter = 1;

	public void setStartPosition(Position startPosition) {
		this.startPosition = startPosition;
	}

	public void setStartLocation(Location startLocation) {
		this.startLocation = startLocation;
	}

	public Location getStartLocation() {
		return startLocation;
	}

	public double getXMetersChange(double distanceInMeters, double angleInDegree) {
		return Math.sin(Math.toRadians(angleInDegree)) * distanceInMeters;
	}

	public double getYMetersChange(double distanceInMeters, double angleInDegree) {
		// Bearings count clockwise from north, so north gives negative Y, matching a board whose Y
		// grows downward. A fix 10 m due south (180 degrees) adds +10 to Y.
		return -distanceInMeters * Math.cos(Math.toRadians(angleInDegree));
	}

	public float getDistanceFromStart(Location location) {
		return startLocation.distanceTo(location);
	}

	public float getBearingFromStart(Location location) {
		return startLocation.bearingTo(location);
	}

	public Position getPositionForLocation(Location location) {
		double metersXChange = getXMetersChange(getDistanceFromStart(location),
				getBearingFromStart(location));
		// The cast truncates toward zero, so 2.9 m becomes 2 units and -2.9 m becomes -2.
		int unitsXChange = (int) (unitsPerMeter * metersXChange);
		double metersYChange = getYMetersChange(getDistanceFromStart(location),
				getBearingFromStart(location));
		int unitsYChange = (int) (unitsPerMeter * metersYChange);
		// The changes are added to the start position. With a start X of 50, a fix 10 m
		// away at 90 degrees gives X = 60.
		return new Position(startPosition.getX() + unitsXChange,
				startPosition.getY() + unitsYChange);
	}

	public Position getStartPosition() {
		return startPosition;
	}
}
