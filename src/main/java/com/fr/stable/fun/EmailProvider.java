package com.fr.stable.fun;

/**
 * Plug-in that sends mail.
 */
public interface EmailProvider {
}
