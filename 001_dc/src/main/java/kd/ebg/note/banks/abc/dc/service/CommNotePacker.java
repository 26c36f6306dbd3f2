/*
 * Builds and reads the XML messages of a bank note channel: packNoteHeader and packCmpElement add
 * the Hermes/Head header and the debit account block to a caller's request root, and the four
 * parser methods turn a response string into payment states on receivable or payable note lists.
 * Each parser parses the string to a root and reads the header response code. Only when that code
 * equals "0000" does it go on to Hermes/Head/DealCode, where RET002 through RET005 mean failure.
 * The parsers differ in what a non-"0000" code or a passing DealCode yields: the query-based ones
 * leave notes SUBMITED and copy the first note's status into its request serial number, while the
 * WithoutQuery ones settle on SUCCESS.
 */
package kd.ebg.note.banks.abc.dc.service;

import java.util.List;

import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class CommNotePacker {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CommNotePacker.class);

    /**
     * Returns the new Hermes element rather than root, so callers add body elements beside Head
     * inside Hermes.
     */
    public static Element packNoteHeader(Element root, String msgType) {
        Element hermes = JDomUtils.addChild(root, "Hermes");
        Element head = JDomUtils.addChild(hermes, "Head");
        JDomUtils.addChild(head, "MsgTyp", msgType);
        return hermes;
    }

    public static void parserNoteReq(List<NoteReceivableInfo> infos, String rspStr) {
        Element root = ABC_DC_Parser.parseString2Root(rspStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        // An empty header code leaves the outcome undecided, so the notes are marked UNKNOWN with
        // whatever code and message the header held.
        if (StringUtils.isEmpty(rsp.getResponseCode())) {
            logger.info("更新票据状态ResponseCode：" + rsp.getResponseCode());
            logger.info("更新票据状态：未知");
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(),
                    rsp.getResponseMessage());
        } else if (!"0000".equals(rsp.getResponseCode())) {
            // In this receivable path a non-empty code other than "0000" keeps the notes SUBMITED,
            // not FAIL, unlike parserNotePay.
            logger.info("更新票据状态ResponseCode：" + rsp.getResponseCode());
            logger.info("更新票据状态：处理中");
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, rsp.getResponseCode(),
                    rsp.getResponseMessage());
        } else {
            logger.info("更新票据状态ResponseCode：" + rsp.getResponseCode());
            Element hermes = JDomUtils.getChildElement(root, "Hermes");
            Element head = JDomUtils.getChildElement(hermes, "Head");
            // 获取应答码和描述
            String dealCode = JDomUtils.getChildText(head, "DealCode");
            String content = JDomUtils.getChildText(head, "DealContent");
            logger.info("更新票据状态dealCode：" + dealCode);
            // Only these four DealCode values fail the notes; any other value, including a missing
            // DealCode, counts as submitted.
            if ("RET002".equals(dealCode) || "RET003".equals(dealCode) ||
                    "RET004".equals(dealCode) || "RET005".equals(dealCode)) {
                logger.info("更新票据状态：失败");
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, dealCode, content);
            } else {
                logger.info("更新票据状态：SUBMITED");
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, dealCode, content);
                // Only the first note gets its request serial number, taken from its note status,
                // so infos must hold at least one entry or get(0) throws
                // IndexOutOfBoundsException.
                infos.get(0).setRqstserialno(infos.get(0).getNoteStatus());
            }
        }
    }

    public static void parserNotePay(List<NotePayableInfo> infos, String rspStr) {
        Element root = ABC_DC_Parser.parseString2Root(rspStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        if (StringUtils.isEmpty(rsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(),
                    rsp.getResponseMessage());
        } else if (!"0000".equals(rsp.getResponseCode())) {
            // For payable notes a non-empty code other than "0000" fails them outright with the
            // header's code and message.
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, rsp.getResponseCode(),
                    rsp.getResponseMessage());
        } else {
            Element hermes = JDomUtils.getChildElement(root, "Hermes");
            Element head = JDomUtils.getChildElement(hermes, "Head");
            // 获取应答码和描述
            String dealCode = JDomUtils.getChildText(head, "DealCode");
            String content = JDomUtils.getChildText(head, "DealContent");
            if ("RET002".equals(dealCode) || "RET003".equals(dealCode) ||
                    "RET004".equals(dealCode) || "RET005".equals(dealCode)) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, dealCode, content);
            } else {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, dealCode, content);
                // As in parserNoteReq, only the first entry is touched, so an empty list throws
                // here.
                infos.get(0).setRqstserialno(infos.get(0).getNoteStatus());
            }
        }
    }

    public static void parserNoteReqWithoutQueryPay(List<NotePayableInfo> infos, String rspStr) {
        Element root = ABC_DC_Parser.parseString2Root(rspStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        if (StringUtils.isEmpty(rsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(),
                    rsp.getResponseMessage());
        } else if ("0000".equals(rsp.getResponseCode())) {
            // The notes are first set to SUBMITED with the header code, then set again below from
            // DealCode, to FAIL or SUCCESS.
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, rsp.getResponseCode(),
                    rsp.getResponseMessage());
            Element hermes = JDomUtils.getChildElement(root, "Hermes");
            Element head = JDomUtils.getChildElement(hermes, "Head");
            // 获取应答码和描述
            String dealCode = JDomUtils.getChildText(head, "DealCode");
            String content = JDomUtils.getChildText(head, "DealContent");
            // Example: header "0000" with DealCode RET003 ends in FAIL carrying RET003 and its
            // DealContent; with any other DealCode it ends in SUCCESS.
            if ("RET002".equals(dealCode) || "RET003".equals(dealCode) ||
                    "RET004".equals(dealCode) || "RET005".equals(dealCode)) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, dealCode, content);
            } else {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, dealCode, content);
            }
        } else {
            // Any non-empty code other than "0000" fails the notes with the header's code and
            // message.
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, rsp.getResponseCode(),
                    rsp.getResponseMessage());
        }
    }

    public static void parserNoteReqWithoutQuery(List<NoteReceivableInfo> infos, String rspStr) {
        Element root = ABC_DC_Parser.parseString2Root(rspStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        if (StringUtils.isEmpty(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(),
                    rsp.getResponseMessage());
        } else if ("0000".equals(rsp.getResponseCode())) {
            // Same two-step order as the payable version: SUBMITED from the header first, then
            // FAIL or SUCCESS from DealCode.
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, rsp.getResponseCode(),
                    rsp.getResponseMessage());
            Element hermes = JDomUtils.getChildElement(root, "Hermes");
            Element head = JDomUtils.getChildElement(hermes, "Head");
            // 获取应答码和描述
            String dealCode = JDomUtils.getChildText(head, "DealCode");
            String content = JDomUtils.getChildText(head, "DealContent");
            if ("RET002".equals(dealCode) || "RET003".equals(dealCode) ||
                    "RET004".equals(dealCode) || "RET005".equals(dealCode)) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, dealCode, content);
            } else {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, dealCode, content);
            }
        } else {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, rsp.getResponseCode(),
                    rsp.getResponseMessage());
        }
    }

    /**
     * Adds the Cmp block under the given root and returns it so callers can append more fields to
     * it.
     */
    public static Element packCmpElement(Element root, BankAcnt payAcnt) {
        Element cmp = JDomUtils.addChild(root, "Cmp");
        // The payer account number goes through AcntNumberHelper.fixAccNoTo15Or19 before packing,
        // the province comes from the account's area code, and the currency is the fixed value
        // "01".
        JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(payAcnt.getAccNo()));
        JDomUtils.addChild(cmp, "DbProv", payAcnt.getAreaCode());
        JDomUtils.addChild(cmp, "DbCur", "01");
        return cmp;
    }
}
