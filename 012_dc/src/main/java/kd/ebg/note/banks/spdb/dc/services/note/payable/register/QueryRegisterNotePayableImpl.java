/*
 * Queries the bank for the status of notes issued earlier and writes the results back onto the
 * request's note entries. pack hands the request and page tag to EE28Utils.Pack. parse first
 * checks the outer response code. Only when that code is "AAAAAAA" does it validate the signed
 * data and walk the "lists/list" elements. Each element is matched to the request entry at the
 * same position, and its bill number, journal number, note status and payment state are filled
 * from the bank's fields.
 */
package kd.ebg.note.banks.spdb.dc.services.note.payable.register;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.services.note.payable.EE28Utils;
import kd.ebg.note.banks.spdb.dc.services.util.Parser;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.utils.ParserUtils;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryRegisterNotePayableImpl extends AbstractQueryNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryRegisterNotePayableImpl.class);

    @Override
    public int getBatchSize() {
        // One note per query request, so the response normally carries a single list element
        // matched to entry 0.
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
        return ResManager.loadKDString("出票同步", "QueryRegisterNotePayableImpl_8", "ebg-note-banks-spdb-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        logger.info("注冊查詢打包");
        return EE28Utils.Pack(request,pageTag);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String rspStr) {
        logger.info("注冊解析开始");
        List<NotePayableInfo> notePayable = request.getNotePayableInfoList();
        // Starts as the first entry because the failure branch below only marks this entry; the
        // success branch reassigns it for each list element.
        NotePayableInfo payableInfo = notePayable.get(0);
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);
        // Any other response code marks only the first note UNKNOWN, keeping the bank's code and
        // message, and leaves the note's other fields unchanged.
        if (!"AAAAAAA".equals(rsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        }else{
            // The outer root is used only for the response code; the bill details come from the
            // data returned by signature validation, which is parsed as a second XML document.
            String rspData = Signature.getInstance().validateSignedData(rspStr);
            Element body = JDomUtils.string2Root(rspData, encoding);
            Element dtlListElement = body.getChild("lists");
            List<Element> dtlLists = dtlListElement.getChildren("list");
            for (Element p: dtlLists){
              // An element's position in the list selects the request entry at the same position,
              // so the order of elements must follow the order of notes in the request.
              int index = dtlLists.indexOf(p);

                String status = p.getChildText("status");
                // eBillStatus goes through ParserUtils.checkUnNullableElement, while the other
                // fields use getChildText, which gives null when the child element is absent.
                String eBillStatus = ParserUtils.checkUnNullableElement(p, "eBillStatus");
                String billNo = p.getChildText("billNo");
                String transJnlNo = p.getChildText("transJnlNo");
                payableInfo =  notePayable.get(index);
                payableInfo.setBillNo(billNo);
                payableInfo.setReserved1(transJnlNo);
                // A bank value of "-" is stored as an empty note status; any other value is copied
                // as it is.
                if(eBillStatus.equals("-")){
                    payableInfo.setNoteStatus("");
                }else{
                    payableInfo.setNoteStatus(eBillStatus);
                }

                switch (status){
                    //处理状态 ( “00”:未处理;“01”:成功;“02”:失败;“03”:已发送; “04”:处理中;“05”:
                    //银行审核中； “06”:被银行拒绝；)
                    case "00":
                        EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.UNKNOWN, rsp.getResponseCode(), ResManager.loadKDString("银行未处理", "QueryRegisterNotePayableImpl_0", "ebg-note-banks-spdb-dc", new Object[0]));
                        break;
                    case "01":
                        // Success with eBillStatus "020001" or "030001" is kept as SUBMITED rather
                        // than SUCCESS, with a message to sign and then sync again. For example,
                        // status "01" with eBillStatus "020001" gives SUBMITED, while "01" with
                        // any other eBillStatus gives SUCCESS.
                        if(eBillStatus.equals("020001")||eBillStatus.equals("030001")){
                            EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("一键开票处理成功，请稍后签收再同步状态", "QueryRegisterNotePayableImpl_1", "ebg-note-banks-spdb-dc", new Object[0]));
                        }else{
                            EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.SUCCESS, rsp.getResponseCode(), ResManager.loadKDString("处理成功", "QueryRegisterNotePayableImpl_2", "ebg-note-banks-spdb-dc", new Object[0]));
                        }
                        break;
                    case "02":
                        EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.FAIL, rsp.getResponseCode(), ResManager.loadKDString("处理失败", "QueryRegisterNotePayableImpl_3", "ebg-note-banks-spdb-dc", new Object[0]));
                        break;
                    // Codes "03", "04" and "05" all map to SUBMITED and differ only in the message
                    // text.
                    case "03":
                        EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("已发送", "QueryRegisterNotePayableImpl_4", "ebg-note-banks-spdb-dc", new Object[0]));
                        break;
                    case "04":
                        EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("处理中", "QueryRegisterNotePayableImpl_5", "ebg-note-banks-spdb-dc", new Object[0]));
                        break;
                    case "05":
                        EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("银行审核中", "QueryRegisterNotePayableImpl_6", "ebg-note-banks-spdb-dc", new Object[0]));
                        break;
                    // A rejection by the bank is recorded as UNKNOWN, not FAIL.
                    case "06":
                        EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.UNKNOWN, rsp.getResponseCode(), ResManager.loadKDString("被银行拒绝", "QueryRegisterNotePayableImpl_7", "ebg-note-banks-spdb-dc", new Object[0]));
                        break;
                    // Status codes not listed here leave the note's payment state unchanged.
                    default:
                }
            }

        }
        // Returns the request's own list, whose entries were updated in place.
        return notePayable;
    }


}
