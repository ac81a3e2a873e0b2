/*
 * Groups one user's public profile fields, which the constructor leaves at their defaults.
 */
package app.social;

import java.util.Vector;

public final class ProfileData {

    public int userId;

    public String name;

    public String language;

    public String birthday;

    public String motto;

    public String location;

    public Vector tags;

    public ProfileData(Connection connection) {
    }

}
