package com.fr.page;

import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLable;

/**
 * The paging attributes of a sheet: the rows and columns repeated at the head and foot of every
 * page (-1 for none) and the cell the view is frozen at.
 */
public interface ReportPageAttrProvider extends XMLable {

    /**
     * Each From/To pair is one range of rows. -1 in a field means there is no range.
     */
    int getRepeatHeaderRowFrom();

    void setRepeatHeaderRowFrom(int i);

    int getRepeatHeaderRowTo();

    void setRepeatHeaderRowTo(int i);

    int getRepeatFooterRowFrom();

    void setRepeatFooterRowFrom(int i);

    int getRepeatFooterRowTo();

    void setRepeatFooterRowTo(int i);

    /**
     * The column pairs work like the row pairs above, with -1 likewise meaning none.
     */
    int getRepeatHeaderColumnFrom();

    void setRepeatHeaderColumnFrom(int i);

    int getRepeatHeaderColumnTo();

    void setRepeatHeaderColumnTo(int i);

    int getRepeatFooterColumnFrom();

    void setRepeatFooterColumnFrom(int i);

    int getRepeatFooterColumnTo();

    void setRepeatFooterColumnTo(int i);

    /**
     * Whether no row or column is repeated.
     */
    boolean isUnUsed();

    ColumnRow getFreezeColumnRow();

    Object clone() throws CloneNotSupportedException;
}
