// Replacement for the gateway framework (kd.ebg.egf): reads tenants' bank accounts from the data store, entity "ebg_bank_acnt"
// (fields: acc_no, acc_name, custom_id, bank_login_id, bank_version_id, currency, bank_name, bank_address, cnaps,
// area_code, country, province, city).
package kd.ebg.egf.common.repository.acnt;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.model.bank.BankAcnt;

import org.springframework.stereotype.Component;

@Component
public class BankAcntRepository {

    public static final String ENTITY = "ebg_bank_acnt";

    private static final String FIELDS = "acc_no, acc_name, custom_id, bank_login_id, bank_version_id, currency, "
            + "bank_name, bank_address, cnaps, area_code, country, province, city";

    /** The tenant's account with this number, or null. */
    public BankAcnt findByAccNoAndCustomID(String accNo, String customId) {
        return find(new QFilter[]{new QFilter("acc_no", "=", accNo), new QFilter("custom_id", "=", customId)});
    }

    /** The first account with this number of any tenant, or null. */
    public BankAcnt findByAccNo(String accNo) {
        return find(new QFilter[]{new QFilter("acc_no", "=", accNo)});
    }

    private BankAcnt find(QFilter[] filters) {
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(ENTITY, FIELDS, filters);
        if (obj == null) {
            return null;
        }
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(obj.getString("acc_no"));
        acnt.setAccName(obj.getString("acc_name"));
        acnt.setCustomId(obj.getString("custom_id"));
        acnt.setBankLoginId(obj.getString("bank_login_id"));
        acnt.setBankVersionId(obj.getString("bank_version_id"));
        acnt.setCurrency(obj.getString("currency"));
        acnt.setBankName(obj.getString("bank_name"));
        acnt.setBankAddress(obj.getString("bank_address"));
        acnt.setCnaps(obj.getString("cnaps"));
        acnt.setAreaCode(obj.getString("area_code"));
        acnt.setCountry(obj.getString("country"));
        acnt.setProvince(obj.getString("province"));
        acnt.setCity(obj.getString("city"));
        return acnt;
    }
}
