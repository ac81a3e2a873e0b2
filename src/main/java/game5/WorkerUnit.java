/*
 * Enemy variant that collects seeds. prepare hides a dead unit while seeds of its kind exist,
 * chooseTarget sends a hidden unit to a random seed of its kind, and resetPath picks up a seed
 * within 2 units, removes it from ContactOps.seeds and Config.objects, revives the unit and
 * reports it through ContactOps.collectSeed. A visible unit whose tag differs from targetTag heads
 * toward a WorkerUnit with that tag.
 */
package game5;

public class WorkerUnit extends Enemy
{

    public byte kind;

    /**
     * When equal to tag the unit idles and has no delay jitter.
     */
    public int targetTag = 0;

    public WorkerUnit(int x, int y, int level, byte role)
    {
        super(x, y, level, role);


    }

    public void update()
    {
        super.update();
    }

    public final void aimAtTarget()
    {
        super.aimAtTarget();
        // A visible unit on its own tag has its range capped at 150.
        if (!this.hidden && tag == targetTag && this.range > 150)
        {
            this.range = 150;
        }
    }

    public void reset()
    {
    }

    public Seed findTarget()
    {
        // Requires a non-empty list for this kind; chooseTarget checks the size before calling.
        Seed s = (Seed) ContactOps.seeds[kind].elementAt(MathUtil.random(ContactOps.seeds[kind].size()));
        return s;
    }

    public final void chooseTarget()
    {
        // A visible unit already on its target tag stays idle.
        if (!this.hidden && targetTag == tag)
        {
            this.idle();
            return;
        }
        MoveData destination = new MoveData();
        if (this.hidden && ContactOps.seeds[kind].size() > 0)
        {
            Entity closestSeed = findTarget();
            if (closestSeed != null)
            {
                destination.x = closestSeed.posX;
                destination.y = closestSeed.posY;
                this.mode = 2;
                this.moveTarget = destination;
                return;
            }
            idle();
            return;
        }


        // Units of kind 1 search even when off screen; other kinds idle outside the view.
        if (kind != 1 && !Config.isInView(this.posX, this.posY))
        {
            idle();
            return;
        }
        // Tim dong doi co cung tag
        int size = Config.actors.size();
        // Takes the first WorkerUnit whose tag equals targetTag; with no match, destination keeps
        // its default MoveData.
        for (int i = 0; i < size; i++)
        {
            Actor displayObj = (Actor) Config.actors.elementAt(i);
            if (displayObj instanceof WorkerUnit)
            {
                if (displayObj.tag != targetTag)
                {
                    continue;
                }
                destination = new MoveData(displayObj.posX, displayObj.posY);
                break;
            }
        }
        moveTo(destination);
    }

    public void moveTo(MoveData destination)
    {
    }

    public final void resetPath()
    {
        int size = ContactOps.seeds[kind].size();
        if (this.dead && this.hidden && size > 0)
        {
            for (int i = 0; i < size; i++)
            {
                Seed closestSeed = (Seed) ContactOps.seeds[kind].elementAt(i);
                // A seed counts as reached only within 2 units on both axes; the first match is
                // collected.
                if (MathUtil.abs(closestSeed.posX - posX) > 2 || MathUtil.abs(closestSeed.posY - posY) > 2)
                {
                    continue;
                }
                ContactOps.seeds[kind].removeElement(closestSeed);
                Config.objects.removeElement(closestSeed);
                this.dead = false;
                this.hidden = false;
                this.mode = 1;
                ContactOps.refresh();
                ContactOps.collectSeed(closestSeed.seedType, tag);
                break;
            }
        }
        super.resetPath();
        // Other-tag units get a random shortened delay, e.g. kind 1 with random 30 gives 100 - 30
        // = 70; on-target units keep 100.
        delay = 100 - (targetTag != tag ? kind * MathUtil.random(70) : 0);
    }

    public final void prepare()
    {
        // With no seeds of this kind left, the unit is made visible again.
        if (ContactOps.seeds[kind].size() == 0)
        {
            hidden = false;
            return;
        }
        if (!dead || hidden)
        {
            return;
        }
        hidden = true;
    }
}
