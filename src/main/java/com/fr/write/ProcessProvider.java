package com.fr.write;

import com.fr.base.Parameter;
import com.fr.stable.web.Repository;

import javax.servlet.http.HttpServletRequest;

/**
 * The bridge to a report process (a workflow whose tasks hand reports from user to user),
 * registered as "processBridge" by a process module. None is registered in this server.
 */
public interface ProcessProvider {

    /**
     * Whether the user of the request may work on the task.
     */
    boolean isValidTaskUser(HttpServletRequest req, long taskId);

    /**
     * Name, state and sender of the task with this id; isValidTaskUser decides whether the
     * request's user may act on it.
     */
    String getTaskName(long taskId);

    String getTaskState(long taskId);

    String getTaskSender(long taskId);

    /**
     * The parameters the task computes its report with.
     */
    Parameter[] getTaskParameters(long taskId, Repository repo);
}
