/**
 * Each row is one string ID with two columns: column 0 holds Vietnamese and column 1 holds
 * English. Callers index by row number, so inserting or removing a row shifts every ID after it,
 * including the IDs held in GameConstants. Rows 25 to 31 are the help pages, row 38 is the about
 * text, and the numbered trailing comments mark the other IDs. Both columns of a row must stay
 * present, because a language switch only changes the column that is read. The "\n" sequences
 * inside a string are line breaks in the displayed text. Rows 36 and 37 name the two languages and
 * are also the first values in languageIds. The array has 53 rows, so valid IDs run from 0 to 52;
 * any table of IDs must stay inside that range.
 */
public interface LocalizedStrings {
	
	/** Localized strings, each entry as {Vietnamese, English} */
	public static final String[][] localizedStrings = {
		{	"Có", "Yes" }, 							// 0
		{	"Không", "No" }, 						// 1
		{	"Bật âm thanh?", "Enable sound ?" }, 	// 2
		{	"Chọn", "Select" }, 					// 3
		{	"Quay lại", "Back" }, 					// 4
		{	"Chơi game", "Play game" }, 			// 5
		{	"Thử thách", "Quest" }, 				// 6
		{	"Tải thêm game", "Get More Games" }, 	// 7
		{	"Tùy chọn", "Options" }, 				// 8
		{	"Hướng dẫn", "Help" }, 					// 9
		{	"Thông tin", "About" }, 				// 10
		{	"Thoát", "Exit" }, 						// 11
		{	"Đang tải ...", "Loading ..." }, 		// 12
		{	"Bắt đầu", "Play" }, 					// 13
		{	"Nhấn phím bất kỳ", "Press any key" }, 	// 14
		{	"Hoàn thành", "You win" }, 				// 15
		{	"Thất bại", "You lose" }, 				// 16
		{	"Nhấn phím trái, phải hoặc phím số 4, 6 để đổi hình.",
				"Press LEFT,RIGHT or 4, 6 to change picutre." }, // 17 
		{	"Menu", "Menu" }, 						// 18
		{	"Chơi tiếp", "Resume" }, 				// 19
		{	"Chơi lại", "Restart" }, 				// 20
		{	"Về menu chính", "Back to main menu" }, // 21
		{	"Xem hình", "Show picture" }, 			// 22
		{	"Bạn muốn thoát game ?",
				"Do you want to exit ?" }, 			// 23
		{	"Bạn muốn thoát ra menu chính ?",
			"Do you want to back to main menu ?" }, // 24

		{	"Nhấn phím 2, 4, 6, 8 hoặc lên, xuống, trái, phải để di chuyển mảnh ghép vào chỗ trống.",
			"Press 2, 4, 6, 8 or UP, DOWN, LEFT, RIGHT to move pieces to empty slot." },
		{	"Sắp xếp lần lượt từng hàng theo thứ tự từ trên xuống.",
			"Sort rows orderly up to down." },
		{	"Mỗi lần chỉ nên tập trung đưa một miếng ghép vào đúng vị trí.",
			"Each time just focus to move one piece to its right position." },
		{	"Để sắp xếp đúng thứ tự một hàng, trước tiên đưa miếng ghép thứ 1 và thứ 2 vào đúng vị trí.",
			"In order to sort right in one row, firstly move 1st and 2nd piece into their right positions." },
		{	"Miếng ghép thứ 3 nên được đưa vào vị trí thứ 4 trong hàng, sau đó đưa miếng ghép thứ 4 vào vị trí dưới vị trí miếng thứ 3 để có thể đưa cả 2 miếng vào đúng vị trí trong hàng.",
			"3rd piece should be moved to fourth position in a row first, then move fourth piece to position which is below position of 3rd piece, so you can move both pieces to their right positions." },
		{	"Dùng kỹ thuật dịch chuyển xoay vòng sẽ giữ được thứ tự của các miếng ghép trong cùng một hàng.",
			"Move pieces circularly to keep the order of pieces in the same row." },
		{	"Sử dụng chức năng (Xem hình) để xác định vị trí đúng của các miếng ghép.",
			"Use (Show picture) function to clarify the right position of one piece."},

		{	"Nhạc nền", "Sound" }, 				// 32
		{	"Bật", "On" }, 						// 33
		{	"Tắt", "Off" }, 					// 34
		{	"Ngôn ngữ", "Language" }, 			// 35  
		{	"Tiếng Việt", "Vietnamese" }, 		// 36
		{	"Tiếng Anh", "English" }, 			// 37
		{	"Xếp hình\n\n"
				+ "v1.0.2\n\n"
				+ "Sản xuất bởi công ty SAMPLESOFT\n"
				+ "năm 2009.\n\n"
				+ "Truy cập WWW.SAMPLESOFT.EXAMPLE\n"
				+ "để biết thêm thông tin.",
				"Picture Puzzle\n\n"
				+ "v1.0.2\n\n"
				+ "PRODUCER: SAMPLESOFT\n"
				+ "YEAR 2009.\n\n"
				+ "GO TO WWW.SAMPLESOFT.EXAMPLE\n"
				+ "FOR MORE INFOMATION."	},
		{	"Volume", "Volume" }, 		// 39
		{	"Bạn muốn chơi lại ?",
				"Do you want to restar ?" }, 	// 40
		{	"Kỷ lục", "Highscores" },   		// 41
		{	"OK", "OK" }, 				// 42
		{	"Kỷ lục mới", "New Highscore" }, 		// 43
		{	"Nhập tên của bạn:",
				"Please give your name:" }, // 44
		{	"Xóa", "Delete" }, 			// 45
		{	"Xóa dữ liệu", "Reset data" },		// 46
		{	"Bảng thành tích của bạn sẽ bị xóa.\n"
			+ "Bạn có muốn xóa dữ liệu ?",
			"Your highscores will be cleared.\n"
			+ "Do you want to reset data ?" }, 	// 47
		{	"Vui lòng chờ ...", "Please wait ..." }, 			// 48
		{	"Bạn có muốn xem chơi thử ?",
				"Do you want to watch demo ?" }, // 49
		{	"Xem chơi thử", "Watch demo" },		// 50
		{	"Dừng lại", "Skip" }, 						// 51
		{	"Chọn ngôn ngữ:", "Choose language:" },    // 52
	};
}
