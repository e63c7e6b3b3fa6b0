package com.fr.report.core.cal;

import com.fr.report.cell.TemplateCellElement;

import java.util.List;

/**
 * A template cell in the family tree of a sheet: its left and up parent cells (null when it has
 * none) and the cells that have it as a parent.
 */
public class FamilyMember {

    public TemplateCellElement current;
    public FamilyMember leftParent;
    public FamilyMember upParent;
    /**
     * The constructor leaves this null, not empty; it must be set or checked for null before use.
     */
    public List sons;

    public FamilyMember(TemplateCellElement current, FamilyMember leftParent, FamilyMember upParent) {
        this.current = current;
        this.leftParent = leftParent;
        this.upParent = upParent;
    }
}
