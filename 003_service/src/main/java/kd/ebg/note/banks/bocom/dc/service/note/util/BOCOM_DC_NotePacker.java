/*
 * Builds the XML request strings sent to the bank for note queries and receive-cancel actions.
 * Each public pack method reads only the first entry of its list, gets an "ap" root with a filled
 * head from packRootForNote, adds a body with that entry's fields, and serializes the tree in the
 * request-context charset without an XML declaration. packRootForNote takes corp_no and user_no
 * from the current bank parameters, so a request context must be active before any method here is
 * called. NotestatusUtil also uses packRootForNote for its status query.
 */
package kd.ebg.note.banks.bocom.dc.service.note.util;

import java.util.Date;
import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class BOCOM_DC_NotePacker {

    public BOCOM_DC_NotePacker() {
    }

    // 应付票据查询
    public static String packQueryPayable(List<NotePayableInfo> notePayableInfos, String mesgtype) {
        // An empty list throws IndexOutOfBoundsException here, before any XML is built.
        NotePayableInfo paymentInfo = notePayableInfos.get(0);
        // An empty seq makes packRootForNote generate req_no from the clock, so two queries never
        // reuse a stored request number.
        Element root = packRootForNote("420105", ""); // 交易码
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "qry_no", paymentInfo.getDetailSeqId()); // 查询流水
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    // 收票撤销接收
    public static String acceptReceiveCanclePack(List<NotePayableInfo> notePayableInfos, String ActionCode) {
        NotePayableInfo paymentInfo = notePayableInfos.get(0);
        // The stored bank batch sequence id becomes req_no; if it is empty, packRootForNote falls
        // back to the timestamp-based number.
        Element root = packRootForNote("420202", paymentInfo.getBankBatchSeqId()); // 交易码
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "QryAcct", paymentInfo.getDrawerAccNo());
        JDomUtils.addChild(body, "IdNb", paymentInfo.getBillNo()); // 票据号码
        JDomUtils.addChild(body, "ActionCode", ActionCode);
        // These three fields are always sent as empty elements, so the body keeps the same tag
        // order on every call.
        JDomUtils.addChild(body, "TxlCtrCtnb", "");
        JDomUtils.addChild(body, "INVCNB", "");
        JDomUtils.addChild(body, "RmrkByPropsr", "");
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    // 应收票据查询
    public static String packQueryPay(List<NoteReceivableInfo> noteReceivableInfos, String mesgtype) {
        // Same trade code and body as packQueryPayable, but qry_no comes from a receivable entry.
        NoteReceivableInfo receivableInfo = noteReceivableInfos.get(0);
        Element root = packRootForNote("420105", ""); // 交易码
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "qry_no", receivableInfo.getDetailSeqId()); // 查询流水
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    /**
     * Head children are added in a fixed order: tr_code, corp_no, user_no, req_no, tr_acdt,
     * tr_time, atom_tr_count, channel, reserved.
     */
    public static Element packRootForNote(String tradeCode,String seq) {
        Element root = JDomUtils.createRoot("ap");
        Element head = JDomUtils.addChild(root, "head");
        JDomUtils.addChild(head, "tr_code", tradeCode);
        JDomUtils.addChild(head, "corp_no", RequestContextUtils.getBankParameterValue("corp_no")); // 企业号
        JDomUtils.addChild(head, "user_no", RequestContextUtils.getBankParameterValue("user_no")); // 用户号
        if (StringUtils.isEmpty(seq)){
            // 未传流水时取当前毫秒时间戳的后8位
            String timeStamp = System.currentTimeMillis()+"";
            // Takes the last 8 digits of the millisecond clock, e.g. 1700000123456 gives
            // "00123456". Values repeat every 100,000,000 ms (about 27.8 hours), and two calls in
            // the same millisecond get the same number.
            seq = timeStamp.substring(timeStamp.length() - 8, timeStamp.length());
        }
        JDomUtils.addChild(head, "req_no", seq); // 请求流水

        // When the signDate4Test bank parameter is set, its text is sent verbatim as tr_acdt
        // instead of today's date; tr_time always comes from the clock.
        String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
        boolean isProduct = StringUtils.isEmpty(signDate4Test);
        if (isProduct){
            JDomUtils.addChild(head, "tr_acdt", DateUtil.formatDate(new Date())); // 交易日期
        }else
            JDomUtils.addChild(head, "tr_acdt", signDate4Test); // 交易日期
        JDomUtils.addChild(head, "tr_time", DateUtil.formatTime(new Date())); // 交易时间
        // Every request declares one atomic transaction on channel "0" and sends an empty reserved
        // element.
        JDomUtils.addChild(head, "atom_tr_count", "1");
        JDomUtils.addChild(head, "channel", "0"); // 渠道号
        JDomUtils.addChild(head, "reserved", "");
        return root;
    }

    /**
     * 查询收票撤销结果
     *
     */
    public static String queryAcceptReceiveCanclePack(List<NotePayableInfo> notePayableInfos) {
        NotePayableInfo paymentInfo = notePayableInfos.get(0);
        // The body sends only the account and bill number, with no ActionCode, so one status query
        // covers whatever action acceptReceiveCanclePack sent.
        Element root = packRootForNote("421102", ""); // 交易码
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "QryAcct", paymentInfo.getDrawerAccNo());
        JDomUtils.addChild(body, "IdNb", paymentInfo.getBillNo()); // 票据号码
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }
}
