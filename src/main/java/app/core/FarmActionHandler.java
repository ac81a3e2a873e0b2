/*
 * Wraps a stored owner and farm plot so that run() later hands both to Sfx.openPlot.
 */
package app.core;

public final class FarmActionHandler implements Updatable {

    private Sfx owner;
    private final FarmPlot target;

    FarmActionHandler(Sfx owner, FarmPlot target) {
        this.owner = owner;
        this.target = target;
    }

    public final void run() {
        Sfx.openPlot(owner, target);
    }
}
