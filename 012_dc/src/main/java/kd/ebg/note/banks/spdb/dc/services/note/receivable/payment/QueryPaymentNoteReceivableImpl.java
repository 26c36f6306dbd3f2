/*
 * Queries the result of a payment presentment sent earlier under transaction code EE14. pack sends
 * the businessId stored on the first note under code EE26 and asks for up to 20 records from
 * record 1. On code "AAAAAAA", parse validates the signed reply and maps each returned list
 * entry's eBillJnlStatus onto the note at the same position. Any other code marks every note
 * UNKNOWN.
 */
package kd.ebg.note.banks.spdb.dc.services.note.receivable.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.note.banks.spdb.dc.services.util.Packer;
import kd.ebg.note.banks.spdb.dc.services.util.Parser;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 浦发电票 查询电票提示付款结果
 */
public class QueryPaymentNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPaymentNoteReceivableImpl.class);

    public String pack(BankNoteReceivableRequest request, String pageTag) {
        logger.info("同步提示付款打包开始");
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        NoteReceivableInfo info = infos.get(0);               //只有一条
        logger.info("提示付款查询开始，batchID为{}", info.getBankRefKey());

        Element body = new Element("body");
        // Uses the same master ID lookup and "masterIds" fallback as the submission request.
        String transID=BankBusinessConfig.getPayMasterID(request.getAcnt().getAccNo());
        if (transID==null) {
            JDomUtils.addChild(body, "transMasterID", RequestContextUtils.getBankParameterValue("masterIds"));   //必填
        }else {
            JDomUtils.addChild(body ,"transMasterID",transID);
        }
        // hostTxnCode names the submission transaction EE14, and businessId is the key the
        // submission's parse stored.
        JDomUtils.addChild(body, "hostTxnCode", "EE14");
        // transJnlNo, beginDate and endDate are sent as empty elements, so businessId is the only
        // filter value that is filled in.
        JDomUtils.addChild(body, "transJnlNo");
        JDomUtils.addChild(body, "businessId", info.getBankRefKey());
        JDomUtils.addChild(body,"beginDate");
        JDomUtils.addChild(body,"endDate");
        // Right-aligned four-character values ask for records starting at 1, at most 20 of them.
        JDomUtils.addChild(body,"beginNumber","   1");
        JDomUtils.addChild(body,"queryNumber","  20");

        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        // Wraps the signed body under transaction code EE26.
        return Packer.packToReqMsg("EE26", signedMsg);
    }

    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        logger.info("同步提示付款解析开始");
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);
        // Only the "AAAAAAA" reply has its signed data validated and its detail list read.
        if ("AAAAAAA".equals(rsp.getResponseCode())) {
            String rspData = Signature.getInstance().validateSignedData(responseStr);
            Element body = JDomUtils.string2Root(rspData, encoding);
            Element dtlListElement = body.getChild("lists");
            String result="";
            String noteStatus="";
            int index=0;
            List<Element> dtlLists=dtlListElement.getChildren("list");
            for (Element rs:dtlLists){
                result= rs.getChildText("eBillJnlStatus");
                // The position of the entry in the bank's list picks the note to update, so the
                // first entry updates infos.get(0).
                index =dtlLists.indexOf(rs);
                // eBillStatus is copied onto the note only for statuses 1, 4 and 5.
                noteStatus = rs.getChildText("eBillStatus");
                // Statuses 1 and 4 map to SUBMITED, 2 to FAIL, 3 to UNKNOWN and 5 to SUCCESS; any
                // other value leaves the note unchanged.
                switch (result) {
                    case "1":
                        EBGNoteReceivableUtils.setPaymentState(infos.get(index), PaymentState.SUBMITED, rsp.getResponseCode(),
                                ResManager.loadKDString("发送成功", "QueryPaymentNoteReceivableImpl_0", "ebg-note-banks-spdb-dc", new Object[0]));
                        infos.get(index).setNoteStatus(noteStatus);
                        break;
                    case "2":
                        EBGNoteReceivableUtils.setPaymentState(infos.get(index), PaymentState.FAIL, rsp.getResponseCode(),
                                ResManager.loadKDString("失败", "QueryPaymentNoteReceivableImpl_1", "ebg-note-banks-spdb-dc", new Object[0]));
                        break;
                    // A revoked flow is reported as UNKNOWN, not FAIL, with the message "已撤销".
                    case "3":
                        EBGNoteReceivableUtils.setPaymentState(infos.get(index), PaymentState.UNKNOWN, rsp.getResponseCode(),
                                ResManager.loadKDString("已撤销", "QueryPaymentNoteReceivableImpl_2", "ebg-note-banks-spdb-dc", new Object[0]));
                        break;
                    case "4":
                        EBGNoteReceivableUtils.setPaymentState(infos.get(index), PaymentState.SUBMITED, rsp.getResponseCode(),
                                ResManager.loadKDString("已经发送到对方", "QueryPaymentNoteReceivableImpl_3", "ebg-note-banks-spdb-dc", new Object[0]));
                        infos.get(index).setNoteStatus(noteStatus);
                        break;
                    case "5":
                        EBGNoteReceivableUtils.setPaymentState(infos.get(index), PaymentState.SUCCESS, rsp.getResponseCode(),
                                ResManager.loadKDString("已签收", "QueryPaymentNoteReceivableImpl_4", "ebg-note-banks-spdb-dc", new Object[0]));
                        infos.get(index).setNoteStatus(noteStatus);
                        break;
                        }

            }
        } else {
            // Any other reply code marks all notes UNKNOWN without validating the signature.
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(),
                    ResManager.loadKDString("银行处理结果未知", "QueryPaymentNoteReceivableImpl_5", "ebg-note-banks-spdb-dc", new Object[0]));
        }
        return infos;
    }

    /**
     * Batch size 1 matches the submission, which handles one note per request.
     */
    @Override
    public int getBatchSize() {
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

    /**
     * Accepts every note.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }
}
