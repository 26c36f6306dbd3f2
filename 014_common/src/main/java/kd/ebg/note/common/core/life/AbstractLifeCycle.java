/*
 * Base for components with a guarded start/stop cycle. Each call checks the current state, sets a
 * transitional state, runs the subclass hook and then sets the final state; the volatile field
 * lets other threads see the latest state.
 */
package kd.ebg.note.common.core.life;

import com.google.common.base.Preconditions;

import kd.bos.dataentity.resource.ResManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractLifeCycle implements LifeCycle {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractLifeCycle.class);

    private volatile LifeCycleState state = LifeCycleState.stop;

    public LifeCycleState getState() {
        return state;
    }

    @Override
    public void start() {
        // Calling start when the state is not stop, for example twice in a row, makes
        // checkArgument throw IllegalArgumentException with the localized message.
        Preconditions.checkArgument(state == LifeCycleState.stop, ResManager.loadKDString("不为停止状态不能启动", "AbstractLifeCycle_0", "ebg-note-common", new Object[0]));
        state = LifeCycleState.starting;
        try {
            startting();
            state = LifeCycleState.running;
        } catch (Exception e) {
            LOGGER.error(ResManager.loadKDString("启动过程中发生异常", "AbstractLifeCycle_1", "ebg-note-common", new Object[0]), e);
            // A failing hook is logged and swallowed, not rethrown, and the state returns to stop
            // so start can be tried again; callers learn of the failure only through getState.
            state = LifeCycleState.stop;
        }
    }

    public abstract void startting();

    public abstract void stopping();

    @Override
    public void stop() {
        Preconditions.checkArgument(state == LifeCycleState.running, ResManager.loadKDString("不为运行状态不能停止", "AbstractLifeCycle_2", "ebg-note-common", new Object[0]));
        state = LifeCycleState.stopping;
        try {
            stopping();
            state = LifeCycleState.stop;
        } catch (Exception e) {
            LOGGER.error(ResManager.loadKDString("停止过程中发生异常", "AbstractLifeCycle_3", "ebg-note-common", new Object[0]), e);
            // On failure the state goes back to running, so stop may be called again.
            state = LifeCycleState.running;
        }
    }

}
