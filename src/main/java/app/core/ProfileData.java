/*
 * Holds profile fields (name, type, entries and text strings); the constructor takes a Network but
 * sets nothing.
 */
package app.core;

import java.util.Vector;

public final class ProfileData
{
    public String name;

    public int type;

    public Vector entries;

    public String title;
    public String text;
    public String extra;
    public String url;

    public ProfileData(Network network)
    {
    }
}
