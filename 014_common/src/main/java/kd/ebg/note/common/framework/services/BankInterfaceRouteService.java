/*
 * Loads at most one interface route per call from the host store and copies its columns into a
 * BankInterfaceRoute. Blank text becomes null on the way.
 */
package kd.ebg.note.common.framework.services;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.note.common.model.BankInterfaceRoute;

import org.springframework.stereotype.Component;

/**
 * Reads interface routes from the host data store (entity "note_bank_interface_route").
 */
@Component
public class BankInterfaceRouteService {

    private static final String ENTITY_NAME = "note_bank_interface_route";
    /**
     * Each column read below through value() must be listed here.
     */
    private static final String SELECT_PROPERTIES = "id,custom_id,bank_version_id,interface_name,class_name,"
            + "sub_biz_match_type,sub_biz_match_value,use_match_type,use_match_value,"
            + "explanation_match_type,explanation_match_value,ext_data";

    /**
     * The route of this customer, bank version and interface (full class name), or null. When
     * several rows match, the first one is used. Blank fields are read as null (not set).
     */
    public BankInterfaceRoute getRoute(String customID, String bankVersionID, String interfaceName) {
        // Filters on equality of customer, bank version and interface name.
        DynamicObjectCollection rows = QueryServiceHelper.query(ENTITY_NAME, SELECT_PROPERTIES, new QFilter[]{
                new QFilter("custom_id", "=", customID),
                new QFilter("bank_version_id", "=", bankVersionID),
                new QFilter("interface_name", "=", interfaceName)});
        if (rows == null || rows.size() == 0) {
            return null;
        }
        // The query sets no order, so "first" is whichever row the store returns first.
        DynamicObject row = rows.get(0);
        BankInterfaceRoute route = new BankInterfaceRoute();
        // The key fields come from the arguments. The equality filters make them equal to the
        // row's own values.
        route.setCustomID(customID);
        route.setBankVersionID(bankVersionID);
        route.setInterfaceName(interfaceName);
        route.setClassName(value(row, "class_name"));
        route.setSubBizMatchType(value(row, "sub_biz_match_type"));
        route.setSubBizMatchValue(value(row, "sub_biz_match_value"));
        route.setUseMatchType(value(row, "use_match_type"));
        route.setUseMatchValue(value(row, "use_match_value"));
        route.setExplanationMatchType(value(row, "explanation_match_type"));
        route.setExplanationMatchValue(value(row, "explanation_match_value"));
        route.setExtData(value(row, "ext_data"));
        return route;
    }

    /**
     * Whitespace-only text also becomes null, but other text keeps its spaces, so " A " is
     * returned as " A ".
     */
    private static String value(DynamicObject row, String field) {
        String value = row.getString(field);
        return value == null || value.trim().isEmpty() ? null : value;
    }
}
