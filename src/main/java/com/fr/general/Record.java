package com.fr.general;

/**
 * A kind of statistics record: the table its rows go to.
 */
public interface Record {

    String getTableName();
}
