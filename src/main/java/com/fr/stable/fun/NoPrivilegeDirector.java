package com.fr.stable.fun;

/**
 * Plug-in that answers requests without privilege.
 */
public interface NoPrivilegeDirector {
}
