// Stand-in for a scheduled host job (outside code not available here).
package com.ibm.usmi.services.scheduler;

import java.util.List;

public interface IJob {

    List<IJobActivation> getActivations();
}
