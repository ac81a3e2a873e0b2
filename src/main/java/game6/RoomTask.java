/*
 * A command that, when run, passes its stored room and plot cell to Sfx.processCell.
 */
package game6;

final class RoomTask implements Command {
    private Sfx room;
    private final PlotCell cell;

    public final void run() {
        Sfx.processCell(this.room, this.cell);
    }

    RoomTask(Sfx room, PlotCell cell) {
        this.room = room;
        this.cell = cell;
    }
}
