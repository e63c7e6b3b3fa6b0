package com.fr.base.fservice;

/**
 * Checks for messages to show a signed-in user.
 */
public interface ToastChecker {
}
