// Stand-in for the host platform (kd.bos): base of logback appenders that write to Kafka; holds the settings logback.xml sets.
package kd.bos.logging.logback.kafka;

import java.util.Properties;

import ch.qos.logback.core.UnsynchronizedAppenderBase;

public abstract class KafkaLogbackConfigBase<E> extends UnsynchronizedAppenderBase<E> {
    protected String topic;
    protected boolean syncSend;
    private final Properties producerProperties = new Properties();

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setSyncSend(boolean syncSend) {
        this.syncSend = syncSend;
    }

    /** logback.xml: {@code <producerConfig>key=value</producerConfig>}, one per producer property. */
    public void addProducerConfig(String keyValue) {
        int i = keyValue.indexOf('=');
        producerProperties.setProperty(keyValue.substring(0, i).trim(), keyValue.substring(i + 1).trim());
    }

    public Properties getProducerProperties() {
        return producerProperties;
    }
}
