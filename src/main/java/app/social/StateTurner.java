package app.social;

import app.social.main.GameCanvas;

/**
 * Turns the facing direction stored in {@link GameState} according to the
 * key held down this frame, and marks the state as changed when a turning
 * key is pressed.
 */
public final class StateTurner implements Command {
  
  StateTurner(final Session world) { }
  
  /**
   * Maps the current direction and the pressed key onto the next direction.
   */
  public final void advanceState() {
    
    // The facing is read once here and written back at the end only if the changed flag is set.
    int facing = GameState.current().facing;
    // Keys are tested in the order 8, 2, 6, 4, so only the first held key turns the facing this
    // frame.
    if (GameCanvas.isKeyDown(8)) {
      // A facing not listed for a key keeps its value, but the state is still marked changed.
      if (facing == 0)       { facing = 5;    } else
      if (facing == 1)       { facing = 4;    } else
      if (facing == 3)       { facing = 6;    } else
      if (facing == 2)       { facing = 7;    } else
      if (facing == 4)       { facing = 7;    }
      GameState.current().changed = true;
    } else
    if (GameCanvas.isKeyDown(2)) {
      if (facing == 4)       { facing = 1;    } else
      if (facing == 5)       { facing = 0;    } else
      if (facing == 6)       { facing = 3;    } else
      if (facing == 7)       { facing = 4;    } else
      if (facing == 3)       { facing = 0;    }
      GameState.current().changed = true;
    } else
    if (GameCanvas.isKeyDown(6)) {
      if (facing == 0)       { facing = 3;    } else
      if (facing == 1)       { facing = 2;    } else
      if (facing == 3)       { facing = 4;    } else
      if (facing == 4)       { facing = 2;    } else
      if (facing == 6)       { facing = 7;    } else
      if (facing == 5)       { facing = 3;    }
      GameState.current().changed = true;
    } else
    if (GameCanvas.isKeyDown(4)) {
      if (facing == 1)       { facing = 3;    } else
      if (facing == 2)       { facing = 1;    } else
      if (facing == 3)       { facing = 0;    } else
      if (facing == 6)       { facing = 5;    } else
      if (facing == 7)       { facing = 6;    } else
      if (facing == 4)       { facing = 3;    }
      GameState.current().changed = true;
    }
    // The flag may already be set before this call, so the facing can be written back even when no
    // key was held.
    if (GameState.current().changed) {
      GameState.current().facing = facing;
    }
  }
  
}
