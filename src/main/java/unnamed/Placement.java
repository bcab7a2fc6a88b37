/*
 * Holds a public position, starting at 0,0, and a size; setPosition changes only the position,
 * never width or height.
 */
package unnamed;

public abstract class Placement {
	public int x = 0, y = 0;
	public int width, height;
	
	/**
	 * Sets the position.
	 */
	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
