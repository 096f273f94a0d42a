// Stand-in for the host's task service (outside code not available here).
package com.ibm.usmi.services.task;

public interface ITaskService {

    ITask getByTaskID(String taskId);
}
