// Stand-in for the host platform (kd.bos): sends messages to Kafka.
package kd.bos.logging.logback.kafka;

public interface IKafkaSender<T> {

    void send(KafkaMessage<T> message);

    void close();
}
