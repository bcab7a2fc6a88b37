package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws one frame of a strip image by clipping to a frame-sized window and shifting the strip
 * left.
 */
public final class AnimatedSprite extends Placement {

    public int frameWidth;
    public int frameHeight;
    private Image image;
    public int[] defaultFrames;
    public int[] frameOverride;
    public int frameIndex;
    public int frameCount;
    private DirectGraphics directGraphics;

    public int orientation = 0;

    public AnimatedSprite(Image img, int w, int h) {
        setup(img, w, h);
    }

    public final void draw(Graphics g) {
        directGraphics = DirectUtils.getDirectGraphics(g);

        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();

        // frameIndex indexes into the active frame list, not the strip; the list entry is the
        // strip frame number.
        int f = activeFrames()[frameIndex];
        int flipImg = 0; // no flip
        // Frame 2 with frameWidth 16 shifts the strip 32 px left so that frame lands at x.
        int flipOffset = -frameWidth * (f);

        // orientation 2: mirrored, frames counted from the other end of the strip
        if (orientation == 2) {
            flipImg = DirectGraphics.FLIP_HORIZONTAL;
            // A horizontal flip reverses the strip, so frame f sits at position frameCount-f-1;
            // with 5 frames, frame 0 is drawn from offset -4*frameWidth.
            flipOffset = -frameWidth * (frameCount - f - 1);
        }

        g.clipRect(x, y, frameWidth, frameHeight);

        directGraphics.drawImage(
                image,
                x + flipOffset,
                y, Graphics.LEFT | Graphics.TOP,
                flipImg);

        // The caller's clip is restored so later drawing is not confined to this frame.
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);

    }

    private void setup(Image sprite, int w, int h) {

        frameWidth = w;
        frameHeight = h;
        width = w;
        height = h;

        // Counts every whole cell in the grid, though drawing only steps horizontally; a 64x16
        // strip with 16x16 frames gives 4.
        frameCount = (sprite.getWidth() / frameWidth) * (sprite.getHeight() / frameHeight);

        image = sprite;
    }

    /**
     * A list set through setFrames takes precedence over defaultFrames.
     */
    private int[] activeFrames() {
        if (frameOverride != null) {
            return frameOverride;
        }

        return defaultFrames;
    }

    public final int getFrameCount() {
        return activeFrames().length;
    }

    public final void nextFrame() {
        // Wraps back to 0 after the last entry of the active list.
        frameIndex = ++frameIndex % getFrameCount();
    }

    public final void setFrames(int[] frames) {
        frameIndex = 0;
        // Copied so later changes to the caller's array do not alter the animation.
        frameOverride = new int[frames.length];
        System.arraycopy(frames, 0, frameOverride, 0, frames.length);
    }
}
