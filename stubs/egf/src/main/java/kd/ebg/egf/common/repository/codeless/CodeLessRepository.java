// Replacement for the gateway framework (kd.ebg.egf): reads codeless configs (store entity "ebg_code_less", bank version = first segment of the group's "longnumber" in "note_bank_app_list") and the rule objects they refer to.
package kd.ebg.egf.common.repository.codeless;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.springframework.stereotype.Component;

@Component
public class CodeLessRepository {
    public static final String ENTITY = "ebg_code_less";
    public static final String GROUP_ENTITY = "note_bank_app_list";
    public static final String JUDGING_CONDITIONS_ENTITY = "ebg_judging_conditions";
    public static final String CODE_JUDGING_ENTITY = "ebg_code_judgings";

    /** How many bank versions the configs with these ids belong to. */
    public int countDistinctBankVersionIDByIds(List<Long> ids) {
        Set<String> versions = new HashSet<>();
        for (DynamicObject codeLess : BusinessDataServiceHelper.load(ENTITY, null, new QFilter("id", "in", ids).toArray())) {
            versions.add(bankVersionOf(codeLess));
        }
        return versions.size();
    }

    /** The bank version (e.g. "ABC_DC") of the config with this id, or null. */
    public String findBankVersionNumberByID(Long id) {
        DynamicObject codeLess = BusinessDataServiceHelper.loadSingle(ENTITY, null, new QFilter("id", "=", id).toArray());
        return codeLess == null ? null : bankVersionOf(codeLess);
    }

    /** The configs of the bank version with this interface code ("trans_code"), of the business type when one is given. */
    public List<DynamicObject> find(String bankVersionID, String bizType, String interfaceCode) {
        QFilter filter = new QFilter("trans_code", "=", interfaceCode);
        if (bizType != null) {
            filter.and(new QFilter("biz_type_number", "=", bizType));
        }
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject codeLess : BusinessDataServiceHelper.load(ENTITY, null, filter.toArray())) {
            if (bankVersionID != null && bankVersionID.equalsIgnoreCase(bankVersionOf(codeLess))) {
                found.add(codeLess);
            }
        }
        return found;
    }

    /** The object a reference field holds: itself when stored whole, else loaded from the entity by its id. */
    public DynamicObject resolve(Object reference, String entityName) {
        if (reference == null || reference instanceof DynamicObject) {
            return (DynamicObject) reference;
        }
        return BusinessDataServiceHelper.loadSingle(entityName, null, new QFilter("id", "=", reference).toArray());
    }

    public String bankVersionOf(DynamicObject codeLess) {
        DynamicObject group = resolve(codeLess.get("group"), GROUP_ENTITY);
        String longNumber = group == null ? null : group.getString("longnumber");
        return longNumber == null ? null : longNumber.split("\\.")[0];
    }
}
