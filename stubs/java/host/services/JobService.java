// Stand-in for the host's job scheduler: keeps the jobs added; executing one runs its tasks on its
// targets at once and records one activation with the final status (-1 completed, -2 failed).
package host.services;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.utils.MessageException;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.scheduler.IJob;
import com.ibm.usmi.services.scheduler.IJobActivation;
import com.ibm.usmi.services.scheduler.IJobService;
import com.ibm.usmi.services.task.ITask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class JobService implements IJobService {

    private final Map<Long, Job> jobs = new ConcurrentHashMap<Long, Job>();
    private long next = 1;

    public synchronized Long addJob(String jobName, List<ITask> tasks, List<IManageableElement> targets,
            int childFailureMode, int retryCount, int retryPeriodMinutes, Date startDate, Date endDate,
            String recurPattern, int recurrenceCount, int dayOfMonth, int monthsOfYear, int weeksOfYear,
            int daysOfWeek, int repeatEvery, Date repeatEndDate, List<Property> taskProperties,
            String taskPropertiesOid, int concurrentLimit, int schedulerId, long notificationId,
            String credentialOid, Locale locale) throws MessageException {
        if (jobName == null || tasks == null || tasks.isEmpty()) {
            throw new MessageException("a job needs a name and at least one task");
        }
        for (ITask task : tasks) {
            if (!(task instanceof TaskService.Task)) {
                throw new MessageException("unknown task " + task);
            }
        }
        Long id = next++;
        jobs.put(id, new Job(tasks, targets == null ? new ArrayList<IManageableElement>() : targets,
            taskProperties == null ? new ArrayList<Property>() : taskProperties));
        return id;
    }

    public IJob getJob(Long jobId) {
        return jobs.get(jobId);
    }

    /** Runs the job now; false when it is not a job of this service. */
    public boolean executeJob(IJob job) {
        if (!(job instanceof Job) || !jobs.containsValue(job)) {
            return false;
        }
        Job j = (Job) job;
        Activation activation = new Activation();
        j.activations.add(activation);
        boolean ok = true;
        for (ITask task : j.tasks) {
            try {
                ok &= ((TaskService.Task) task).run(j.targets, j.properties);
            } catch (Exception e) {
                ok = false;
            }
        }
        activation.status = ok ? -1 : -2;
        return true;
    }

    private static final class Job implements IJob {
        private final List<ITask> tasks;
        private final List<IManageableElement> targets;
        private final List<Property> properties;
        private final List<IJobActivation> activations = new CopyOnWriteArrayList<IJobActivation>();

        Job(List<ITask> tasks, List<IManageableElement> targets, List<Property> properties) {
            this.tasks = new ArrayList<ITask>(tasks);
            this.targets = new ArrayList<IManageableElement>(targets);
            this.properties = new ArrayList<Property>(properties);
        }

        public List<IJobActivation> getActivations() {
            return activations;
        }
    }

    private static final class Activation implements IJobActivation {
        /** 0 while running. */
        private volatile int status;

        public int getStatus() {
            return status;
        }
    }
}
