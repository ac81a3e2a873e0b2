/*
 * Plain holder for group fields; the constructor takes a session but sets none of them.
 */
package app.cards;

import java.util.Vector;

public final class GroupInfo {

    public int level;
    public String name;
    public String status;
    public Vector entries;
    public String description;
    public String ownerName;
    public String subtitle;

    public GroupInfo(Session session) {
    }

}
