// Stand-in for the status of a host resource collection run (outside code not available here).
package com.ibm.sysmgmt.resource.collection;

public class ResourceCollectionStatus {

    private int overallStatus;
    private int overallPercentComplete;

    public ResourceCollectionStatus(int overallStatus, int overallPercentComplete) {
        this.overallStatus = overallStatus;
        this.overallPercentComplete = overallPercentComplete;
    }

    public int getOverallStatus() {
        return overallStatus;
    }

    public int getOverallPercentComplete() {
        return overallPercentComplete;
    }
}
