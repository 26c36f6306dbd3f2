/*
 * Checks which loggers reach the log collector. Every message sent through KafkaSender is kept as
 * JSON text, and the test searches those records by content. Lines from the note loggers and from
 * bank_message are sent; the others are not.
 */
package kd.ebg.note.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.logging.logback.kafka.KafkaSender;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class LogPipelineTest {

    /**
     * Filtering on the text keeps this test's lines apart from anything else logged earlier in the
     * same run.
     */
    private static List<String> sent(String text) {
        return KafkaSender.getSentMessages().stream().map(m -> m.getValue())
                .filter(v -> v.contains(text)).collect(Collectors.toList());
    }

    @Test
    void noteAndBankLogsReachTheCollectorOthersDoNot() {
        LoggerFactory.getLogger("kd.ebg.note.business.X").info("note line {}", 1);
        LoggerFactory.getLogger("bank_message").info("bank line");
        LoggerFactory.getLogger("org.other.Y").info("other line");
        List<String> note = sent("note line 1");
        assertEquals(1, note.size());
        assertEquals("kd.ebg.note.business.X", JSON.parseObject(note.get(0)).getString("logger"));
        assertFalse(sent("bank line").isEmpty());
        assertTrue(sent("other line").isEmpty());
    }
}
