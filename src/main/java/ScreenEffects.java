import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every draw here uses the fixed origin (19, 61), so the x and y arguments have no effect on
 * placement.
 */
public final class ScreenEffects implements GameConstants {
	
	/** Clip area backup */
	private static int[] savedClip = new int[4];
	
	/** Fade effect data */
	private static int[] fadeRow;
	private static Image fadeImage;

	/**
	 * Renders a transparent white square overlay
	 * @param g Graphics context
	 * @param x Unused
	 * @param y Unused
	 * @param width Unused
	 * @param height Unused
	 * @param alpha Alpha transparency level (0-255)
	 */
	public static void drawWhiteOverlay(Graphics g, int x, int y, int width, int height, int alpha) {
		// The overlay is always a 200 by 200 square at (19, 61), whatever width and height are
		// passed.
		final int size = 200;
		int[] pixels = new int[size * size];
		for (int i = 0; i < pixels.length; i++) {
			// Alpha goes in the top byte over white RGB, so alpha 128 gives 0x80FFFFFF; values
			// above 255 spill past bit 31.
			pixels[i] = ((alpha << 24) | 0xFFFFFF);
		}
		// A scan length equal to the width packs rows without gaps, and the final true makes
		// drawRGB blend using each pixel's alpha.
		g.drawRGB(pixels, 0, size, 19, 61, size, size, true);
	}

	/**
	 * Draws an image with pixelation/color reduction effect
	 * @param g Graphics context
	 * @param sourceImage Source image to process
	 * @param x Unused parameter
	 * @param y Unused parameter
	 * @param effectSize Pixelation strength (0 = no effect)
	 */
	public static void drawPixelated(Graphics g, Image sourceImage, int x, int y, int effectSize) {
		// Early return if no effect
		if(effectSize == 0) {
			// With no effect the image is drawn unchanged at the same fixed origin the blocks use.
			g.drawImage(sourceImage, 19, 61, Graphics.LEFT | Graphics.TOP);
			return;
		}
		
		// Store original clip state
		savedClip[0] = g.getClipX();
		savedClip[1] = g.getClipY();
		savedClip[2] = g.getClipWidth();
		savedClip[3] = g.getClipHeight();

		// Prepare pixel sampling parameters
		int stepSize = effectSize * 2;
		int imgWidth = sourceImage.getWidth();
		int imgHeight = sourceImage.getHeight();
		int[] sourcePixels = new int[imgWidth * imgHeight];
		sourceImage.getRGB(sourcePixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);

		// Calculate clipped drawing area
		int clipX = Math.max(19, savedClip[0]);
		int clipY = Math.max(61, savedClip[1]);
		// This keeps the drawing area inside both the image bounds at (19, 61) and the caller's
		// clip.
		int clipWidth = Math.min(imgWidth + 19, savedClip[0] + savedClip[2]) - clipX;
		int clipHeight = Math.min(imgHeight + 61, savedClip[1] + savedClip[3]) - clipY;
		
		// If that area is empty, nothing is drawn and the clip is left untouched.
		if (clipWidth > 0 && clipHeight > 0) {
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			
			// Process image in blocks
			for (int blockY = 0; blockY < imgHeight; blockY += stepSize) {
				for (int blockX = 0; blockX < imgWidth; blockX += stepSize) {
					// Sample pixel from center of block, or the nearest pixel inside the image where
					// the block is cut off at its right or bottom edge
					int centerIndex = Math.min(blockY + stepSize / 2, imgHeight - 1) * imgWidth + Math.min(blockX + stepSize / 2, imgWidth - 1);
					if (centerIndex < sourcePixels.length) {
						// getDisplayColor maps the sampled colour to one the device can show.
						g.setColor(g.getDisplayColor(sourcePixels[centerIndex]));
						g.fillRect(blockX + 19, blockY + 61, stepSize, stepSize);
					}
				}
			}
			
			// Restore original clip
			g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
		} 
	}

	/**
	 * Draws a half-transparent black band, 240 pixels wide, starting at the left edge
	 * @param g Graphics context
	 * @param unused1 Unused parameter
	 * @param y Top Y coordinate of the band
	 * @param unused2 Unused parameter
	 * @param height Height of the band in rows
	 * @param unused3 Unused parameter
	 * @param unused4 Unused parameter
	 */
	public static void drawFadeBars(Graphics g, int unused1, int y, int unused2, 
								int height, int unused3, int unused4) {
		// Parameters (fixed values)
		int fadePercent = 50;
		int red = 0;
		int green = 0;
		int blue = 0;
		int x1 = 0;
		int width = 240;
		
		// 50 percent gives alpha 127, or 0x7F in the top byte.
		final int alpha = 255 * fadePercent / 100;
		if(fadeRow == null || fadeRow.length < width) {
			fadeRow = new int[width];
		}
		int len = fadeRow.length;
		// Pixel color: A RGB → ARGB
		final int pixel = (alpha << 24) + (red << 16) + (green << 8) + blue;
		for (int i = 0; i < len; ++i) {
			if(fadeRow[i] == pixel) {
				break;
			}
			
			fadeRow[i] = pixel;
		}
		
		// The band is a single one-pixel-high row image, redrawn once per row below.
		fadeImage = Image.createRGBImage(fadeRow, width, 1, true);
		
		for (int i = 0; i < height; i++) {
			// Height 0 or less draws nothing; each pass shifts the row down by one.
			g.drawRegion(fadeImage, 0, 0, width, 1, 0, x1, y + i, 0);
		}
	}
}
