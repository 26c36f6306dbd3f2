/*
 * Logback appender that turns each logging event into a map, serializes it to JSON and sends it to
 * the configured Kafka topic. start() builds the sender from the producer properties. In sync mode
 * each message is sent directly. Otherwise the sender is handed to KafkaBlockingQueue, and
 * messages are offered to that queue.
 */
package kd.ebg.note.common.logging.kafka;

import ch.qos.logback.classic.spi.ILoggingEvent;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import kd.bos.logging.logback.kafka.IKafkaSender;
import kd.bos.logging.logback.kafka.KafkaBlockingQueue;
import kd.bos.logging.logback.kafka.KafkaLogbackConfigBase;
import kd.bos.logging.logback.kafka.KafkaMessage;
import kd.bos.logging.logback.kafka.KafkaSender;
import kd.bos.util.JSONUtils;

public class KafkaAppender extends KafkaLogbackConfigBase<ILoggingEvent> {

    protected IKafkaSender<String> kafkaSender;

    public KafkaAppender() {
        // Sets a system property to this class name when the appender is created.
        System.setProperty("note.kafka.appender", KafkaAppender.class.getName());
    }

    private LoggerFormat loggerFormat = new LoggerFormat();

    @Override
    public void start() {
        super.start();
        Properties props = getProducerProperties();
        if (syncSend) {
            kafkaSender = new KafkaSender(props);
        } else {
            kafkaSender = new KafkaSender(props);
            KafkaBlockingQueue.init(kafkaSender);
        }
    }

    @Override
    public void stop() {
        super.stop();
        // The sender is closed and cleared here only in sync mode.
        if (syncSend && kafkaSender != null) {
            kafkaSender.close();
            kafkaSender = null;
        }
    }

    @Override
    protected void append(ILoggingEvent event) {
        Map logObject = loggerFormat.convert(event);
        try {
            // If serialization throws IOException, the event is dropped silently and nothing is
            // sent.
            send(new KafkaMessage(topic, JSONUtils.toString(logObject)));
        } catch (IOException e) {
        }
    }

    private void send(KafkaMessage<String> msg) {
        if (syncSend) {
            kafkaSender.send(msg);
        } else {
            KafkaBlockingQueue.offer(msg);
        }
    }
}
