/*
 * Command that, when onComplete runs, passes its stored Remover and ProgressMarker to the static
 * Remover.removeMarker.
 */
package app.cards;

public final class ActionHandler implements Command {
    private Remover owner;
    private final ProgressMarker target;

    public void onComplete() {
        Remover.removeMarker(owner, target);
    }

    ActionHandler(Remover screen, ProgressMarker cell) {
        this.owner = screen;
        this.target = cell;
    }
}
