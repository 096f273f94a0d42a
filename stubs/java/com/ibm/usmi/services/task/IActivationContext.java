// Stand-in for the context of a running host task (outside code not available here).
package com.ibm.usmi.services.task;

public interface IActivationContext {

    void updateProgress(String category, long percent);
}
