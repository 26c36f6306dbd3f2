/*
 * Looks up the result of a receivable-note withdrawal under business code 420105, taking one of
 * two routes chosen by the first note's operation code. Code 11 sends a note-status query built
 * from that note's bill number and drawer account, and the answer is judged by the returned
 * status. Any other code falls back to the shared payment query packer and parser. pack and parse
 * test the same field, so a request is packed and parsed along matching routes as long as that
 * field is unchanged between the calls.
 */
package kd.ebg.note.banks.bocom.dc.service.note.receivable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NoteParser;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_Parser;
import kd.ebg.note.banks.bocom.dc.service.note.util.NotestatusUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 *  @description 应收票据撤回结果查询
 */
public class QueryCancleNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "420105";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("通用撤回申请查询",
                "QueryCancleNoteReceivableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        String res = "";
        NoteReceivableInfo[] receivableInfos = request.getNoteReceivableInfosAsArray();
        // Only the first note's operation code decides the route for the whole request.
        String operationCode = receivableInfos[0].getOperationCode();
        if("11".equals(operationCode)){
            //撤销
            res = new NotestatusUtil().packNoteInfoRequest(receivableInfos[0].getBillNo(),receivableInfos[0].getDrawerAccNo());
        }else{
            // The whole note list goes to the shared query packer with an empty second argument.
            res = BOCOM_DC_NotePacker.packQueryPay(request.getNoteReceivableInfos(), "");
        }
        return res;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        String operationCode = noteReceivableInfos.get(0).getOperationCode();
        if("11".equals(operationCode)){
            String encoding = RequestContextUtils.getCharset();
            Element ap = JDomUtils.string2Root(responseStr, encoding);

            BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);
            Element body = ap.getChild("body");
            // Sts is read from the body element, and the raw status is stored on the first note
            // whatever its value.
            String billStatus = body.getChildText("Sts");
            noteReceivableInfos.get(0).setNoteStatus(billStatus);
            // Either of the two status codes marks the notes SUCCESS with a local success message.
            // Any other status gives UNKNOWN with the bank's own code and message, leaving the
            // outcome open.
            if("030006".equals(billStatus) || "100006".equals(billStatus)){                               // 电票撤回成功 | 纸票撤回成功
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUCCESS, rsp.getResponseCode(), ResManager.loadKDString("交易成功", "QueryCancleNoteReceivableImpl_1", "ebg-note-banks-bocom-dc", new Object[0]));
            }else{
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
            }

        }else{
            BOCOM_DC_NoteParser.parseQueryPay(noteReceivableInfos,responseStr);
        }
        return noteReceivableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
