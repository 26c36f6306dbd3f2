/*
 * Submits a single payable-note revocation to the bank and records the bank's first answer. pack
 * reads only the first info and builds a body with the master id, bill number and amount. It signs
 * that body and wraps it under the code "EE11". parse sorts the reply into UNKNOWN, FAIL or
 * SUBMITED and, on acceptance, keeps the bank's businessId on the info. Follow-up status comes
 * from QueryRevocationNotePayableImpl, the class named by defaultQueryClass.
 */
package kd.ebg.note.banks.spdb.dc.services.note.payable.revocation;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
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

public class RevocationNotePayableImpl extends AbstractNotePayableImpl {


    @Override
    public int getBatchSize() {
        // One info per request, which pack relies on by reading only index 0.
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryRevocationNotePayableImpl.class;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        NotePayableInfo info = notePayableInfos.get(0);
        Element body = new Element("body");
        // The account's configured master id takes precedence. Only when that lookup returns null
        // does the bank parameter "masterIds" fill the field, so an empty configured value is
        // still sent as it is.
        String transID = BankBusinessConfig.getPayMasterID(request.getAcnt().getAccNo());
        if (transID == null){
            JDomUtils.addChild(body, "transMasterID", RequestContextUtils.getBankParameterValue("masterIds"));
        }else {
            JDomUtils.addChild(body, "transMasterID", transID);
        }
        JDomUtils.addChild(body, "billNo", info.getBillNo());
        // The amount is sent in its toString form.
        JDomUtils.addChild(body, "eBillAmount", info.getAmount() + "");
        // The signature covers the body serialized without an XML declaration in the request
        // charset; Packer then wraps the signed text under the transaction code.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);

        return Packer.packToReqMsg("EE11", signedMsg);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);
        // For replies whose code starts with "EYY", returnMsg is read from the unsigned body of
        // the raw reply. The method returns before any signature validation, with all infos marked
        // UNKNOWN.
        if (rsp.getResponseCode().startsWith("EYY")) {
            Element body = root.getChild("body");
            String message = body.getChildTextTrim("returnMsg");
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), message);
            return infos;
        }
        // Every other reply is validated first. The validated data, not the raw reply, then
        // supplies businessId and returnMsg.
        String rspData = Signature.getInstance().validateSignedData(responseStr);
        Element body = JDomUtils.string2Root(rspData, encoding);
        if ("AAAAAAA".equals(rsp.getResponseCode())) {
            String businessId = body.getChildText("businessId");
            // An accepted reply without a businessId ends as FAIL, because the revocation could
            // not be followed up without it.
            if (StringUtils.isEmpty(businessId)) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, rsp.getResponseCode(),
                        ResManager.loadKDString("撤票银行未返回businessId,银企票据流程无法继续。,", "RevocationNotePayableImpl_0", "ebg-note-banks-spdb-dc", new Object[0]));

            } else {
                // businessId is kept in obssid of the only info before the state moves to SUBMITED
                // with the "bank processing" label.
                infos.get(0).setObssid(businessId);
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("银行处理中", "RevocationNotePayableImpl_1", "ebg-note-banks-spdb-dc", new Object[0]));
            }
        } else {
            // Any code that is neither success nor "EYY" gives UNKNOWN rather than FAIL, carrying
            // returnMsg from the validated body.
            String message = body.getChildTextTrim("returnMsg");
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), message);
        }
        return infos;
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
        return ResManager.loadKDString("撤票", "RevocationNotePayableImpl_2", "ebg-note-banks-spdb-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public long getBankInterval(){
        return 0l;
    }
}
