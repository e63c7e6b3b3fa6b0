package com.fr.privilege.filter;

import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.base.PrivilegeFilter;

/**
 * A privilege check by what is granted to each role.
 */
public interface AuthorityControlFilter extends PrivilegeFilter {

    /**
     * What is granted to the role; null when nothing is set for it.
     */
    AuthorityAllocation getAuthorityAllocation(String role);
}
