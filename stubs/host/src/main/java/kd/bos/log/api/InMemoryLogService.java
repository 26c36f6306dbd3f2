// Stand-in for the host platform (kd.bos): the application log service, keeping the logs in memory (readable by getLogs()).
package kd.bos.log.api;

import java.util.ArrayList;
import java.util.List;

public class InMemoryLogService implements ILogService {
    private static final List<AppLogInfo> LOGS = new ArrayList<>();

    @Override
    public void addLog(AppLogInfo appLogInfo) {
        synchronized (LOGS) {
            LOGS.add(appLogInfo);
        }
    }

    /** A copy of every log added so far, oldest first. */
    public static List<AppLogInfo> getLogs() {
        synchronized (LOGS) {
            return new ArrayList<>(LOGS);
        }
    }
}
