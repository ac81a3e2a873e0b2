/*
 * Holds a player's profile text fields, entries and id; the constructor sets no fields.
 */
package app.game;

import java.util.Vector;

public final class PlayerProfile {
    public String name;
    public String title;
    public String subtitle;
    public String imageUrl;
    public String status;
    public Vector entries;
    public int id;
    
    public PlayerProfile(Connection reader) {
    }
}
