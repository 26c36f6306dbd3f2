/*
 * Polls the status of a pledge submitted by PledgeNoteReceivableImpl and writes the bank's answer
 * onto the first note of the request. pack derives the batch number from the note's submit success
 * time and the businessId saved as its bank reference key, then signs a small query body and wraps
 * it with transaction code EE28. parse checks the header code and validates the signature on a
 * success reply. It then copies the bill number, journal number and note status from the first
 * returned record and maps that record's status code to a payment state.
 */
package kd.ebg.note.banks.spdb.dc.services.note.receivable.pledge;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.note.banks.spdb.dc.services.util.Packer;
import kd.ebg.note.banks.spdb.dc.services.util.Parser;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.utils.ParserUtils;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QueryPledgeNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo info = receivableInfos.get(0);

        // The batch number is the submit success date as yyyyMMdd followed by the bank reference
        // key, for example the eight date digits then B1 for a businessId of B1. A null submit
        // time throws, and a null key is appended as the text null.
        String eBillBatchNo = info.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + info.getBankRefKey();
        Element body = new Element("body");

        String transID = BankBusinessConfig.getPayMasterID(request.getAcnt().getAccNo());       //按账号取配置的transMasterID，为空时取银行参数masterIds
        // As in the submit request, only a null id falls back to the masterIds bank parameter.
        if (transID == null) {
            JDomUtils.addChild(body, "transMasterID", RequestContextUtils.getBankParameterValue("masterIds"));
        } else {
            JDomUtils.addChild(body, "transMasterID", transID);
        }
        JDomUtils.addChild(body, "eBillBatchNo", eBillBatchNo);
        //空字段
        JDomUtils.addChild(body, "businessType");
        // beginNumber and queryNumber are fixed four-character literals with leading spaces, and
        // pageTag is not used.
        JDomUtils.addChild(body, "beginNumber", "   1");
        JDomUtils.addChild(body, "queryNumber", "  20");

        // The signature covers this exact serialised body, so nothing may be added to it
        // afterwards.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("EE28", signedMsg);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo info = receivableInfos.get(0);

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);
        // A non-success header code marks the note UNKNOWN with the header message, without
        // validating the signature or reading the body.
        if (!"AAAAAAA".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            String rspData = Signature.getInstance().validateSignedData(responseStr);
            Element body = JDomUtils.string2Root(rspData, encoding);
            // Only the first list entry is read; a missing lists element or an empty list throws
            // here.
            Element dtlListElement = body.getChild("lists");
            List<Element> dtlLists = dtlListElement.getChildren("list");
            Element rs = dtlLists.get(0);
            String status = rs.getChildText("status");
            // billNo and eBillStatus go through the required-element helper, while status and
            // transJnlNo are read as plain child text and can be null.
            String billNo = ParserUtils.checkUnNullableElement(rs, "billNo");
            String transJnlNo = rs.getChildText("transJnlNo");
            String eBillStatus = ParserUtils.checkUnNullableElement(rs,"eBillStatus");
            // Note status 030006 is stored as 180001, and every other value is stored unchanged.
            if (eBillStatus.equals("030006")){
                info.setNoteStatus("180001");
            }else {
                info.setNoteStatus(eBillStatus);
            }
            info.setBillNo(billNo);
            info.setReserved1(transJnlNo);

            // A null status throws in this switch. A code outside 00 to 06 leaves the payment
            // state untouched, even though the bill number, note status and reserved1 are already
            // updated.
            switch (status) {
                case "00": //未处理
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("银行未处理", "QueryPledgeNoteReceivableImpl_0", "ebg-note-banks-spdb-dc", new Object[0]));
                    break;
                case "01": //确认成功
                    // Status 01 counts as SUCCESS only when the note status is 180006; otherwise
                    // the note stays SUBMITED until a later query reports it.
                    if (eBillStatus.equals("180006")){
                        EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, rsp.getResponseCode(), ResManager.loadKDString("处理成功", "QueryPledgeNoteReceivableImpl_1", "ebg-note-banks-spdb-dc", new Object[0]));
                    }else {
                        EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("请稍后同步状态", "QueryPledgeNoteReceivableImpl_2", "ebg-note-banks-spdb-dc", new Object[0]));
                    }
                    break;
                case "02": //确认失败
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, rsp.getResponseCode(), ResManager.loadKDString("处理失败", "QueryPledgeNoteReceivableImpl_3", "ebg-note-banks-spdb-dc", new Object[0]));
                    break;
                case "03": //已发送
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("已发送", "QueryPledgeNoteReceivableImpl_4", "ebg-note-banks-spdb-dc", new Object[0]));
                    break;
                case "04"://处理中
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("处理中", "QueryPledgeNoteReceivableImpl_5", "ebg-note-banks-spdb-dc", new Object[0]));
                    break;
                case "05": //审核中
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("银行审核中", "QueryPledgeNoteReceivableImpl_6", "ebg-note-banks-spdb-dc", new Object[0]));
                    break;
                case "06": //被拒绝
                    // Status 06 maps to UNKNOWN, whereas 02 maps to FAIL.
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, rsp.getResponseCode(), ResManager.loadKDString("被银行拒绝", "QueryPledgeNoteReceivableImpl_7", "ebg-note-banks-spdb-dc", new Object[0]));
                    break;
            }
        }
        return receivableInfos;
    }

    @Override
    public int getBatchSize() {
        // One note per query, matching the single record that parse reads.
        return 1;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

}
