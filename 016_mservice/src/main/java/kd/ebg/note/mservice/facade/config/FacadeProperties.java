/*
 * Spring binds properties under the "facade" prefix into this bean. They cover switches for CA and
 * token authentication, a time limit with its check flag and tolerance, and two integer IDs. A
 * nested cluster group adds host, port and resource. The static getInstance returns the
 * container's bean, so code that is not injected still reads the configured values.
 */
package kd.ebg.note.mservice.facade.config;

import kd.ebg.note.common.utils.SpringContextUtil;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(prefix = "facade")
@Component
public class FacadeProperties {

    private boolean ca;
    private boolean tokenAuth;
    /**
     * Stays 0 unless facade.timeLimit (or a relaxed-binding variant) is configured.
     */
    private long timeLimit;
    private boolean timeLimitCheck;
    /**
     * Defaults to 2000 when the property is absent; configuration overrides it only if the key is
     * set.
     */
    private long timeTolerate = 2000;

    /**
     * workerID and dataCenterID both default to 0 when not configured.
     */
    private int workerID = 0;
    private int dataCenterID = 0;

    /**
     * Nothing here initializes this group, so getCluster can return null when the configuration
     * supplies no facade.cluster entries.
     */
    private Cluster cluster;

    public static FacadeProperties getInstance() {
        return SpringContextUtil.getBean(FacadeProperties.class);
    }

    public boolean isCa() {
        return ca;
    }

    public void setCa(boolean ca) {
        this.ca = ca;
    }

    public boolean isTokenAuth() {
        return tokenAuth;
    }

    public void setTokenAuth(boolean tokenAuth) {
        this.tokenAuth = tokenAuth;
    }

    public long getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(long timeLimit) {
        this.timeLimit = timeLimit;
    }

    public boolean isTimeLimitCheck() {
        return timeLimitCheck;
    }

    public void setTimeLimitCheck(boolean timeLimitCheck) {
        this.timeLimitCheck = timeLimitCheck;
    }

    public long getTimeTolerate() {
        return timeTolerate;
    }

    public void setTimeTolerate(long timeTolerate) {
        this.timeTolerate = timeTolerate;
    }

    public int getWorkerID() {
        return workerID;
    }

    public void setWorkerID(int workerID) {
        this.workerID = workerID;
    }

    public int getDataCenterID() {
        return dataCenterID;
    }

    public void setDataCenterID(int dataCenterID) {
        this.dataCenterID = dataCenterID;
    }

    public Cluster getCluster() {
        return cluster;
    }

    public void setCluster(Cluster cluster) {
        this.cluster = cluster;
    }

    /**
     * Nested group bound from facade.cluster.host, port and resource; port stays 0 if unset.
     */
    public static class Cluster {
        private String host;
        private int port;
        private String resource;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getResource() {
            return resource;
        }

        public void setResource(String resource) {
            this.resource = resource;
        }
    }
}
