// Stand-in for the host platform (kd.bos): the Kafka sender; no network, sent messages are kept in memory (getSentMessages()).
package kd.bos.logging.logback.kafka;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class KafkaSender implements IKafkaSender<String> {
    private static final List<KafkaMessage<String>> SENT = new ArrayList<>();

    /** producerProperties would configure a real producer; nothing is connected here. */
    public KafkaSender(Properties producerProperties) {
    }

    @Override
    public void send(KafkaMessage<String> message) {
        synchronized (SENT) {
            SENT.add(message);
        }
    }

    @Override
    public void close() {
    }

    /** A copy of every message sent so far, oldest first. */
    public static List<KafkaMessage<String>> getSentMessages() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }
}
