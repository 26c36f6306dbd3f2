// Replacement for the gateway framework (kd.ebg.egf): the same serial numbers as framework.frame.Sequence, under the utils package.
package kd.ebg.egf.common.utils;

public final class Sequence extends kd.ebg.egf.common.framework.frame.Sequence {

    private Sequence() {
    }
}
