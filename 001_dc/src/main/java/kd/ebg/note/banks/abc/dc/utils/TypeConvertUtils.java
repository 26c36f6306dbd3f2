/*
 * Builds four lookup tables at class load that translate a two-character business type code into a
 * TypeInfo holding the ABC note type, transaction code and message type for that operation. The
 * tables cover applications, revocations, replies and reply packing. Callers read them through the
 * four getters, and two helpers derive application and reply message types straight from the code.
 * The maps are public, static and mutable, so any later change to them is visible to every caller.
 */
package kd.ebg.note.banks.abc.dc.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TypeConvertUtils {
    /**
     * Reply entries, keyed by business type; most of them also carry a bizType.
     */
    public static Map<String,TypeInfo> replyMap = new ConcurrentHashMap<>();
    public static Map<String,TypeInfo> revocationMap = new ConcurrentHashMap<>();
    /**
     * Application entries, keyed by business type; each uses transaction code CQRM02.
     */
    public static Map<String,TypeInfo> applayMap = new ConcurrentHashMap<>();
    /**
     * Reply packing entries; each one uses message type 0313 rather than the derived reply form.
     */
    public static Map<String,TypeInfo> replyPackerMap = new ConcurrentHashMap<>();

    static{
        // One variable is reused for the whole block, but a new TypeInfo is created before each
        // entry, so no two map values share an instance.
        TypeInfo tre020 = new TypeInfo();
        tre020.setABCNoteType("TRE020");
        tre020.setTransCode("CQRM02");
        tre020.setMsgType("0021");
        applayMap.put("02", tre020);

        tre020 = new TypeInfo();
        tre020.setABCNoteType("TRE021");
        tre020.setTransCode("CQRM02");
        tre020.setMsgType("0031");
        applayMap.put("03", tre020);

        tre020 = new TypeInfo();
        tre020.setABCNoteType("TRE022");
        tre020.setTransCode("CQRM02");
        tre020.setMsgType("0101");
        applayMap.put("10", tre020);

        tre020 = new TypeInfo();
        tre020.setABCNoteType("TRE029");
        tre020.setTransCode("CQRM02");
        tre020.setMsgType("0181");
        applayMap.put("18", tre020);

        tre020 = new TypeInfo();
        tre020.setABCNoteType("TRE030");
        tre020.setTransCode("CQRM02");
        tre020.setMsgType("0191");
        applayMap.put("19", tre020);

        tre020 = new TypeInfo();
        tre020.setABCNoteType("TRE031");
        tre020.setTransCode("CQRM02");
        tre020.setMsgType("0171");
        applayMap.put("17", tre020);

        tre020 = new TypeInfo();
        tre020.setABCNoteType("TRE034");
        tre020.setTransCode("CQRM02");
        tre020.setMsgType("0231");
        applayMap.put("23", tre020);

        // Keys "23" and "11" both map to note type TRE034 and differ only by message type, 0231
        // against 0111.
        tre020 = new TypeInfo();
        tre020.setABCNoteType("TRE034");
        tre020.setTransCode("CQRM02");
        tre020.setMsgType("0111");
        applayMap.put("11", tre020);

        /**
         * 票据撤回/停止付款
         */
        //撤回提示付款申请
        tre020 = new TypeInfo();
        // Key "03" is the only revocation entry with transaction code CQRM03 and message type
        // 0321.
        tre020.setABCNoteType("TRE004");
        tre020.setTransCode("CQRM03");
        tre020.setMsgType("0321");
        revocationMap.put("03", tre020);

        //撤回:(追索,代理追索,代理见关组织,再贴现,见票必付)
        tre020 = new TypeInfo();
        // The other revocation entries all use CQRM25 and 5041 and differ only by note type.
        tre020.setABCNoteType("TRE007");
        tre020.setTransCode("CQRM25");
        tre020.setMsgType("5041");
        revocationMap.put("11", tre020);

        //撤回:(追索,代理追索,代理见关组织,再贴现,见票必付)
        tre020 = new TypeInfo();
        tre020.setABCNoteType("TRE007");
        tre020.setTransCode("CQRM25");
        tre020.setMsgType("5041");
        revocationMap.put("11", tre020);

        //撤回:(未交易止付与出质，交易止付开户)
        tre020 = new TypeInfo();
        tre020.setABCNoteType("TRE012");
        tre020.setTransCode("CQRM25");
        tre020.setMsgType("5041");
        revocationMap.put("18", tre020);

        //撤回:（未交易止付开户，挂失止付开户、补发票据）
        tre020 = new TypeInfo();
        tre020.setABCNoteType("TRE014");
        tre020.setTransCode("CQRM25");
        tre020.setMsgType("5041");
        revocationMap.put("17", tre020);

        //撤回:（未交易解除止付与质押,交易解除止付开户）
        tre020 = new TypeInfo();
        tre020.setABCNoteType("TRE015");
        tre020.setTransCode("CQRM25");
        tre020.setMsgType("5041");
        revocationMap.put("20", tre020);

        //撤回:（解除挂失止付挂失止付、解除未交易止付未付款）
        tre020 = new TypeInfo();
        tre020.setABCNoteType("TRE017");
        tre020.setTransCode("CQRM25");
        tre020.setMsgType("5041");
        revocationMap.put("22", tre020);

        // Reply message types follow the derived form, so key "02" gives 0029.
        tre020 = new TypeInfo();
        tre020.setABCNoteType("TRE020");
        tre020.setTransCode("CFRT52");
        tre020.setMsgType("0029");
        tre020.setBizType("EBC02");
        replyMap.put("02", tre020);

        tre020 = new TypeInfo();
        tre020.setABCNoteType("TRE021");
        tre020.setTransCode("CFRT54");
        tre020.setMsgType("0039");
        tre020.setBizType("EBC03");
        replyMap.put("03", tre020);

        tre020 = new TypeInfo();
        tre020.setABCNoteType("TRE022");
        tre020.setTransCode("CFRT71");
        tre020.setMsgType("0109");
        tre020.setBizType("EBC05");
        replyMap.put("10", tre020);

        tre020 = new TypeInfo();
        tre020.setABCNoteType("TRE029");
        tre020.setTransCode("CFRT61");
        tre020.setMsgType("0189");
        tre020.setBizType("EBC12");
        replyMap.put("18", tre020);

        tre020 = new TypeInfo();
        tre020.setABCNoteType("TRE030");
        tre020.setTransCode("CFRT63");
        tre020.setMsgType("0199");
        tre020.setBizType("EBC13");
        replyMap.put("19", tre020);

        // This entry sets no bizType, so it keeps whatever default TypeInfo gives that field.
        tre020 = new TypeInfo();
        tre020.setABCNoteType("TRE031");
        tre020.setTransCode("CFRT65");
        tre020.setMsgType("0179");
        replyMap.put("17", tre020);

        // Packer entries pair the same note types as replies "02", "03" and "10" with CQRT
        // transaction codes.
        tre020 = new TypeInfo();
        tre020.setABCNoteType("TRE020");
        tre020.setTransCode("CQRT07");
        tre020.setMsgType("0313");
        replyPackerMap.put("02", tre020);

        tre020 = new TypeInfo();
        tre020.setABCNoteType("TRE021");
        tre020.setTransCode("CQRT09");
        tre020.setMsgType("0313");
        replyPackerMap.put("03", tre020);

        tre020 = new TypeInfo();
        tre020.setABCNoteType("TRE022");
        tre020.setTransCode("CQRT11");
        tre020.setMsgType("0313");
        replyPackerMap.put("10", tre020);
    }

    /**
     * Each getter returns null for a code with no entry, and ConcurrentHashMap.get throws
     * NullPointerException when the key is null.
     */
    public static TypeInfo getReplayTypeInfo(String ebType){
        return replyMap.get(ebType);
    }

    public static TypeInfo getReplayPackerTypeInfo(String ebType){
        return replyPackerMap.get(ebType);
    }

    public static TypeInfo getRevocationTypeInfo(String ebType){
        return revocationMap.get(ebType);
    }

    /**
     * For example, "19" returns the TRE030 entry with message type 0191.
     */
    public static TypeInfo getApplayTypeInfo(String ebType){
        return applayMap.get(ebType);
    }

    // 申请报文类型：0 + 业务类型 + 1
    public static String convert2ABCAppplyMsgType(String ebType){
        // Plain string concatenation with no check: "02" gives "0021", the same value as in the
        // application table. A null input gives "0null1".
        return "0"+ebType+"1";
    }

    // 回复报文类型：0 + 业务类型 + 9
    public static String convert2ABCReplayMsgType(String ebType){
        // "18" gives "0189", which matches the reply table. Packer message types such as 0313 do
        // not follow this form.
        return "0"+ebType+"9";
    }
}
