package app.ui;

/**
 * Holds every UI text as index-addressed arrays. Callers read entries by position, so reordering,
 * inserting or removing an entry shifts every later index, even where two entries hold the same
 * text.
 */
public final class UiStrings {
    public static String[] splitTokens;
    public static String waitText;
    public static String[][] mainMenu;
    public static String[][] utilityMenu;
    public static String[][] farmActions;
    public static String[][] animalActions;
    public static String[][] sellActions;
    public static String[][] farmProgress;
    public static String[] farmWarnings;
    public static String farmName;
    public static String logoutLabel;
    public static String[] cropMessages;
    public static String[] copyErrors;
    public static String[][] feedMessages;
    public static String[][] healMessages;
    public static String[] sellMessages;
    public static String[] dialogButtons;
    public static String[][] autoChatMessages;
    public static String[] greetings;
    public static String unknownCommand;
    public static String[] autoReplyMessages;
    public static String changeZoneLabel;
    public static String changeMapLabel;
    public static String[] autoClickMessages;
    public static String[] npcMessages;
    public static String[] speedMod;
    public static String[] accountMenu;
    public static String feedCommand;
    public static String[] autoFishMessages;
    public static String[] buyMessages;
    public static String[] jewelMessages;
    public static String[] diamondMessages;

    static {
        // Registration runs before the tables are filled, so every field is still null while it
        // runs.
        Static.regClass(2);
        cinitclone();
    }

