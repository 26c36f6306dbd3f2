/*
 * Builds the XML request strings for the bank's note trades, starting from a shared ap/head
 * envelope made by packRootForNote and appending a body. Each public packer reads only the first
 * info of the list it is given, adds that trade's body fields, and serializes the tree without an
 * XML declaration in the request context's charset. Trade 420105 is a result query keyed by
 * qry_no, and 420202 carries an accept, receive or cancel action code. NotestatusUtil reuses
 * packRootForNote for trade 420102.
 */
package kd.ebg.note.banks.bocom.dc.service.news.util;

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

    /**
     * Passing "" as seq lets packRootForNote generate req_no, and the payable's bank detail
     * sequence id goes into body qry_no instead. An empty list throws on get(0).
     */
    public static String packQueryPayable(List<NotePayableInfo> notePayableInfos, String mesgtype) {
        NotePayableInfo paymentInfo = notePayableInfos.get(0);
        Element root = packRootForNote("420105", "");
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "qry_no", paymentInfo.getBankDetailSeqId());
        JDomUtils.addChild(body, "NoteFlag", "1");
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    public static String acceptReceiveCanclePack(List<NotePayableInfo> notePayableInfos, String ActionCode) {
        NotePayableInfo paymentInfo = notePayableInfos.get(0);
        // Here the bank detail sequence id becomes the head req_no rather than a generated one, so
        // the submission carries the caller's own serial.
        Element root = packRootForNote("420202", paymentInfo.getBankDetailSeqId());
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "QryAcct", paymentInfo.getDrawerAccNo());
        JDomUtils.addChild(body, "IdNb", paymentInfo.getBillNo());
        JDomUtils.addChild(body, "ActionCode", ActionCode);
        // Blank fields are still written as empty elements, so the body always has the same set of
        // tags.
        JDomUtils.addChild(body, "TxlCtrCtnb", "");
        JDomUtils.addChild(body, "INVCNB", "");
        JDomUtils.addChild(body, "RmrkByPropsr", "");
        JDomUtils.addChild(body, "NoteFlag", "1");
        JDomUtils.addChild(body, "NoteStart", paymentInfo.getStartNo());
        JDomUtils.addChild(body, "NoteEnd", paymentInfo.getEndNo());
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }


    /**
     * Same 420105 query as packQueryPayable, keyed by the receivable's bank detail sequence id,
     * which the new-generation receivable requests send as req_no.
     */
    public static String packQueryPay(List<NoteReceivableInfo> noteReceivableInfos, String mesgtype) {
        NoteReceivableInfo receivableInfo = noteReceivableInfos.get(0);
        Element root = packRootForNote("420105", "");
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "qry_no", receivableInfo.getBankDetailSeqId());
        JDomUtils.addChild(body, "NoteFlag", "1");
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    /**
     * Head fields are added in a fixed order: trade code, then corp_no and user_no from bank
     * parameters, then req_no, accounting date and time, then fixed values for count, channel and
     * reserved.
     */
    public static Element packRootForNote(String tradeCode, String seq) {
        Element root = JDomUtils.createRoot("ap");
        Element head = JDomUtils.addChild(root, "head");
        JDomUtils.addChild(head, "tr_code", tradeCode);
        JDomUtils.addChild(head, "corp_no", RequestContextUtils.getBankParameterValue("corp_no"));
        JDomUtils.addChild(head, "user_no", RequestContextUtils.getBankParameterValue("user_no"));



        // With no seq, req_no is the last eight digits of the current epoch milliseconds. For
        // example, 1234567890123 gives 67890123, and two requests in the same millisecond get the
        // same value.
        if (StringUtils.isEmpty(seq)) {
            String timeMillis = System.currentTimeMillis() + "";
            seq = timeMillis.substring(timeMillis.length() - 8, timeMillis.length());
        }
        JDomUtils.addChild(head, "req_no", seq);

        // A non-empty signDate4Test bank parameter replaces today's date in tr_acdt with the
        // configured text, while tr_time stays the real clock time.
        String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
        boolean isProduct = StringUtils.isEmpty(signDate4Test);

        if (isProduct){
            JDomUtils.addChild(head, "tr_acdt", DateUtil.formatDate(new Date()));
        }else {
            JDomUtils.addChild(head, "tr_acdt", signDate4Test);
        }
        JDomUtils.addChild(head, "tr_time", DateUtil.formatTime(new Date()));
        JDomUtils.addChild(head, "atom_tr_count", "1");
        JDomUtils.addChild(head, "channel", "0");
        JDomUtils.addChild(head, "reserved", "");
        return root;
    }
    /**
     * Queries the outcome of an accept/receive/cancel submission. Unlike packQueryPayable, it
     * looks the trade up by the info's response serial number, not its bank detail sequence id.
     */
    public static String queryAcceptReceiveCanclePack(List<NotePayableInfo> notePayableInfos) {
        NotePayableInfo paymentInfo = notePayableInfos.get(0);
        Element root = packRootForNote("420105", "");
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "qry_no", paymentInfo.getRspserialno());
        JDomUtils.addChild(body, "NoteFlag", "1");
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);

    }
}
