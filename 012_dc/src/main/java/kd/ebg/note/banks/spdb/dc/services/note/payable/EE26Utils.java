/*
 * Builds the signed EE26 request message for one payable-note business, using only the first note
 * in the request. The body carries the account's master ID, the caller's host transaction code,
 * and the first note's obssid as businessId. It also carries empty placeholder elements and a
 * fixed window of records 1 to 20. The body is serialized without an XML declaration, signed, and
 * wrapped by Packer under transaction code EE26.
 */
package kd.ebg.note.banks.spdb.dc.services.note.payable;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.note.banks.spdb.dc.services.util.Packer;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class EE26Utils {

    public static String Pack(BankNotePayableRequest request, String pageTag, String trascode) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // Only the first note is read, so the request list must be non-empty; an empty list fails
        // here with an IndexOutOfBoundsException.
        NotePayableInfo info = notePayableInfos.get(0);

        String eBillBatchNo = info.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd"))
                + info.getObssid();

        Element body = new Element("body");

        // The master ID configured for the paying account wins; the bank-level "masterIds"
        // parameter is the fallback only when no per-account ID is configured.
        String transID = BankBusinessConfig.getPayMasterID(request.getAcnt().getAccNo());
        if (transID == null) {
            JDomUtils.addChild(body, "transMasterID", RequestContextUtils.getBankParameterValue("masterIds"));
        } else {
            JDomUtils.addChild(body, "transMasterID", transID);
        }

        JDomUtils.addChild(body, "hostTxnCode", trascode);

        JDomUtils.addChild(body, "transJnlNo");
        JDomUtils.addChild(body, "businessId", info.getObssid());
        JDomUtils.addChild(body, "beginDate");
        JDomUtils.addChild(body, "endDate");
        // Both paging values are right-aligned to width four, so this request always asks for
        // records 1 through 20.
        JDomUtils.addChild(body, "beginNumber", "   1");
        JDomUtils.addChild(body, "queryNumber", "  20");

        // The signature covers exactly this declaration-less text in the request charset, so any
        // body element added after this line would not be signed.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());

        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("EE26", signedMsg);
    }

}
