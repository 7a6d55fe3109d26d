package listeners;

/**
 * Callback interface used to notify something about device memory.
 */
public interface MemoryListener {

    /**
     * This method will be called when low memory event occurs.
     */
    void onLowMemory();

    /**
     * Reports the current memory usage.
     * @param availableMemory - available amount of memory
     * @param totalMemory - total amount of memory
     */
    void onMemoryUsage(long availableMemory, long totalMemory);
}
