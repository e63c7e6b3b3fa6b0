package com.fr.privilege.allocation;

import java.util.HashSet;

/**
 * The things granted to a role: among them the names of the data connections it may use.
 */
public interface Allocation {

    /**
     * An untyped set, so callers cast each element they take from it.
     */
    HashSet getDSPrivilege();
}
