/*
 * Command that moves the shared GameState cursor among slots 0 to 7, depending on which of keys 8,
 * 2, 6 and 4 is pressed. Each key has its own slot-to-slot mapping. Keys are checked in that
 * order, and only the first pressed key is handled.
 */
package game4;

import game4.main.Game;

// Moves the selection cursor between the eight slots when keys 8, 2, 6 or 4 are pressed
public final class OrientCycler
  implements Command
{
  OrientCycler(GameScreen screen) {}

  public final void execute()
  {
    int i = GameState.getInstance().cursor;
    // Any handled key sets changed, even when the current slot has no mapping and stays put, as
    // key 8 does on slot 6.
    if (Game.isKeyPressed(8))
    {
        if (i == 0)
            i = 5;
        else if (i == 1)
            i = 4;
        else if (i == 3)
            i = 6;
        else if (i == 2)
            i = 7;
        else if (i == 4)
            i = 7;
        GameState.getInstance().changed = true;
    }
    else if (Game.isKeyPressed(2))
    {
        if (i == 4)
            i = 1;
        else if (i == 5)
            i = 0;
        else if (i == 6)
            i = 3;
        else if (i == 7)
            i = 4;
        else if (i == 3)
            i = 0;
        GameState.getInstance().changed = true;
    }
    else if (Game.isKeyPressed(6))
    {
        if (i == 0)
            i = 3;
        else if (i == 1)
            i = 2;
        else if (i == 3)
            i = 4;
        else if (i == 4)
            i = 2;
        else if (i == 6)
            i = 7;
        else if (i == 5)
            i = 3;
        GameState.getInstance().changed = true;
    }
    else if (Game.isKeyPressed(4))
    {
        if (i == 1)
            i = 3;
        else if (i == 2)
            i = 1;
        else if (i == 3)
            i = 0;
        else if (i == 6)
            i = 5;
        else if (i == 7)
            i = 6;
        else if (i == 4)
            i = 3;
        GameState.getInstance().changed = true;
    }
    // changed is never cleared here. If it was already true from elsewhere, the cursor is written
    // back with its current or new value.
    if (GameState.getInstance().changed)
    {
        GameState.getInstance().cursor = i;
    }
  }
}
