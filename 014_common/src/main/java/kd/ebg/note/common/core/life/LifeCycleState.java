/*
 * Four lower-case constants naming the phases of starting and stopping.
 */
package kd.ebg.note.common.core.life;

public enum LifeCycleState {
    stop,
    starting,
    running,
    stopping
}
