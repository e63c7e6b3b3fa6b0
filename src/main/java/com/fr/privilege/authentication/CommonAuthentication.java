package com.fr.privilege.authentication;

/**
 * The credentials that a privilege provider checks.
 */
public interface CommonAuthentication {
}
