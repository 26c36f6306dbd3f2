// Stand-in for the host platform (kd.bos): the application log service.
package kd.bos.log.api;

public interface ILogService {

    void addLog(AppLogInfo appLogInfo);
}
