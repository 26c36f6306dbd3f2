/*
 * Checks the defaults of several business properties and how values stored on a property item
 * replace them. It also covers the fallback for an unparsable count and the rejection of a bad
 * switch value.
 */
package kd.ebg.note.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import kd.ebg.note.common.framework.properties.BusinessPropertyConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BusinessPropertyConfigTest {

    /**
     * The items are static and shared by all tests, so each test sets their values back to null,
     * which leaves the defaults for the next test.
     */
    @AfterEach
    void reset() {
        BusinessPropertyConfig.QUERY_PAY_COUNT_LIMIT.setCurrentValues(null);
        BusinessPropertyConfig.PAY_PRIORITY.setCurrentValues(null);
    }

    @Test
    void defaultsAndStoredValues() {
        assertFalse(BusinessPropertyConfig.isPayPriorityOpen());
        assertTrue(BusinessPropertyConfig.isPaymentExceptionNoticeEnable());
        assertEquals(30, BusinessPropertyConfig.getTodayDetailLimitTime());
        assertEquals(200, BusinessPropertyConfig.getQueryPayLimitNum());
        assertEquals(BigDecimal.ZERO, BusinessPropertyConfig.getBigMoneyPaymentNoticeAmount());
        BusinessPropertyConfig.PAY_PRIORITY.setCurrentValues(List.of("on"));
        assertTrue(BusinessPropertyConfig.isPayPriorityOpen());
        BusinessPropertyConfig.QUERY_PAY_COUNT_LIMIT.setCurrentValues(List.of("50"));
        assertEquals(50, BusinessPropertyConfig.getQueryPayLimitNum());
        // Storing 50 on the limit item leaves the default count unchanged at 200.
        assertEquals(200, BusinessPropertyConfig.getQueryPayDefaultNum());
    }

    @Test
    void unparsableCountFallsBackAndCheckedItemsRefuseBadValues() {
        BusinessPropertyConfig.QUERY_PAY_COUNT_LIMIT.setCurrentValues(List.of("many"));
        assertEquals(200, BusinessPropertyConfig.getQueryPayLimitNum());
        // The switch item throws when it is given "maybe", whereas the count item above accepted
        // "many" and fell back to 200 when read.
        assertThrows(IllegalArgumentException.class, () -> BusinessPropertyConfig.PAY_PRIORITY.setCurrentValues(List.of("maybe")));
    }
}
