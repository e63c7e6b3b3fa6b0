package com.fr.report.core.cal;

import com.fr.report.core.cal.layer.LayerSheetExecuter;

import java.util.List;

/**
 * What is done with each group of family members whose rows overlap, in order from the top of
 * the sheet: the first member of the group, the group, and the last row the group covers.
 */
public interface FamilyMemberIteratorAction {

    /**
     * True stops the iteration.
     */
    boolean run(LayerSheetExecuter.LayerFamilyMember fmw, List concurrent, int bottom);
}
