package com.fr.stable.web;

/**
 * Makes the weblet (the kind of web view) of a requested resource; modules register theirs.
 */
public interface WebletCreator {
}
