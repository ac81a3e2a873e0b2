/*
 * When executed, hands the Sfx and crop plot it was built with to Sfx.onPlotSelected.
 */
package game4;

public final class CallbackAction implements Command {
   private Sfx sfx;
   private final CropPlot plot;

   CallbackAction(Sfx sfx, CropPlot plot) {
      this.sfx = sfx;
      this.plot = plot;
   }

   public final void execute() {
      Sfx.onPlotSelected(this.sfx, this.plot);
   }
}
