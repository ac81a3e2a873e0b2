package app.game;

/**
 * One room of the room list (message 6): its id, status and group. RoomScreen adds headers (id
 * -1) before each group and, in grid layouts, fillers (id -2).
 */
public class RoomEntry {
    /**
     * Shown as "Phòng" and the id; -1 marks a header and -2 a filler.
     */
    public byte id;
    /** 0 free, 1 busy, 2 full. */
    public byte status;
    public byte category;

    public RoomEntry() {
    }

    /** The third byte of a room record is not used. */
    public RoomEntry(byte id, byte status, byte unused, byte category) {
        this.id = id;
        this.status = status;
        this.category = category;
    }
}
