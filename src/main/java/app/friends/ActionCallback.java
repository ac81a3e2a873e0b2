/*
 * Adapts a Command so that running it passes the stored owner and plot to Sfx.handlePlot.
 */
package app.friends;

final class ActionCallback implements Command {
    private Sfx owner;
    private final LandPlot target;

    ActionCallback(Sfx owner, LandPlot target) {
        this.owner = owner;
        this.target = target;
    }

    public final void run() {
        Sfx.handlePlot(owner, target);
    }
}
