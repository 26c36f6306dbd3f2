// Replacement for the gateway framework (kd.ebg.egf): reads tenants' bank logins from the data store, entity "ebg_bank_login"
// (fields: number = the login id given by the user, e.g. "ABC_DC-1"; custom_id; bank_version_id; name). The login's
// settings (ip, exchangePort, charset ...) are rows of "ebg_bank_login_param", read by RequestContextUtils.
package kd.ebg.egf.common.repository.bank.login;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.model.bank.login.BankLogin;

import org.springframework.stereotype.Component;

@Component
public class BankLoginRepository {

    public static final String ENTITY = "ebg_bank_login";

    /** The tenant's bank login with this id, or null. */
    public BankLogin findById(String bankLoginId, String customId) {
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(ENTITY, "number, custom_id, bank_version_id, name",
                new QFilter[]{new QFilter("number", "=", bankLoginId), new QFilter("custom_id", "=", customId)});
        if (obj == null) {
            return null;
        }
        BankLogin login = new BankLogin();
        login.setId(obj.getString("number"));
        login.setCustomId(obj.getString("custom_id"));
        login.setBankVersionId(obj.getString("bank_version_id"));
        login.setName(obj.getString("name"));
        return login;
    }
}
