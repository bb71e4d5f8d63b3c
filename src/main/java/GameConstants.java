/*
 * Shared lookup tables for the puzzle game, used by any class that implements this interface:
 * keypad letters, music files with their play modes, 4x4 board layouts and demo move lists, menu
 * tables of string IDs, and per-cell pixel offsets. The ID tables are row numbers in
 * localizedStrings, so they must change whenever rows there shift.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Game constants and lookup tables.
 */
public interface GameConstants {
	
	// Characters entered by each numeric key
	public static final char[][] keypadLetters = {
		{'0', ' '},
		{'.', ',', '?', '1'},
        {'A', 'B', 'C', '2'},
        {'D', 'E', 'F', '3'},
        {'G', 'H', 'I', '4'},
        {'J', 'K', 'L', '5'},
		{'M', 'N', 'O', '6'},
        {'P', 'Q', 'R', 'S', '7'},
		{'T', 'U', 'V', '8'},
        {'W', 'X', 'Y', 'Z', '9'}
	};
	
	/**
	 * Pairs by position with musicFiles: the intro and in-game tracks get 0, the win and highscore
	 * tracks get 1.
	 */
	public static final int[] trackPlayMode = {
		0,
		0,
		1,
		1
	};
	/** Music resource paths */
	public static final String[] musicFiles = {
		"intro.mid", "ingame1.mid",
		"win.mid", "highscore.mid"
	};
	
	/**
	 * Row-major numbering: cell [r][c] holds r*4+c, so [2][1] holds 9.
	 */
	public static final int[][] solvedBoard = {
		{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}, {12, 13, 14, 15}
	};
	
	/**
	 * Holds 0 to 14 with -1 where 15 would be, in the bottom-right cell.
	 */
	public static final int[][] firstDemoBoard = {
		{0, 2, 9, 1},
		{12, 5, 6, 13},
		{11, 8, 3, 7},
		{10, 4, 14, -1}
	};
	
	/**
	 * Like firstDemoBoard, this grid has -1 in the last cell and the values 0 to 14 elsewhere.
	 */
	public static final int[][] secondDemoBoard = {
		{6, 14, 4, 9},
		{5, 2, 10, 8},
		{3, 1, 13, 12},
		{11, 7, 0, -1}
	};
	
	/**
	 * Entry k is (k%4)*4 + k/4, walking the row-major indices one column at a time; k=4 gives 1,
	 * k=5 gives 5.
	 */
	public static final int[] columnMajorOrder = {
		0, 4, 8, 12, 1, 5, 9, 13, 2, 6, 10, 14, 3, 7, 11, 15
	};
	 /**
	  * 113 codes, each from 0 to 3.
	  */
	 final static int firstDemoMoves[] = new int[]
	      {
			  1, 3, 3, 3, 0, 2, 1,
			  3, 1, 2, 0, 2, 1, 1,
			  3, 0, 0, 3, 1, 2, 2,
			  0, 3, 1, 2, 0, 2, 1,
			  3, 1, 2, 0, 0, 3, 1,
			  2, 0, 3, 1, 1, 2, 0,
			  3, 0, 3, 1, 2, 0, 3,
			  3, 1, 2, 0, 3, 0, 2,
			  2, 1, 3, 0, 2, 2, 1,
			  3, 1, 2, 0, 3, 3, 0,
			  2, 2, 1, 3, 1, 2, 0,
			  3, 0, 3, 3, 1, 2, 0,
			  2, 1, 2, 0, 3, 3, 3,
			  1, 2, 2, 2, 0, 3, 3,
			  3, 1, 2, 2, 2, 0, 3,
			  1, 3, 3, 0, 2, 2, 2,
			  1, 3, 3, 3, 0, 2, 2,
			  2
	      };
	 /**
	  * 114 codes, each from 0 to 3.
	  */
	 public final static int secondDemoMoves[] = new int[]
	           {
			  		3, 1, 2, 1, 3, 0, 3,
			  		1, 2, 1, 3, 0, 3, 1,
			  		2, 0, 2, 2, 1, 3, 0,
			  		3, 1, 2, 0, 0, 3, 1,
			  		2, 0, 2, 1, 3, 1, 2,
			  		0, 3, 1, 2, 0, 3, 3,
			  		3, 0, 2, 1, 2, 2, 0,
			  		3, 3, 1, 2, 0, 0, 2,
			  		1, 1, 3, 0, 2, 0, 3,
			  		1, 1, 2, 0, 3, 3, 0,
			  		3, 1, 2, 0, 3, 1, 2,
			  		2, 0, 2, 1, 3, 3, 3,
			  		0, 2, 2, 2, 1, 3, 3,
			  		3, 0, 2, 2, 2, 1, 3,
			  		3, 3, 0, 2, 1, 2, 2,
			  		0, 3, 3, 3, 1, 2, 2,
			  		2, 0
	           };
	 	/**
	 	 * Rows 36 and 37 name the languages; rows 0 and 1 are Yes and No; the main menu is rows 5
	 	 * to 11 with Highscores (41) in place of Quest (6).
	 	 */
	 	public static final int[] languageIds = {
			36 ,		37
		},  
		soundChoiceIds = {
			0 , 1
		}, 
		mainMenuIds = {
			5, 41, 7, 8, 9, 10, 11
		};
	 	/**
	 	 * Resume, Back to main menu, Restart, Watch demo, Options, Help, Exit.
	 	 */
	 	public static final int[] selectMenuIds = {
					19, 21, 20, 50,
					8, 9, 11
			}; 
		/**
		 * Sound, Volume, Language, Reset data.
		 */
		public static final int[] optionIds = { 
								32 ,		39 ,		35 ,		46
					}; 
	/**
	 * Sixteen {x, y} pairs, one per board cell, each value being 6 or 10 in size.
	 */
	public static final int[][] dragOffsets = {
			{10, 10},
			{6, 10},
			{-6, 10},
			{-10, 10},
			
			{10, 6},
			{10, 10},
			{-10, 10},
			{-10, 6},
			
			{10, -6},
			{10, -10},
			{-10, -10},
			{-10, -6},
			
			{10, -10},
			{6, -10},
			{-6, -10},
			{-10, -10}
		};
	
		/**
		 * Sixteen {x, y} pairs, one per board cell, set out in four groups of four.
		 */
		public static final int[][] pieceOffsets = {
			{-3, -3},
			{-1, -3},
			{4, -3},
			{6, -3},
			
			{-3, -1},
			{-2, -2},
			{5, -2},
			{6, -1},
			
			{-3, 4},
			{-2, 5},
			{5, 5},
			{6, 4},
			
			{-3, 6},
			{-1, 6},
			{4, 6},
			{6, 6}
		};
			
	/**
	 * Key codes of the secret sequence that wins a round when typed during play.
	 */
	public static final int[] secretKeySequence = { Canvas.KEY_POUND, Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM7, Canvas.KEY_NUM9 };
}
