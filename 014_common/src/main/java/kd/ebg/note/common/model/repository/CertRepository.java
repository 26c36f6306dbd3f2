package kd.ebg.note.common.model.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.constant.CertType;
import kd.ebg.note.common.model.CertInfo;

import org.springframework.stereotype.Component;

/**
 * Platform certificates and keys: kept per bank version (not per login or customer) in the same
 * store as the bank-login certificates, with type "plateFormCer".
 */
@Component
public class CertRepository {
    private static final String ENTITY_NAME = "aqap_bd_cert";

    /**
     * The first matching row: its content (bank_config_value_tag), customer (custom_id) and
     * certificate id (number); null when none matches.
     */
    public CertInfo findPlateFormCertByBankVersionIDAndBankConfigID(String bankVersionID, String bankConfigID) {
        // All three filters must match; the type filter keeps bank-login certificates stored under
        // the same version and config out of the result.
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(ENTITY_NAME,
                "id, number, bank_config_id, bank_config_value_tag, bank_version_id, type, custom_id", new QFilter[]{
                        new QFilter("bank_version_id", "=", bankVersionID),
                        new QFilter("bank_config_id", "=", bankConfigID),
                        new QFilter("type", "=", CertType.PLATFORM_CER.getType())});
        if (dynamicObjects == null || dynamicObjects.isEmpty()) {
            return null;
        }
        // When several rows match, the first one returned is used; the query sets no order.
        DynamicObject dynamicObject = dynamicObjects.get(0);
        CertInfo certInfo = new CertInfo();
        // The certificate content lives in bank_config_value_tag, not in a column of its own.
        certInfo.setFileContent(dynamicObject.getString("bank_config_value_tag"));
        certInfo.setCustomID(dynamicObject.getString("custom_id"));
        certInfo.setCertID(dynamicObject.getString("number"));
        return certInfo;
    }
}
