/*
 * Checks identification codes for one client, the one whose name matches a localized resource
 * string. For that client the code must equal one of the configured datacenter IDs. Any other
 * client goes on down the chain.
 */
package kd.ebg.note.mservice.boot.handler.filter;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.note.common.framework.properties.SystemPropertyConfig;

public class NextCloudIdentificationCodeHandler extends IdentificationCodeHandler {

    public NextCloudIdentificationCodeHandler(IdentificationCodeHandler next) {
        super(next);
    }

    @Override
    public boolean handleIdentificationCode(String customId,
                                            String clientName, String clientVersion,
                                            String identificationCode) {
        // The expected name is loaded by resource key, so the match follows the loaded text. A
        // null clientName never equals it and falls through to the next handler.
        if (ResManager.loadKDString( "金蝶下一代云ERP", "NextCloudIdentificationCodeHandler_0", "ebg-note-mservice", new Object[0]).equals(clientName)) {
            List<String> datacenterList = SystemPropertyConfig.getDatacenterList();
            // A missing or empty datacenter list accepts no code for this client.
            if (Objects.nonNull(datacenterList) && !datacenterList.isEmpty()) {
                for (String datacenterId : datacenterList) {
                    if (StrUtil.equals(datacenterId, identificationCode)) {
                        return true;
                    }
                }
            }
            // A claimed client that fails here is rejected outright and never reaches the
            // accept-all default.
            return false;
        }
        return super.handleIdentificationCode(customId, clientName, clientVersion, identificationCode);
    }
}
