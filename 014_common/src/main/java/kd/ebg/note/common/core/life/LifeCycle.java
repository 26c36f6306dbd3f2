package kd.ebg.note.common.core.life;

/**
 * Something that can be started and stopped.
 */
public interface LifeCycle {

    /**
     * Nothing here holds state or reports success; any phase tracking belongs to the implementer.
     */
    void start();

    void stop();
}
