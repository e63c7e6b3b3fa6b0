package com.fr.privilege.base;

/**
 * How the platform checks the privileges of a request.
 */
public interface PrivilegeFilter {
}
