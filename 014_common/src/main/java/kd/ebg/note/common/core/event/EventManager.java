/*
 * Gives one Spring-managed entry point to the event system: registration and cancellation go to
 * EventRegistry, and emission goes to EventConsume, with the string key tying them together; the
 * manager keeps no state besides these two collaborators.
 */
package kd.ebg.note.common.core.event;

import kd.ebg.note.common.utils.SpringContextUtil;

import org.springframework.stereotype.Component;

@Component
public class EventManager {

    private EventRegistry eventRegistry;
    private EventConsume eventConsume;

    //在事件注册，消费注册完成之后，初始化
    public EventManager(EventRegistry eventRegistry, EventConsume eventConsume) {
        this.eventRegistry = eventRegistry;
        this.eventConsume = eventConsume;
    }

    /**
     * Returns the bean from the Spring context instead of creating a manager, so all callers share
     * the injected registry and consumer.
     */
    public static EventManager getInstance() {
        return SpringContextUtil.getBean(EventManager.class);
    }


    //注册一次性事件
    public boolean onOnce(String key, EventAction action) {
        return eventRegistry.onOnce(key, action);
    }

    //注册事件
    public boolean onAlways(String key, EventAction action) {
        return eventRegistry.onAlways(key, action);
    }

    //取消事件
    public void cancel(String key){
        eventRegistry.cancel(key);
    }

    //同步事件
    public void emit(String key, String params) {
        eventConsume.emit(key, params);
    }

    //异步事件
    public void emitAsync(String key, String params) {
        eventConsume.emitAsync(key, params);
    }

}
