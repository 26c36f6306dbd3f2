/*
 * Queries the result of a withdraw or cancel request and picks one of two bank interfaces by the
 * operation code of the first note. For code "11", pack builds a note status request with
 * NotestatusUtil from the bill number, the drawer account and the note range, and parse decides
 * success from Sts and FlowFlag in the reply body. For any other code, pack uses
 * BOCOM_DC_NotePacker.packQueryPay and parse passes the reply to
 * BOCOM_DC_NoteParser.parseQueryPay. pack and parse test the same first note, so each reply is
 * read by the parser that matches the request sent.
 */
package kd.ebg.note.banks.bocom.dc.service.news.receivable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NoteParser;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_Parser;
import kd.ebg.note.banks.bocom.dc.service.news.util.NotestatusUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class CodelessQueryCancleNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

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
        return ResManager.loadKDString("通用撤回申请查询", "CodelessQueryCancleNoteReceivableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);

    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        NoteReceivableInfo[] receivableInfos = request.getNoteReceivableInfosAsArray();
        // The first note's operation code alone chooses the interface for the whole request.
        String operationCode =  receivableInfos[0].getOperationCode();
        //出票查询走NOTESTATUS接口
        if ("11".equals(operationCode)) {
            return new NotestatusUtil().packNoteInfoRequest(receivableInfos[0].getBillNo(),
                    receivableInfos[0].getDrawerAccNo(), receivableInfos[0].getStartNo(), receivableInfos[0].getEndNo());
        }
        //撤票、撤回
        else {
            // This path passes the whole note list, not just the first note.
            return BOCOM_DC_NotePacker.packQueryPay(request.getNoteReceivableInfos(), "");

        }
    }


    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        String operationCode = noteReceivableInfos.get(0).getOperationCode();

        //出票查询走NOTESTATUS接口,请求通讯成功也需要解析银企报文
        if ("11".equals(operationCode)) {
            String encoding = RequestContextUtils.getCharset();
            Element ap = JDomUtils.string2Root(responseStr,encoding);
            // The header response code and message are read here as well and copied into the note
            // states below.
            BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);
            Element body = ap.getChild("body");
            String billStatus = body.getChildText("Sts");
            String flowFlag = body.getChildText("FlowFlag");
            noteReceivableInfos.get(0).setNoteStatus(billStatus);
            // This second call replaces the value set just above it, so the note status ends up
            // holding FlowFlag.
            noteReceivableInfos.get(0).setNoteStatus(flowFlag);

            // && binds tighter than ||, so the test passes for Sts CS03 with FlowFlag TF0301, or
            // for FlowFlag TF0303 with any Sts. For example, CS02 with TF0303 becomes SUCCESS,
            // while CS02 with TF0301 becomes UNKNOWN.
            if ("CS03".equals(billStatus) && "TF0301".equals(flowFlag) ||"TF0303".equals(flowFlag)) {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUCCESS, rsp.getResponseCode(), ResManager.loadKDString("交易成功", "CodelessQueryCancleNoteReceivableImpl_1", "ebg-note-banks-bocom-dc", new Object[0]));
            } else {
                // Any other combination stays UNKNOWN with the bank's own message.
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());

            }
        } else {
            // The whole list and the raw reply text go to parseQueryPay, which sets the states
            // itself.
            BOCOM_DC_NoteParser.parseQueryPay(noteReceivableInfos,responseStr);
        }
        return noteReceivableInfos;

    }



    @Override
    public int getBatchSize() {
        return 0;
    }
}
