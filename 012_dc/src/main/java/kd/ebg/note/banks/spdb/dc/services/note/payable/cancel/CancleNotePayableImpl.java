/*
 * Sends an EE05 cancel for a single payable note and records the bank's immediate answer; the
 * final outcome is left to QueryCancleNotePayableImpl. pack identifies the transaction to cancel
 * from fields that earlier steps stored on the payable: reserved1, bill number, amount,
 * bankRefDate and obssid. parse has three outcomes. An "EYY" code is read from the unsigned reply
 * without validating the signature. Other codes are validated first, then either fail to UNKNOWN
 * or, on "AAAAAAA", store the bank's cancel business ID in obssid and mark the payable SUBMITED.
 */
package kd.ebg.note.banks.spdb.dc.services.note.payable.cancel;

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
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class CancleNotePayableImpl extends AbstractNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(CancleNotePayableImpl.class);

    @Override
    public int getBatchSize() {
        // One payable per request, since pack and parse only read the first entry.
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // The query class used to follow up a submitted cancel; its parse decides SUCCESS or FAIL.
        return QueryCancleNotePayableImpl.class;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        NotePayableInfo info = notePayableInfos.get(0);
        String code= info.getOperationCode();
        logger.info("进入撤销处理类：" +code);
        Element body = new Element("body");

        // The master ID is resolved the same way as in the acceptance query: a per-account value
        // first, then the "masterIds" bank parameter.
        String transID=BankBusinessConfig.getPayMasterID(request.getAcnt().getAccNo());
        if (transID==null){
            JDomUtils.addChild(body, "transMasterID", RequestContextUtils.getBankParameterValue("masterIds"));
        }else {
            JDomUtils.addChild(body, "transMasterID", transID);
        }

        logger.info("撤销操作获取到的流水号为：{}",info.getReserved1());
        // reserved1 holds the transJnlNo that the acceptance query stored from the bank's row.
        JDomUtils.addChild(body, "eBillBusinessId", info.getReserved1());//交易业务流水号
        JDomUtils.addChild(body, "billNo", info.getBillNo());//票据号码
        // Concatenating with an empty string sends the amount as its toString text.
        JDomUtils.addChild(body, "eBillAmount", info.getAmount()+"");//票据面值 元
        // Original date and serial must be the values used at submit time so the bank can locate
        // the transaction. The date is the caller's bankRefDate (yyyyMMdd): this note's own submit
        // time is not set until this request has been sent.
        JDomUtils.addChild(body, "oldTransDate", info.getBankRefDate());//原交易日期
        // obssid must still hold the original serial here, because a successful parse replaces it
        // with the bank's cancel business ID.
        JDomUtils.addChild(body, "oldTransJnlNo", info.getObssid());
        // The body is serialized, signed and then wrapped with code EE05, in that order, so the
        // signature covers exactly the sent body.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign=Signature.getInstance();
        String signedMsg=sign.sign(srcSign);
        return Packer.packToReqMsg("EE05", signedMsg);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();


        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);

        // Replies whose code starts with "EYY" are read as they arrive, without signature
        // validation. returnMsg is taken from the plain body and every payable is marked UNKNOWN.
        if(rsp.getResponseCode().startsWith("EYY"))
        {
            Element body = root.getChild("body");
            String message = body.getChildTextTrim("returnMsg");
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN,  rsp.getResponseCode(),message);
            return notePayableInfos;
        }
        // Every other reply must pass signature validation before its body is read. Both the
        // failure message and the business ID come from the validated body.
        String rspData = Signature.getInstance().validateSignedData(responseStr);
        Element body = JDomUtils.string2Root(rspData, encoding);
        if(! "AAAAAAA".equals(rsp.getResponseCode()))
        {
            String message = body.getChildTextTrim("returnMsg");
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN,  rsp.getResponseCode(),message);
        }
        else
        {
            String businessId = body.getChildText("businessId");//银行撤销响应流水号
            notePayableInfos.get(0).setObssid(businessId);
            // Acceptance of the cancel request only marks SUBMITED; SUCCESS is set later by the
            // query class.
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), rsp.getResponseMessage());
        }
        return notePayableInfos;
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
        return ResManager.loadKDString("通用撤销", "CancleNotePayableImpl_0", "ebg-note-banks-spdb-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public long getBankInterval() {
        return 0L;
    }
}
