/*
 * Declares the business parameters of the PAB_DC bank version. There is one required, selectable
 * item that holds the electronic-note message category code. It offers two codes and defaults to
 * A00104. getTypeCode reads whichever value is currently set for it.
 */
package kd.ebg.note.banks.pab.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;

/**
 * 业务参数配置子类
 */
public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        // Same version string that PabDcMetaDataImpl.metaDataInit sets; that class's
        // getPropertyConfig returns an instance of this class.
        return "PAB_DC";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return Lists.newArrayList(pab_dc_BWTYPE);
    }

    //【pab_dc_BWTYPE】电票报文类别编码	值为A00104如果comefrom为12，值为A00101如果如果comefrom为9

    public static final PropertyConfigItem pab_dc_BWTYPE = PropertyConfigItem.builder()
            .key("BWType")
            .name(ResManager.loadKDString("电票报文类别编码", "BankBusinessConfig_0", "ebg-note-banks-pab-dc", new Object[0]))
            .desc(ResManager.loadKDString("如果报文类别编码为A00104则comefrom为12，如果如果报文类别编码为A00101则comefrom为9", "BankBusinessConfig_1", "ebg-note-banks-pab-dc", new Object[0]))
            .mustInput(Boolean.TRUE)
            .sourceNames(Lists.newArrayList("A00104", "A00101"))
            .sourceValues(Lists.newArrayList("A00104", "A00101"))
            .defaultValues(Lists.newArrayList("A00104"))
            .build();

    /**
     * Returns the item's current value rather than its default list.
     */
    public static String getTypeCode() {
        return pab_dc_BWTYPE.getCurrentValue();
    }


}
