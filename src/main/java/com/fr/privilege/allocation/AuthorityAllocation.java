package com.fr.privilege.allocation;

/**
 * What the platform grants a role.
 */
public interface AuthorityAllocation {

    /**
     * One is reached per role through AuthorityControlFilter.getAuthorityAllocation.
     */
    Allocation getAllocation();
}
