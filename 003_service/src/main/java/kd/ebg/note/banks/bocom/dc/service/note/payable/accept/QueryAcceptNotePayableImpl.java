/*
 * Status query 421102 that follows up accept submissions. pack builds the request from the
 * request's infos. parse first checks the header response code, then maps the body's Sts code to a
 * PaymentState for all infos. For the recognized codes it also writes a note status on the first
 * info. With a batch size of 1, that first info is the one being queried.
 */
package kd.ebg.note.banks.bocom.dc.service.note.payable.accept;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_Parser;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryAcceptNotePayableImpl extends AbstractQueryNotePayableImpl {
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "421102";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示承兑查询","QueryAcceptNotePayableImpl_0",
                "ebg-note-banks-bocom-dc",new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    /**
     * 组装报文
     */
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        return BOCOM_DC_NotePacker.queryAcceptReceiveCanclePack(infos);
    }

    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        Element root = JDomUtils.string2Root(responseStr,RequestContextUtils.getCharset());

        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        String encoding = RequestContextUtils.getCharset();

        Element root2 = JDomUtils.string2Root(responseStr,encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(root2);
        // Any header code other than "0000" marks every info UNKNOWN rather than failed, carrying
        // the bank's code and message.
        if (!"0000".equals(rsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(),
                    rsp.getResponseMessage());
        } else {
            Element body = root2.getChild("body");
            String Sts = body.getChildTextTrim("Sts");
            // An empty Sts skips the code mapping and goes to the UNKNOWN branch, whose message is
            // formatted with Sts itself.
            if (!StringUtils.isEmpty(Sts)){
                // 020001 keeps the payment SUBMITED (in process) and records note status 020001.
                if ("020001".equals(Sts)){
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中","QueryAcceptNotePayableImpl_1",
                            "ebg-note-banks-bocom-dc",new Object[0]), ResManager.loadKDString("银行处理中","QueryAcceptNotePayableImpl_1",
                            "ebg-note-banks-bocom-dc",new Object[0]));
                    // get(0) relies on the batch size of 1; an empty info list would throw
                    // IndexOutOfBoundsException here.
                    notePayableInfos.get(0).setNoteStatus("020001");
                }else if ("020006".equals(Sts)){
                    // 020006 is the only code that marks the payment SUCCESS, with note status
                    // 020006.
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUCCESS, ResManager.loadKDString("银行处理成功","QueryAcceptNotePayableImpl_2",
                            "ebg-note-banks-bocom-dc",new Object[0]), ResManager.loadKDString("银行处理成功","QueryAcceptNotePayableImpl_2",
                            "ebg-note-banks-bocom-dc",new Object[0]));
                    notePayableInfos.get(0).setNoteStatus("020006");
                }else if("030001".equals(Sts)){
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中","QueryAcceptNotePayableImpl_1",
                            "ebg-note-banks-bocom-dc",new Object[0]), ResManager.loadKDString("银行处理中","QueryAcceptNotePayableImpl_1",
                            "ebg-note-banks-bocom-dc",new Object[0]));

                    notePayableInfos.get(0).setNoteStatus("020006");

                }else {
                    // Any other non-empty code is treated as still in process, and the note status
                    // is left unchanged.
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中","QueryAcceptNotePayableImpl_1",
                            "ebg-note-banks-bocom-dc",new Object[0]), ResManager.loadKDString("银行处理中","QueryAcceptNotePayableImpl_1",
                            "ebg-note-banks-bocom-dc",new Object[0]));
                }
            }else {
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN,
                        String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s",
                                "QueryAcceptNotePayableImpl_4",
                                "ebg-note-banks-bocom-dc",new Object[0]),Sts),
                        String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s",
                                "QueryAcceptNotePayableImpl_4",
                                "ebg-note-banks-bocom-dc",new Object[0]),Sts));
            }
        }
        return notePayableInfos;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }
}
