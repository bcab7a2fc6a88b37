package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BufferedCanvas extends FullCanvas {

	protected int keysUp, keysDown;
	/**
	 * Off-screen buffer, created on first request.
	 */
	private Image buffer = null;

	/**
	 * Creates a new BufferedCanvas.
	 */
	public BufferedCanvas() {
		this(false);
	}

	/**
	 * Creates a new BufferedCanvas.
	 */
	public BufferedCanvas(boolean doubleBuffered) {
	}

	/**
	 * Returns the Graphics object tied to the off-screen buffer. This Graphics object has to be used to draw the off screen buffer.
	 * @return off screen buffer graphics
	 */
	public final Graphics getBufferGraphics() {
		// The size is taken on the first request and not updated when the canvas size changes.
		if (buffer == null) {
			buffer = Image.createImage(getWidth(), getHeight());
		}
		return buffer.getGraphics();
	}

	/**
	 * Paints this component by copying the off-screen buffer.
	 * @param g the tied Graphics
	 */
	public void paint(Graphics g) {
		g.setClip(0, 0, getWidth(), getHeight());
		// Draws nothing until getBufferGraphics has created the buffer.
		if (buffer != null) {
			g.drawImage(buffer, 0, 0, 0);
		}
	}

	/**
	 * Records a pressed game action key.
	 * @param keyCode the pressed key code
	 */
	public void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		if (action != 0) {
			// Each game action gets one bit; a press sets its bit in keysDown and clears it in
			// keysUp.
			int code = 1 << action;
			keysDown |= code;
			keysUp &= ~code;
		}
	}

	/**
	 * Records a released game action key.
	 * @param keyCode the released key code
	 */
	public void keyReleased(int keyCode) {
		int action = getGameAction(keyCode);
		if (action != 0) {
			int code = 1 << action;
			keysUp |= code;
			keysDown &= ~code;
		}
	}

}
