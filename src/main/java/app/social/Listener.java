/*
 * Callback that receives a GameEvent through its one handle method.
 */
package app.social;

public interface Listener {
  
  void handle(GameEvent event);
  
}
