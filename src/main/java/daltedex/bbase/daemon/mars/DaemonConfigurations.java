/*
 * Pairs the persistent and daemon process settings that DaemonApplication matches against the
 * current process name.
 */
package daltedex.bbase.daemon.mars;

/** The two watchdog processes of the app, each with the service and receiver it runs. */
public class DaemonConfigurations {
    public final DaemonConfiguration persistentConfig;
    public final DaemonConfiguration daemonConfig;

    public DaemonConfigurations(DaemonConfiguration persistentConfig, DaemonConfiguration daemonConfig) {
        this.persistentConfig = persistentConfig;
        this.daemonConfig = daemonConfig;
    }

    /**
     * Names, for one process, the process itself, the service class started in it and a receiver
     * class, all as plain strings that nothing here checks.
     */
    public static class DaemonConfiguration {
        public final String processName;
        public final String serviceName;
        public final String receiverName;

        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }
    }
}
