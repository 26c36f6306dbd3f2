/*
 * Serializable holder for one version string; the no-argument constructor leaves version null, and
 * the other sets it at once.
 */
package kd.ebg.note.common.model;

import java.io.Serializable;

/**
 * 数据中心信息：只带数据中心的版本号
 */
public class DataCenter implements Serializable {
    private String version;

    public DataCenter() {
    }

    public DataCenter(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
