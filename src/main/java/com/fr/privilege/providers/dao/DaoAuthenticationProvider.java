package com.fr.privilege.providers.dao;

import com.fr.privilege.providers.AuthenticationProvider;

/**
 * Authentication against the platform's own user store.
 */
public interface DaoAuthenticationProvider extends AuthenticationProvider {
}
