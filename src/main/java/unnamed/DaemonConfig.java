package unnamed;

/**
 * The two processes that keep each other alive: each names its process, its service and its
 * receiver.
 */
public class DaemonConfig {
    public final ProcessConfig persistentConfig;
    public final ProcessConfig workConfig;

    public DaemonConfig(ProcessConfig persistentConfig, ProcessConfig workConfig) {
        this.persistentConfig = persistentConfig;
        this.workConfig = workConfig;
    }

    public static class ProcessConfig {
        public final String processName;
        public final String serviceName;
        public final String receiverName;

        public ProcessConfig(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }
    }
}
