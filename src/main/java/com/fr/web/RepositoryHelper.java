package com.fr.web;

import com.fr.stable.web.Repository;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.SessionIDInfor;

/**
 * Helpers for repositories.
 */
public class RepositoryHelper {

    private RepositoryHelper() {
    }

    /**
     * The view whose output the repository takes; null when it takes none.
     */
    public static SessionIDInfor getSessionIDInfor(Repository repo) {
        // Other Repository kinds give null, and so does a null repo, since instanceof is false for
        // null.
        return repo instanceof ReportRepositoryDeal ? ((ReportRepositoryDeal) repo).getSessionIDInfor() : null;
    }
}
