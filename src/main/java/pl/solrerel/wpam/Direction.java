/*
 * The four moves a tap can choose in GameActivity, which are passed on to GameController.mockMove.
 */
package pl.solrerel.wpam;

public enum Direction{
	UP, LEFT, RIGHT, DOWN
}
