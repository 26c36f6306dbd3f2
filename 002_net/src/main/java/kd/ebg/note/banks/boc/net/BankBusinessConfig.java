/*
 * Declares the single configurable property of this bank version, a yes/no switch for whether
 * calls to the bank need a 5-second gap, and exposes its value through has5sInterval. The item is
 * built once in a static field. getAllPropertyConfigItems hands it to the framework, and
 * has5sInterval reads its current value, except for a login id of "test".
 */
package kd.ebg.note.banks.boc.net;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;
import kd.ebg.note.common.framework.properties.PropertyChecker;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return "BOC_NET";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Builds a new list on each call, holding only the one static item.
        return Lists.newArrayList(BOC_NET_has_5s_interval);
    }

    public static boolean has5sInterval(){
        // A bank login id of exactly "test" always gets false, whatever the stored value; equals
        // makes the check case-sensitive.
        if ("test".equals(EBContext.getContext().getBankLoginID())) {
            return false;
        }
        return BOC_NET_has_5s_interval.getCurrentValueAsBoolean();
    }

    /**
     * Marked required, checked with notNull and defaulting to true, which matches the
     * description's default of keeping the bank's limit.
     */
    private static final PropertyConfigItem BOC_NET_has_5s_interval =
            PropertyConfigItem.builder()
                    .key("BOC_NET_has_5s_interval")
                    .name(ResManager.loadKDString("接口调用是否有5s间隔",
                            "BankBusinessConfig_0", "ebg-note-banks-boc-net"))
                    .desc(ResManager.loadKDString("接口调用是否有5s间隔:",
                            "BankBusinessConfig_4", "ebg-note-banks-boc-net") + "\n"
                            + ResManager.loadKDString("1)是 ：默认方式，银行的限制",
                            "BankBusinessConfig_5", "ebg-note-banks-boc-net") + "\n"
                            + ResManager.loadKDString("2)否 ：可以跟银行沟通取消限制;.",
                            "BankBusinessConfig_6", "ebg-note-banks-boc-net"))
                    .sourceNames(trueFalseCN)
                    .sourceValues(trueFalseEN)
                    .defaultValues(defaultTrue)
                    .checkers(Lists.<PropertyChecker>newArrayList(notNull))
                    .mustInput(true)
                    .build();

}
