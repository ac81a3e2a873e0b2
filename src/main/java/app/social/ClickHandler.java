/*
 * Command that, when executed, passes its stored Sfx and construction site to Sfx.selectSite.
 */
package app.social;

public final class ClickHandler implements Command {
    private Sfx sfx;
    private final ConstructionSite site;

    ClickHandler(Sfx sfx, ConstructionSite site) {
        this.sfx = sfx;
        this.site = site;
    }

    public final void execute() {
        Sfx.selectSite(sfx, site);
    }
}
