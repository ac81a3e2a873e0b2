package app.game;

/**
 * The game's UI texts. Constants is the same table under the name that other files use.
 */
public class Texts {
    public static final String select = "Chọn";
    public static final String join = "Vào";
    public static final String refresh = "Làm mới";
    public static final String info = "Thông tin";
    public static final String menu = "Menu";
    public static final String back = "Trở lại";
    /** The kind of room, by the index that RoomScreen.selectRoom takes; 3 is the match-three battle. */
    public static final String[] roomNames = {"Bình dân", "Trung cấp", "Cao cấp", "Đối kháng"};
    public static final String[] altRoomNames = {"BD", "TC", "CC", "ĐK"};
    public static final String roomGroup = "Nhóm ";
    /** A room's status byte: 0 free, 1 busy, 2 full. */
    public static final String[] roomStatus = {"Vắng", "Đông", "Đầy"};
    public static final String table = "Bàn ";
    public static final String locked = "Khóa";
    public static final String playing = "Đang chơi";
    public static final String ready = "Sẵn sàng";
    public static final String leave = "Rời bàn";
    public static final String owner = "Chủ bàn";
    public static final String emptySeat = "Trống";
    public static final String stake = "Cược: ";
    public static final String KICKED = "Bạn đã bị mời ra khỏi bàn";
    public static final String NOTICE = "Một người chơi đã rời bàn";
    public static final String GAME_CLOSED = "Trò chơi đã đóng";

    // Friend list and player profile
    public static final String VIEW = "Xem";
    public static final String ACTION = "Thực hiện";

    public static String currencySuffix() {
        return " xu";
    }
}
