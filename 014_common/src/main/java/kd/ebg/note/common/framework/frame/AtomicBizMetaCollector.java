package kd.ebg.note.common.framework.frame;

import java.util.List;

/**
 * Declares business interfaces that bank plug-ins may implement; BankBundleManager maps each bank's
 * implementation classes onto them.
 */
public interface AtomicBizMetaCollector {

    List<AtomicBizMeta> getAtomicBizMeta();

    /**
     * Whether these interfaces are offered to callers or only used by the framework.
     */
    AtomicMetaType type();
}
