// Stand-in for a host task definition (outside code not available here).
package com.ibm.usmi.services.task;

public interface ITask {

    IDisplayInfo getDisplayInfo();
}
