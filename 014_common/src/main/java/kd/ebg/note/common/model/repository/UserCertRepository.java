/*
 * Reads bank-login certificate rows from the certificate entity. One method returns a CertInfo
 * built from the first match, and the other returns the raw loaded objects.
 */
package kd.ebg.note.common.model.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.constant.CertType;
import kd.ebg.note.common.model.CertInfo;

import org.springframework.stereotype.Component;

@Component
public class UserCertRepository {
    /**
     * Certificate entity queried by both methods.
     */
    private static final String ENTITY_NAME = "aqap_bd_cert";

    /**
     * The four filters are combined, so all of them must match, and the type is fixed to
     * bank-login certificates. Only the first returned row is used, and with no sort order, which
     * row that is depends on the query result. The file content comes from bank_config_value_tag.
     * The customID passed in is copied as is, and the method returns null when no row matches.
     */
    public CertInfo findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(String bankConfigId, String bankLoginID, String customID) {
        String selectProperties = "id, bank_config_id, bank_config_value_tag, bank_config_name, bank_login_id, " +
                "bank_version_id, acnt_no, type, custom_id, file_name, cert_password";
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(ENTITY_NAME, selectProperties, new QFilter[]{
                new QFilter("bank_config_id", "=", bankConfigId),
                new QFilter("bank_login_id", "=", bankLoginID),
                new QFilter("custom_id", "=", customID),
                new QFilter("type", "=", CertType.BANKLOGIN_CER.getType())});
        // Guards against a null or empty collection before reading row zero.
        if (dynamicObjects != null && dynamicObjects.size() > 0) {
            DynamicObject dynamicObject = dynamicObjects.get(0);
            CertInfo certInfo = new CertInfo();
            certInfo.setFileContent(dynamicObject.getString("bank_config_value_tag"));
            certInfo.setCustomID(customID);
            certInfo.setCertPassword(dynamicObject.getString("cert_password"));
            return certInfo;
        }
        return null;
    }

    /**
     * Unlike the method above, it does not filter on bank config id, so it returns matching
     * certificates under any config. It leaves out cert_password and returns the loaded
     * DynamicObjects without converting them.
     */
    public DynamicObject[] getBankLoginCerDatas(String bankLoginID, String customID) {
        String selectProperties = "id, bank_config_id, bank_config_value_tag, bank_config_name, bank_login_id, " +
                "bank_version_id, acnt_no, type, custom_id, file_name";
        return BusinessDataServiceHelper.load(ENTITY_NAME, selectProperties, new QFilter[]{
                new QFilter("bank_login_id", "=", bankLoginID),
                new QFilter("custom_id", "=", customID),
                new QFilter("type", "=", CertType.BANKLOGIN_CER.getType())
        });
    }

}
