/*
 * Indexes the IProcess beans by the request class each one handles and picks one for a given
 * BankRequest. The constructor groups the injected processes by the first type argument of each
 * class's first generic interface. getProcess looks up the group for the request's exact runtime
 * class and returns the first member whose match accepts the request.
 */
package kd.ebg.note.common.framework.async.utils;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.note.common.framework.async.IProcess;
import kd.ebg.note.common.utils.SpringContextUtil;

import org.springframework.stereotype.Component;

@Component
public class ProcessFactory {
    private final List<IProcess> processList;
    private final Map<Class<?>, List<IProcess>> processMap;


    /**
     * Spring supplies all IProcess beans here. Each group keeps the order of this list, and that
     * order decides which process wins when several match.
     */
    public ProcessFactory(List<IProcess> processes) {
        this.processList = processes;

        Map<Class<?>, List<IProcess>> map = new HashMap<>();

        for (IProcess process : processes) {
            Class<?> requestClass = getRequestClass(process);
            if(!map.containsKey(requestClass)) {
                map.put(requestClass, new ArrayList<>());
            }
            List<IProcess> processList = map.get(requestClass);
            processList.add(process);
        }
        this.processMap = Collections.unmodifiableMap(map);
    }

    public static ProcessFactory getInstance() {
        return SpringContextUtil.getBean(ProcessFactory.class);
    }

    private Class<?> getRequestClass(IProcess process) {
        // A process class whose first declared interface is parameterized with R is filed under R.
        // If that interface is not parameterized, the cast throws and the factory cannot be built.
        return (Class<?>) ((ParameterizedType) process.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
    }

    public IProcess getProcess(BankRequest request) {
        if (Objects.isNull(request)) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("请求对象为 null",
                    "ProcessFactory_0", "ebg-note-common"));
        }
        // The lookup is by exact class, so a request subclass is not served by processes
        // registered for its parent class.
        if(!processMap.containsKey(request.getClass())) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("没有处理：%s 的处理器",
                    "ProcessFactory_5", "ebg-note-common"), request.getClass().getName()));
        }
        IProcess result = null;
        for (IProcess process : processMap.get(request.getClass())) {
            if(process.match(request)) {
                result = process;
                break;
            }
        }
        if (Objects.isNull(result)) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("request 参数类型:%s 没有找到合适的 process",
                    "ProcessFactory_6", "ebg-note-common"), request.getClass().getName()));
        }

        return result;
    }
}
