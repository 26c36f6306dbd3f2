// Stand-in for the host platform (kd.bos): one message for a Kafka topic.
package kd.bos.logging.logback.kafka;

public class KafkaMessage<T> {
    private final String topic;
    private final T value;

    public KafkaMessage(String topic, T value) {
        this.topic = topic;
        this.value = value;
    }

    public String getTopic() {
        return topic;
    }

    public T getValue() {
        return value;
    }
}
