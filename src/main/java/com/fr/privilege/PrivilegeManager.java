package com.fr.privilege;

import com.fr.general.FArray;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;

import java.util.ArrayList;
import java.util.List;

/**
 * The privileges of the server: how users are authenticated and requests checked (by the user
 * platform), and the roles of the current user, which a calculation knows as fr_userrole.
 */
public class PrivilegeManager {

    /**
     * The name under which a calculation knows the current user's roles.
     */
    public static final String USER_ROLE = "fr_userrole";

    private static final PrivilegeManager INSTANCE = new PrivilegeManager();

    private PrivilegeManager() {
    }

    public static PrivilegeManager getInstance() {
        return INSTANCE;
    }

    /**
     * How the user platform authenticates; none, as no platform runs in this program.
     */
    public AuthenticationProvider getAuthenticationProvider() {
        // Always null here, so callers must handle the absence of a provider.
        return null;
    }

    /**
     * How the user platform checks requests; none, as no platform runs in this program.
     */
    public PrivilegeFilter getPrivilegeFilter() {
        return null;
    }

    /**
     * The current user's roles: the value of fr_userrole in the calculation, an array or a text of
     * roles separated by commas; none when it has no such value.
     */
    public static String[] getRoleFromCalculator(Calculator calculator) {
        // A null calculator reads as no value, so it gives no roles.
        Object value = calculator == null ? null : calculator.resolveVariable(USER_ROLE);
        List<String> roles = new ArrayList<String>();
        if (value instanceof FArray) {
            for (int i = 0; i < ((FArray) value).length(); i++) {
                // Array elements are kept as they are, even when empty or padded. Only the text
                // form is split and trimmed.
                roles.add(String.valueOf(((FArray) value).elementAt(i)));
            }
        } else if (value instanceof Object[]) {
            for (Object o : (Object[]) value) {
                roles.add(String.valueOf(o));
            }
        } else if (value != null && value != Primitive.NULL) {
            for (String role : value.toString().split(",")) {
                // Blank pieces are dropped, so "a, ,b" gives the roles a and b.
                if (role.trim().length() > 0) {
                    roles.add(role.trim());
                }
            }
        }
        // Never null: when there are no roles, the result is an empty array.
        return roles.toArray(new String[roles.size()]);
    }
}
