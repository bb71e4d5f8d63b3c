import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class for displaying tile images.
 */
public final class ImageTiles {
	
	/** Image containing all tiles */
	private Image image;
	
	/** Width of a single tile */
	private int cellWidth;
	
	/** Height of a single tile */
	private int cellHeight;
	
	/** Total number of tiles */
	private int cellCount;
	
	/** Number of columns in the tile set */
	private int columns;
	
	/** Number of rows in the tile set */
	private int rows;
	
	/** Position of each tile in the image [index][0]=x, [index][1]=y */
	private int[][] cellOrigins;
	
	/**
	 * Creates a new tile display instance
	 * @param sourceImage Image containing all tiles
	 * @param unusedParam1 Unused
	 * @param unusedParam2 Unused
	 */
	public ImageTiles(Image sourceImage, int unusedParam1, int unusedParam2) {
		// Initialize basic properties
		this.image = sourceImage;
		// The tile size is fixed at 50 by 50, so any image edge left over after whole tiles is
		// never drawn.
		cellWidth = 50;
		cellHeight = 50;
		// Calculate grid dimensions
		columns = sourceImage.getWidth() / cellWidth;
		// Integer division counts only whole tiles; for example, a 200 by 100 image gives 4
		// columns and 2 rows, or 8 tiles.
		rows = sourceImage.getHeight() / cellHeight;
		// An image smaller than one tile gives zero tiles, and every drawCell call then draws
		// nothing.
		cellCount = columns * rows;
		// Initialize tile positions array
		cellOrigins = new int[cellCount][2];
		// Calculate tile positions
		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				// Top-left corner X coordinate
				cellOrigins[col * rows + row][0] = col * cellWidth;
				// Top-left corner Y coordinate
				cellOrigins[col * rows + row][1] = row * cellHeight;
			}
		}
	}
	
	/**
	 * Draws a specific tile to the graphics context
	 * @param g Graphics context
	 * @param cellIndex Index of the tile to draw
	 * @param destX Destination X coordinate
	 * @param destY Destination Y coordinate
	 * @param unusedParam Unused parameter
	 */
	public final void drawCell(Graphics g, int cellIndex, int destX, int destY, int unusedParam) {
		// Validate tile index
		if (cellIndex < 0 || cellIndex >= cellCount) {
			// An index outside 0 to cellCount - 1 is ignored silently rather than throwing.
			return;
		}
		
		// Draw the specified tile
		g.drawRegion(image, // Source image
			cellOrigins[cellIndex][0],  		// Source X
			cellOrigins[cellIndex][1],			// Source Y
			cellWidth, cellHeight,				// Source dimensions
			0,									// No transformation
			destX,		// Destination X
			destY,		// Destination Y
			0);									// No special anchor point
		
		
	}
	
	public final Image getImage (){
		// This returns the same image that was passed to the constructor.
		return image;
	}
}
