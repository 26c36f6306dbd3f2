/*
 * Declares the ABC_DC business properties: the inherited additional items plus one common
 * parameter that holds from 0 to 200 pool member entries. The static methods read and replace that
 * item's current values, so every caller and instance shares them. getNotePoolInfo looks up a
 * member's entry by name prefix.
 */
package kd.ebg.note.banks.abc.dc;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;
import kd.ebg.note.common.framework.properties.BankPropertyConfigType;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {
    //农行电票成员信息
    private static final PropertyConfigItem ABC_DC_NotePoolInfo = PropertyConfigItem.builder()
            .key("ABC_DC_NotePoolInfo")
            .name(ResManager.loadKDString("农行电票集团成员信息池",
                    "BankBusinessConfig_0",
                    "ebg-note-banks-abc-dc", new Object[0]))
            .desc(ResManager.loadKDString("配置农行持票成员名称与id，在做票据池交易时需要。与农行签约票据池业务农行提供id",
                    "BankBusinessConfig_1",
                    "ebg-note-banks-abc-dc", new Object[0]))
            .minValueNum(0)
            .maxValueNum(200)
            .type(BankPropertyConfigType.COMMON_PARAM.getName())
            .build();

    @Override
    public String getBankVersionID() {
        return "ABC_DC";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The list returned by the superclass is appended to in place, so it must support addAll.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems();
        list.addAll(
                Lists.newArrayList(
                        ABC_DC_NotePoolInfo
                )
        );
        return list;
    }

    /**
     * 获取农行电票的成员信息池
     *
     * @return list ,每个元素是一个成员的相关信息
     */
    public static List<String> getNotePoolMembersInfo() {
        return ABC_DC_NotePoolInfo.getCurrentValues();
    }

    /**
     * Arrays.asList gives a fixed-size view of temp, and a null array throws NullPointerException
     * here.
     */
    public static void setNotePoolMembersInfo(String[] temp) {
        ABC_DC_NotePoolInfo.setCurrentValues(Arrays.asList(temp));
    }

    /**
     * Returns the last configured entry that begins with memberName followed by "-", or an empty
     * string when none matches.
     */
    public static String getNotePoolInfo(String memberName) {
        // With entries ["A-1", "AB-2", "A-3"] and memberName "A", the prefix "A-" skips "AB-2" and
        // the result is "A-3". The whole entry is returned, including the name.
        String result = "";
        List<String> membersInfos = ABC_DC_NotePoolInfo.getCurrentValues();
        for (String info : membersInfos) {
            // Entries are "name-id"; when several entries match, the later one wins.
            if (info.startsWith(memberName + "-")) {
                result = info;
            }
        }
        return result;
    }
}
