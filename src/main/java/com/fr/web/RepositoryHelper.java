package com.fr.web;

import com.fr.stable.web.Repository;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.SessionIDInfor;

/**
 * Gets back from a Repository to the view of its session.
 */
public class RepositoryHelper {

    private RepositoryHelper() {
    }

    /**
     * The view the repository was built over; null for a repository of no view.
     */
    public static SessionIDInfor getSessionIDInfor(Repository repo) {
        return repo instanceof ReportRepositoryDeal ? ((ReportRepositoryDeal) repo).getSessionIDInfor() : null;
    }
}
