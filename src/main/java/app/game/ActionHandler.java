/*
 * Command object whose run() hands its stored screen and crop plot to Sfx.handlePlot.
 */
package app.game;

public final class ActionHandler implements Command {
    private final CropPlot target;
    private Sfx owner;

    ActionHandler(Sfx screen, CropPlot plot) {
        this.owner = screen;
        this.target = plot;
    }

    public final void run() {
        Sfx.handlePlot(this.owner, this.target);
    }
}