    // Fills every string table; clears() releases them again.
    public static void cinitclone() {
        // Reassigns every table from scratch, so calling it again after clears() restores the same
        // contents.
        splitTokens = new String[]{"\n", "q"};
        waitText = "Chờ xíu...";
        mainMenu = new String[][]{
            {"Cây Trồng", "Vật Nuôi", "Chăm sóc smart", "Chăm sóc"},
            {"Cửa hàng", "Nhà kho", "Nhà bếp", "Gieo hạt lại", "Menu Team"}
        };
        utilityMenu = new String[][]{
            {"Tiện ích", "Auto chat", "Auto kiss", "Auto click"},
            {"Sao chép", "Xem giờ", "Thức ăn", "Phòng game", "Đua thú"}
        };
        // Row 0 holds four icons for the first four labels in row 1. The last two labels have no
        // icon, so icon lookups must stay below 4.
        farmActions = new String[][]{
            {"sauco.png", "bonphan.png", "thuhoach.png", "gieohat.png"},
            {"Diệt sâu cỏ", "Bón phân", "Thu hoạch", "Gieo hạt", "Tưới nước", "Làm đất"}
        };
        // Icon and label rows line up by index: icon i belongs to label i.
        animalActions = new String[][]{
            {"choan.png", "chuabenh.png", "thuocbo.png", "ban.png"},
            {"Cho ăn", "Chữa bệnh", "Thuốc bổ", "Bán"}
        };
        sellActions = new String[][]{
            {"ga.png", "vit.png", "ca.png", "heo.png", "coin.png"},
            {"Bán gà", "Bán vịt", "Bán cá", "Bán heo", "Bán tất cả"}
        };
        // Row 0 is the in-progress text and row 1 the finished text for the same task at the same
        // index. Both rows need seven entries.
        farmProgress = new String[][]{
            {"Đang tưới nước...", "Đang làm đất...", "Đang gieo hạt ", "Đang diệt sâu cỏ...", "Đang thu hoạch...", "Đang bón phân ", "Đang chăm sóc tất cả..."},
            {"Đã tưới nước xong!", "Đã làm đất xong!", "Đã gieo hạt xong!", "Đã diệt sâu cỏ xong!", "Đã thu hoạch xong!\nGieo hạt luôn?", "Đã bón phân xong!", "Đã chăm sóc xong!"}
        };
        // Strings ending in a space or starting with one are fragments joined with a number or
        // name. For example, "Đã bán " + 3 + " con!..." builds the sale result from
        // sellMessages[1] and [2].
        farmWarnings = new String[]{
            "Kho đã hết giống!\nVào cửa hàng mua thêm?",
            "Hết giống rồi!\nMua thêm giống ",
            "Hết thuốc trừ sâu rồi!\nBạn có muốn mua thêm?",
            "Hết thuốc diệt cỏ rồi!\nBạn có muốn mua thêm?",
            "Kho đã hết phân bón\nBạn có muốn mua thêm?"
        };
        farmName = "farm";
        logoutLabel = "Đăng xuất";
        cropMessages = new String[]{"Cây không có sâu cỏ!", "Tất cả cây đều khỏe!", "Cây đã đến giờ thu hoạch!\nThu hoạch ngay không?", "Không có gì để thu hoạch!", "Không có việc để làm!"};
        copyErrors = new String[]{"Bạn cần phải chỉ vào nhân vật muốn sao chép!", "Có lỗi xảy ra! Bạn có muốn thử lại không?", "Có lỗi xảy ra!"};
        String[] ss = {"Đang hack chờ xíu...", "Hack thời gian thu hoạch thành công!", "Vừa hack rùi, hack gì nữa!"};
        feedMessages = new String[][]{
            {"Không đói", "No bụng", "Hết thức ăn", "Chưa hỗ trợ"},
            {"Đang cho ăn...", "Đã cho ăn xong!", "Không cho ăn\nTất cả đều không đói", "Thức ăn không đủ!\nBạn có muốn mua thêm?"}
        };
        healMessages = new String[][]{
            {"Đang chữa bệnh...", "Đã chữa bệnh xong!", "Không con nào bị bệnh\nTất cả đều khỏe", "Đang bơm thuốc bổ ", "Đã bơm thuốc bổ xong!", "Tất cả đều khỏe\nKhông cần thuốc bổ"},
            {"Khỏi tiêu chảy", "Hết thuốc tiêu chảy", "Khỏi cúm", "Hết thuốc cúm", "Đã bơm thuốc", "Hết thuốc bổ!\nBạn có muốn mua thêm?", "Không đủ thuốc!\nBạn có muốn mua thêm?"}
        };
        sellMessages = new String[]{"Đang bán chờ xíu...", "Đã bán ", " con!\nVào cửa hàng mua thêm?", "Em còn nhỏ", "Bơm thuốc bổ đã", "Bye bye T.T", "Không có gì để bán!"};
        dialogButtons = new String[]{"Đồng ý", "OK", "Có", "Không", "Hủy", "Bật", "Tắt"};
        autoChatMessages = new String[][]{
            {"AutoChat", "Cài đặt AutoChat", "Đặt nội dung", "Hướng dẫn", "Mỗi tin nhắn kết thúc bằng /n\nVí dụ: hihi/nhaha/nhehe\nThời gian nghỉ tính bằng giây", "nhihi/nhaha/nhehe", "Đã khởi động AutoChat", "AutoChat đã dừng lại", "Thời gian nghỉ", "Lưu cài đặt thành công!", "Bộ gõ máy", "Bộ gõ game"},
            {"Cài đặt Auto Kiss", "Đã khởi động Auto Kiss", "Auto Kiss đã dừng lại"}
        };
        greetings = new String[]{"Dậy sơm thế?", "Chúc buổi sáng tốt lành!", "Trưa rùi kìa", "Online vui vẻ!", "Không học bài à =.=", "Không ngủ à?"};
        autoReplyMessages = new String[]{"Bật auto trả lời", "Tắt auto trả lời", "Bật auto giúp đỡ", "Tắt auto giúp đỡ", "Auto trả lời đã khởi động", "Auto trả lời đã dừng lại", "Auto giúp đỡ đã khởi động", "Auto giúp đỡ đã dừng lại", "Bạn đã trả lời đúng ", " câu hỏi tiếng Anh !", "Bạn đã trả lời đúng ", " câu hỏi tiếng Việt !"};
        unknownCommand = "Unknow Command ";
        changeZoneLabel = "Chuyển khu";
        changeMapLabel = "Chuyển map";
        String[] ss1 = {"No bụng", "Hết bệnh", "Khỏe mạnh", "Có cây trồng được thu hoạch\nGieo hạt luôn không?"};
        // The help text gives the key format "code:seconds", comma-separated. For example,
        // "-3:1,-4:5,-5:0" means -3 after 1 s, -4 after 5 s, then -5 at once, and then it repeats.
        // The rest interval is in milliseconds.
        autoClickMessages = new String[]{"Cài đặt Auto Click", "Đặt phím", "Mã phím:Thời gian (Nhiều mã cách nhau bằng dấu \",\"):", "Quãng nghỉ (milli giây):", "Phím điều khiển (bật/tắt):", "Mã phím:", "Ấn phím này sau (giây):", "Lưu", "Hủy", "Lấy mã phím", "- Phím điều khiển để Bật hoặc Tắt Auto. Mã phím thường dùng: Gọi = -10, (*) = 42, (#) = 35", "- Quãng nghỉ là thời dừng để chống lag tính bằng milli giây (1s = 1000ms).", "- Mã phím:Thời gian => VD: -3:1,-4:5,-5:0 nghĩa là nhấn phím sang trái (-3) sau 1 giây => 5 giây sau thì nhấn sang phải (-4) => rùi ngay lập tức nhấn OK (-5) => 1 giây sau quay lại nhấn sang trái (-3) ...cứ tiếp tục như vậy.", "Bằng 0 sẽ ấn ngay khi tới lượt phím này", "Lỗi!", "Không được để trống!", "2.5.0autoclick", "Lưu cài đặt AutoClick thành công!", "Nhấn phím để lấy mã...", "Auto Click đã dừng lại!", "Có lỗi xảy ra.\nCài đặt AutoClick không hợp lệ!", "Có lỗi xảy ra.\nVui lòng kiểm tra lại cài đặt AutoClick!", "AutoClick chưa được cài đặt!", "AutoClick đã kích hoạt!", "Cài đặt"};
        // Here and in speedMod, accountMenu, chatModeMessages and smartAutoMessages, entry 0 is a
        // lowercase token rather than a label.
        npcMessages = new String[]{"npclist", "Thêm NPC thành công!", "Thêm NPC thành công!", "Xóa D.S NPC", "Danh sách NPC đã bị xóa!", "D.Sách NPC", "Thêm NPC"};
        speedMod = new String[]{"modspeed", "Speed vs Light", "Tốc độ", "Ánh sáng"};
        accountMenu = new String[]{"listacc", "Thêm NV", "Chuyển NV"};
        feedCommand = "Cho ăn mày";
        autoFishMessages = new String[]{" con", "Auto câu cá đã kích hoạt!", "Auto câu cá chưa được kích hoạt!", "Auto câu cá đã tắt!", "Bật AutoFish", "Auto Fish"};
        buyMessages = new String[]{"Mua tối đa 99 vật phẩm!", "Số lượng mua quá nhiều!"};
        // These two fields are declared after this block. Plain assignment to them here is legal
        // Java because nothing reads them first.
        chatModeMessages = new String[]{"modchat", "Kiểu gõ TV", "Telex", "Vni", "Normal", "Lưu cài đặt thành công!"};
        smartAutoMessages = new String[]{"smartauto", "Smart Auto", "Đang kết nối lại", "Tự động kết nối lại sau ", " giây"};
        jewelMessages = new String[]{"Auto Jewel", "bán Kim Cương Xanh!", "bán Ngọc Huyền Bí!", "Ban KCX", "Ban NHB", "mua Kim Cương Xanh bằng lượng!", "mua Ngọc Huyền Bí bằng lượng!", "ghép Kim Cương Hi Vọng!", "ghép Kim Cương Tím!", "đổi Ngọc Huyền Bí bằng điểm chuyên cần!", "Có lỗi xảy ra!", "Dừng", "Đang auto ", "\nBạn có muốn dừng lại không?", "Bán K.C.X", "Bán N.H.B", "Mua K.C.X (Xu)", "Mua N.H.B (Xu)", "Mua K.C.X (Lượng)", "Mua N.H.B (Lượng)", "Ghép K.C.H.V", "Ghép K.C.T", "Đổi N.H.B", "Bắt đầu ", "\nNếu bạn ra khỏi Khu Mua Sắm auto sẽ tự động dừng lại!", "Đã nạp menu Auto Jewel\nVào menu tiện ích để sử dụng!"};
        diamondMessages = new String[]{"Tắt Auto", "Bật Auto", "Reset bộ đếm", "kcx: +", "nhb: +", "Rương đồ đã đầy!", "Combo x", "Thời gian nghỉ (ms)", "Auto Menu", "Khu mua sắm", "Thời gian nghỉ không hợp lệ!", "Thời gian chờ (ms)", "Thời gian chờ không hợp lệ!", "2.5.0diamond", "Bỏ hết NHB", "Bỏ hết KCX", "Cài đặt"};
    }

    /**
     * Every table is null afterwards. Any lookup before the next cinitclone() call throws
     * NullPointerException.
     */
    public static void clears() {
        waitText = null;
        mainMenu = null;
        utilityMenu = null;
        farmActions = null;
        animalActions = null;
        sellActions = null;
        farmProgress = null;
        farmWarnings = null;
        farmName = null;
        cropMessages = null;
        logoutLabel = null;
        copyErrors = null;
        feedMessages = null;
        healMessages = null;
        sellMessages = null;
        dialogButtons = null;
        autoChatMessages = null;
        greetings = null;
        unknownCommand = null;
        autoReplyMessages = null;
        changeZoneLabel = null;
        changeMapLabel = null;
        autoClickMessages = null;
        npcMessages = null;
        speedMod = null;
        accountMenu = null;
        feedCommand = null;
        autoFishMessages = null;
        buyMessages = null;
        jewelMessages = null;
        diamondMessages = null;
        chatModeMessages = null;
        smartAutoMessages = null;
        splitTokens = null;
    }

    /**
     * Keep these without initializers. An "= null" here would run after the static block and wipe
     * the values it assigned.
     */
    public static String[] chatModeMessages;
    public static String[] smartAutoMessages;
}
