// Stand-in for the host platform (kd.bos): queue of log messages handed to the Kafka sender by a daemon thread.
package kd.bos.logging.logback.kafka;

import java.util.concurrent.LinkedBlockingQueue;

public class KafkaBlockingQueue {
    private static final LinkedBlockingQueue<KafkaMessage> QUEUE = new LinkedBlockingQueue<>();
    private static volatile IKafkaSender sender;
    private static Thread worker;

    /** Sets the sender; the first call starts the daemon thread that sends queued messages. */
    public static synchronized void init(IKafkaSender kafkaSender) {
        sender = kafkaSender;
        if (worker == null) {
            worker = new Thread(KafkaBlockingQueue::drain, "kafka-log-queue");
            worker.setDaemon(true);
            worker.start();
        }
    }

    public static boolean offer(KafkaMessage message) {
        return QUEUE.offer(message);
    }

    @SuppressWarnings("unchecked")
    private static void drain() {
        try {
            while (true) {
                sender.send(QUEUE.take());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
