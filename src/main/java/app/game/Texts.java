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
    /**
     * The same rooms in the same order, used when Softkeys.useAltRoomNames is set.
     */
    public static final String[] altRoomNames = {"BD", "TC", "CC", "ĐK"};
    public static final String roomGroup = "Nhóm ";
    /** A room's status byte: 0 free, 1 busy, 2 full. */
    public static final String[] roomStatus = {"Vắng", "Đông", "Đầy"};
    /**
     * Followed by the table's number in the table list.
     */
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
    // The card game
    public static final String startGame = "Bắt đầu";
    public static final String playCards = "Đánh";
    public static final String invalidPlay = "Bài không hợp lệ";
    /**
     * Starts with a space, since it comes after a name.
     */
    public static final String wins = " thắng";

    // The shop (ShopScreen, ItemButton)
    public static final String buy = "Mua";
    /**
     * Followed by the bought item's name.
     */
    public static final String bought = "Đã mua ";
    /** The value of a special item. */
    public static final String[] itemLabels = {"Giá trị: "};
    public static final String levelLabel = "Cấp: ";
    public static final String statLabel = "Tiền: ";
    /** The second part of a price. */
    public static final String goldSuffix = " lượng";

    // The farm (Sfx), its plot menu and the owner's page (ItemStatRow).
    public static final String done = "Xong";
    public static final String water = "Tưới nước";
    public static final String harvest = "Thu hoạch";
    public static final String visitFriend = "Thăm bạn";
    public static final String nothingToDo = "Chưa có việc";
    public static final String nameLabel = "Tên: ";
    /**
     * Four labels, kept in this order.
     */
    public static final String[] statLabels = {"Ô đất: ", "Cây trồng: ", "Vật nuôi: ", "Cây chín: "};
    /**
     * The same text as levelLabel.
     */
    public static final String valueLabel = "Cấp: ";
    public static final String badgeLabel = "Huy hiệu";

    // The match-three battle (MatchBoard).
    public static final String RESULT_TITLE = "Bỏ lượt";
    public static final String DIALOG_TITLE = "Đóng";
    /** The battle's resource pack. */
    public static final String MATCH_MUSIC = "match";

    /** The text after each fighter's name: none. */
    public static String getStatusText() {
        return "";
    }

    // Friend list and player profile
    public static final String VIEW = "Xem";
    public static final String ACTION = "Thực hiện";

    /**
     * With a leading space, since it follows an amount.
     */
    public static String currencySuffix() {
        return " xu";
    }
}
