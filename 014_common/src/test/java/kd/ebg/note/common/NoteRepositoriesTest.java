/*
 * Runs the receivable note repository through insert, lookup by batch and detail, a status update
 * and a refused stale update. It also reads a bank login certificate, saved straight into the
 * "aqap_bd_cert" entity, back through the certificate repository.
 */
package kd.ebg.note.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.common.model.CertInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.common.model.repository.NoteReceivableInfoRepository;
import kd.ebg.note.common.model.repository.UserCertRepository;

import org.junit.jupiter.api.Test;

class NoteRepositoriesTest {

    /**
     * Builds a status-0 note whose bill number comes from its detail ID; for example, detail "2"
     * gives "B-2".
     */
    private static NoteReceivableInfo note(String batch, String detail, String amount) {
        NoteReceivableInfo info = new NoteReceivableInfo();
        info.setBatchSeqId(batch);
        info.setDetailSeqId(detail);
        info.setBillNo("B-" + detail);
        info.setAmount(new BigDecimal(amount));
        info.setStatus(0);
        return info;
    }

    @Test
    void receivableNotesAreInsertedFoundAndUpdatedByVersion() {
        NoteReceivableInfoRepository repository = new NoteReceivableInfoRepository();
        List<NoteReceivableInfo> saved = repository.save(List.of(note("RB1", "1", "100.50"), note("RB1", "2", "7")));
        assertNotNull(saved.get(0).getId());
        assertEquals(2, repository.findByBatchSeqId("RB1").size());
        assertEquals(2, repository.countByBatchSeqId("RB1"));

        NoteReceivableInfo first = repository.findByBatchSeqIDAndDetailSeqID("RB1", "1").get(0);
        // BigDecimal equals compares scale, so this passes only if the amount comes back as 100.50
        // and not as 100.5.
        assertEquals(new BigDecimal("100.50"), first.getAmount());
        first.setStatus(12);
        repository.save(first);
        assertEquals(12, repository.findByBatchSeqIDAndDetailSeqID("RB1", "1").get(0).getStatus());

        // Both copies are read from the same stored row. Once fresh is saved, stale no longer
        // matches that row, and updateAll refuses it with EBServiceException.
        NoteReceivableInfo stale = repository.findByBatchSeqIDAndDetailSeqID("RB1", "2").get(0);
        NoteReceivableInfo fresh = repository.findByBatchSeqIDAndDetailSeqID("RB1", "2").get(0);
        repository.save(fresh);
        assertThrows(EBServiceException.class, () -> repository.updateAll(List.of(stale)));
    }

    @Test
    void bankLoginCertificateIsReadWithItsPassword() {
        DynamicObject cert = BusinessDataServiceHelper.newDynamicObject("aqap_bd_cert");
        cert.set("bank_config_id", "cfg");
        cert.set("bank_login_id", "L1");
        cert.set("custom_id", "T1");
        cert.set("type", "bankLoginCer");
        cert.set("bank_config_value_tag", "PEM-TEXT");
        cert.set("cert_password", "secret");
        SaveServiceHelper.save(new DynamicObject[]{cert});
        UserCertRepository repository = new UserCertRepository();
        // The lookup names config "cfg", login "L1" and tenant "T1". The file content comes from
        // bank_config_value_tag and the password from cert_password.
        CertInfo info = repository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID("cfg", "L1", "T1");
        assertEquals("PEM-TEXT", info.getFileContent());
        assertEquals("secret", info.getCertPassword());
        // An unknown login gives null rather than an exception, while getBankLoginCerDatas finds
        // the one saved row by login and tenant alone.
        assertNull(repository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID("cfg", "L2", "T1"));
        assertEquals(1, repository.getBankLoginCerDatas("L1", "T1").length);
    }
}
