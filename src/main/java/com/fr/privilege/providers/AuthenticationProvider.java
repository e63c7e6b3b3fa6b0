package com.fr.privilege.providers;

/**
 * How the platform authenticates its users.
 */
public interface AuthenticationProvider {
}
