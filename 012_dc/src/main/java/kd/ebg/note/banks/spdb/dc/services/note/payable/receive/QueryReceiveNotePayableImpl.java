/*
 * Tracks the bank-side status of notes that were already submitted for receipt. pack hands request
 * building to EE26Utils.Pack with transaction code "EE04". parse reads the response and, when its
 * code is "AAAAAAA", unwraps the signed payload. It then maps each returned list entry's
 * eBillJnlStatus onto the request's NotePayableInfo at the same position. The infos are updated in
 * place and returned. With a batch size of 1, each query carries a single info.
 */
package kd.ebg.note.banks.spdb.dc.services.note.payable.receive;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.services.note.payable.EE26Utils;
import kd.ebg.note.banks.spdb.dc.services.util.Parser;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * Returned by ReceiveNotePayableImpl.defaultQueryClass, so it follows up on notes that parse there
 * marked SUBMITED.
 */
public class QueryReceiveNotePayableImpl extends AbstractQueryNotePayableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryReceiveNotePayableImpl.class);

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        logger.info("同步提示收票打包开始");
        // pageTag is passed through unchanged; request layout and signing are left to
        // EE26Utils.Pack.
        return EE26Utils.Pack(request, pageTag, "EE04");
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        logger.info("同步提示收票解析开始");

        // The request's own info objects are the ones updated and returned; no new list is built.
        List<NotePayableInfo> infos = request.getNotePayableInfoList();

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);

        BankResponse rsp = Parser.parseResponse(root);

        // The signature is validated and the detail body is read only when the code equals
        // "AAAAAAA". Any other code skips straight to marking the whole batch UNKNOWN.
        if ("AAAAAAA".equals(rsp.getResponseCode())) {

            // validateSignedData yields the signed payload. That payload is parsed as a second XML
            // document whose lists/list children carry the per-note results.
            String rspData = Signature.getInstance().validateSignedData(responseStr);
            Element body = JDomUtils.string2Root(rspData, encoding);
            Element dtlListElement = body.getChild("lists");

            String result = "";
            String noteStatus = "";
            int index = 0;
            List<Element> dtlLists = dtlListElement.getChildren("list");
            for (Element rs : dtlLists) {

                result = rs.getChildText("eBillJnlStatus");
                // The entry's position among the list elements selects the info, so the n-th entry
                // updates the n-th info. The bank must return entries in request order and no more
                // entries than there are infos.
                index = dtlLists.indexOf(rs);
                noteStatus = rs.getChildText("eBillStatus");

                // Status "1" and "4" map to SUBMITED, "5" to SUCCESS, "2" and "6" to FAIL, "3" to
                // UNKNOWN, and anything else to UNKNOWN with an empty message. Only "1", "4" and
                // "5" also copy eBillStatus into the info's note status.
                switch (result) {
                    case "1":
                        EBGNotePayableUtils.setPaymentState(infos.get(index), PaymentState.SUBMITED,
                                rsp.getResponseCode(),
                                ResManager.loadKDString("发送成功", "QueryReceiveNotePayableImpl_0", "ebg-note-banks-spdb-dc", new Object[0]));
                        infos.get(index).setNoteStatus(noteStatus);
                        break;
                    case "2":
                        EBGNotePayableUtils.setPaymentState(infos.get(index), PaymentState.FAIL, rsp.getResponseCode(), ResManager.loadKDString("失败", "QueryReceiveNotePayableImpl_1", "ebg-note-banks-spdb-dc", new Object[0]));
                        break;
                    case "3":
                        EBGNotePayableUtils.setPaymentState(infos.get(index), PaymentState.UNKNOWN,
                                rsp.getResponseCode(),
                                ResManager.loadKDString("已撤销", "QueryReceiveNotePayableImpl_2", "ebg-note-banks-spdb-dc", new Object[0]));
                        break;
                    case "4":
                        EBGNotePayableUtils.setPaymentState(infos.get(index), PaymentState.SUBMITED,
                                rsp.getResponseCode(),
                                ResManager.loadKDString("已确认", "QueryReceiveNotePayableImpl_3", "ebg-note-banks-spdb-dc", new Object[0]));
                        infos.get(index).setNoteStatus(noteStatus);
                        break;
                    case "5":
                        EBGNotePayableUtils.setPaymentState(infos.get(index), PaymentState.SUCCESS,
                                rsp.getResponseCode(),
                                ResManager.loadKDString("已签收", "QueryReceiveNotePayableImpl_4", "ebg-note-banks-spdb-dc", new Object[0]));
                        infos.get(index).setNoteStatus(noteStatus);
                        break;
                    case "6":
                        EBGNotePayableUtils.setPaymentState(infos.get(index), PaymentState.FAIL, rsp.getResponseCode(), ResManager.loadKDString("对方拒绝签收", "QueryReceiveNotePayableImpl_5", "ebg-note-banks-spdb-dc", new Object[0]));
                        break;
                    default:
                        EBGNotePayableUtils.setPaymentState(infos.get(index), PaymentState.UNKNOWN, rsp.getResponseCode(), "");
                        break;
                }
            }

        } else {
            // The response's code is stored alongside UNKNOWN on every info in the request.
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(),
                    ResManager.loadKDString("银行处理结果未知", "QueryReceiveNotePayableImpl_6","ebg-note-banks-spdb-dc",new Object[0]));
        }
        return infos;
    }


    @Override
    public int getBatchSize() {
        // One info per query, so at most one list entry is matched per response.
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
        return ResManager.loadKDString("提示收票同步", "QueryReceiveNotePayableImpl_7", "ebg-note-banks-spdb-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Accepts every info, with no filter on its fields.
        return true;
    }
}
