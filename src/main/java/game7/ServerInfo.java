/*
 * Holds a server entry's title, subtitle, icon name, description, url, index and items; the
 * constructor ignores its argument.
 */
package game7;

import java.util.Vector;

public final class ServerInfo
{

    public ServerInfo(Network network)
    {
    }

    public String title;

    public String subtitle;

    public String iconName;

    public String description;

    public String url;

    public int index;

    public Vector items;
}
