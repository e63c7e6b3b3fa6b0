package com.fr.report.core.cal;

/**
 * What is done with each box of a family (see SE.iterateFamilyMembers).
 */
public interface FamilyMemberEachAction {

    /**
     * Called once per son box; it cannot stop the iteration.
     */
    void run(BoxCE box);
}
