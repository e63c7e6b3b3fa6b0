package com.fr.stable.script;

/**
 * A reference to the position of the current row (as opposed to a cell's value); name spaces
 * answer it with the row's number. The formula stand-in does not parse one.
 */
public class CRAddress {
}
