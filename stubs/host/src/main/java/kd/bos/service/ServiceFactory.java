// Stand-in for the host platform (kd.bos): looks up host services; only the log service exists here (kept in memory).
package kd.bos.service;

import kd.bos.log.api.ILogService;
import kd.bos.log.api.InMemoryLogService;

public class ServiceFactory {
    private static final ILogService LOG_SERVICE = new InMemoryLogService();

    public static <T> T getService(Class<T> serviceClass) {
        if (serviceClass == ILogService.class) {
            return serviceClass.cast(LOG_SERVICE);
        }
        throw new IllegalArgumentException("No host service " + serviceClass.getName());
    }
}
