// Replacement for the gateway framework (kd.ebg.egf): the id of this server node (one per process, unique among processes), stamped on the notes it takes in.
package kd.ebg.egf.common.zookeeper.node;

import java.lang.management.ManagementFactory;
import java.util.UUID;

import org.springframework.stereotype.Component;

@Component
public class SingleNodeIDGetter {
    private final String nodeID = ManagementFactory.getRuntimeMXBean().getName() + "-" + UUID.randomUUID().toString().substring(0, 8);

    public String nodeID() {
        return nodeID;
    }
}
