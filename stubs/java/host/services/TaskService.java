// Stand-in for the host's task service: the tasks it knows by id. INVENTORY_TASK collects the
// inventory of its targets: it reads each target's resource from the resource cache and records
// the inventory profile and time on it; it fails when a target's resource is gone.
package host.services;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.task.IDisplayInfo;
import com.ibm.usmi.services.task.ITask;
import com.ibm.usmi.services.task.ITaskService;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TaskService implements ITaskService {

    /** A task: its title and what it does to its targets with the job's properties. */
    public abstract static class Task implements ITask {
        private final String title;

        Task(String title) {
            this.title = title;
        }

        public IDisplayInfo getDisplayInfo() {
            return locale -> title;
        }

        /** Runs the task on the targets; true when it succeeded on every one. */
        public abstract boolean run(List<IManageableElement> targets, List<Property> properties) throws Exception;
    }

    private final Map<String, Task> tasks = new LinkedHashMap<String, Task>();

    public TaskService(ResourceCache cache) {
        tasks.put("INVENTORY_TASK", new Task("Collect Inventory") {
            public boolean run(List<IManageableElement> targets, List<Property> properties) throws Exception {
                String profile = null;
                for (Property p : properties) {
                    profile = p.getName().equals("INVENTORY_PROFILEID") ? p.getValue() : profile;
                }
                boolean ok = !targets.isEmpty();
                for (IManageableElement target : targets) {
                    ResourceInstance ri = cache.getResource(new ResourceReference(null, target.getGUID(), null));
                    if (ri == null) {
                        ok = false;
                        continue;
                    }
                    ri.setProperty(new Property("InventoryProfile", profile, 1));
                    ri.setProperty(new Property("LastInventory", new Date().toString(), 1));
                    cache.changeResource(ri);
                }
                return ok;
            }
        });
    }

    public ITask getByTaskID(String taskId) {
        return tasks.get(taskId);
    }
}
