/*
 * Stand-in for the outside user platform: its users. Only the members that the server calls.
 */
package com.fr.fs.control;

public class UserControl {

    /**
     * The super manager is no row of the user table, so the id is one that no user can have.
     */
    private static final long SUPER_MANAGER_ID = -999;
    private static final UserControl INSTANCE = new UserControl();

    private UserControl() {
    }

    public static UserControl getInstance() {
        return INSTANCE;
    }

    public long getSuperManagerID() {
        return SUPER_MANAGER_ID;
    }
}
