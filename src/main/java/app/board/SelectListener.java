/*
 * Callback through which a GameEvent is handed on selection.
 */
package app.board;

public interface SelectListener {
    void onSelect(GameEvent event);
}
