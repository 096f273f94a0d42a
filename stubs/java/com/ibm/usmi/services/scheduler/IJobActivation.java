// Stand-in for one run of a host job (outside code not available here).
package com.ibm.usmi.services.scheduler;

public interface IJobActivation {

    /** -1: completed, -2: failed; other values while running. */
    int getStatus();
}
