package listeners;

import java.util.List;

import memory.ProcessInfo;

/**
 * Callback interface used to update application`s process list.
 */
public interface ProcessListListener {

    /**
     * This method will be called when the process list is updated.
     * @param availableMemory - available memory in bytes
     * @param totalMemory - total memory in bytes
     * @param processList - list of running processes
     */
    void onProcessesUpdated(long availableMemory, long totalMemory, List<ProcessInfo> processList);

    /**
     * This method will be called when low memory amount event occurs.
     */
    void onLowMemory();
}
