/*
 * Plain holder for a listing's name, description, image and icon URLs, footer, type code and
 * items. The constructor ignores its router argument.
 */
package app.friends;

import java.util.Vector;

public final class ListingInfo {
    public String name;
    public String description;
    public String imageUrl;
    public String footer;
    public int typeCode;
    public Vector items;
    public String iconUrl;

    public ListingInfo(MessageRouter router) {
    }
}
