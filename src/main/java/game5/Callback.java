/*
 * Listener whose fire call hands its stored owner and farm plot to ContactOps.handlePlot.
 */
package game5;

final public class Callback implements Listener
{

    private ContactOps owner;
    private final FarmPlot target;

    Callback(ContactOps owner, FarmPlot target)
    {
        this.owner = owner;
        this.target = target;
    }

    public final void fire()
    {
        ContactOps.handlePlot(owner, target);
    }
}
