/*
 * Pairs a business interface class with the business name, sub-business name and description it
 * stands for. AtomicBizMetaCollector implementations return lists of these, built through Builder,
 * and the class type matches the keys of BankVersion's implMap.
 */
package kd.ebg.note.common.framework.frame;

import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * One business interface and the business it serves.
 */
public class AtomicBizMeta {

    private Class<? extends IBankServiceDesc> bizInterface;
    private String bizName;
    private String subBizName;
    private String bizDesc;

    public static Builder builder() {
        return new Builder();
    }

    public Class<? extends IBankServiceDesc> getBizInterface() {
        return bizInterface;
    }

    public String getBizName() {
        return bizName;
    }

    public String getSubBizName() {
        return subBizName;
    }

    public String getBizDesc() {
        return bizDesc;
    }

    @Override
    public String toString() {
        // Prints the interface's class name, or null when none was set, instead of the Class
        // object's own text.
        return "AtomicBizMeta{bizInterface=" + (bizInterface == null ? null : bizInterface.getName())
                + ", bizName=" + bizName + ", subBizName=" + subBizName + ", bizDesc=" + bizDesc + "}";
    }

    public static class Builder {
        /**
         * One instance per builder, returned by build() itself, so later builder calls still
         * change it.
         */
        private final AtomicBizMeta meta = new AtomicBizMeta();

        public Builder bizInterface(Class<? extends IBankServiceDesc> bizInterface) {
            meta.bizInterface = bizInterface;
            return this;
        }

        public Builder bizName(String bizName) {
            meta.bizName = bizName;
            return this;
        }

        public Builder subBizName(String subBizName) {
            meta.subBizName = subBizName;
            return this;
        }

        public Builder bizDesc(String bizDesc) {
            meta.bizDesc = bizDesc;
            return this;
        }

        public AtomicBizMeta build() {
            return meta;
        }
    }
}
