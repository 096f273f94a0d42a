// Stand-in for the host's job scheduler service (outside code not available here).
package com.ibm.usmi.services.scheduler;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.utils.MessageException;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.task.ITask;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public interface IJobService {

    Long addJob(String jobName, List<ITask> tasks, List<IManageableElement> targets, int childFailureMode,
            int retryCount, int retryPeriodMinutes, Date startDate, Date endDate, String recurPattern,
            int recurrenceCount, int dayOfMonth, int monthsOfYear, int weeksOfYear, int daysOfWeek,
            int repeatEvery, Date repeatEndDate, List<Property> taskProperties, String taskPropertiesOid,
            int concurrentLimit, int schedulerId, long notificationId, String credentialOid, Locale locale)
            throws MessageException;

    IJob getJob(Long jobId);

    boolean executeJob(IJob job);
}
