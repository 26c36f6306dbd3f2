/*
 * Queries the bank for the result of a cancel sent by CancleNotePayableImpl. pack builds a query
 * from the note's bank serial number (the insId saved by the cancel) and its drawer account, with
 * type "12" for operation code "02" and "2" otherwise. doBizNoPage posts it, and parse maps each
 * returned record's operStatus onto the note's payment state. Only the first note in the request
 * is read or updated.
 */
package kd.ebg.note.banks.cmbc.dc.services.note.payable.cancel;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cmbc.dc.services.util.Packer;
import kd.ebg.note.banks.cmbc.dc.services.util.Parser;
import kd.ebg.note.banks.cmbc.dc.services.util.QueryPackerUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryCancleNotePayableImpl extends AbstractQueryNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryCancleNotePayableImpl.class);

    /**
     * Any code other than "02" gets type "2", including "03" and codes that the cancel step would
     * have rejected.
     */
    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        if ("02".equals(notePayableInfos.get(0).getOperationCode())){
            return QueryPackerUtil.packerQuery(notePayableInfos.get(0).getBankSerialNo(), "12", notePayableInfos.get(0).getDrawerAccNo());
        }
        return QueryPackerUtil.packerQuery(notePayableInfos.get(0).getBankSerialNo(), "2", notePayableInfos.get(0).getDrawerAccNo());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String result) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(result,encoding);
        BankResponse rsp = Parser.parseResponse(root);
        // A non-"0" code, or a "0" reply whose message contains the bank's "no related transaction
        // record" text, leaves the note UNKNOWN with the bank's code and message.
        if (!"0".equals(rsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else if (-1 != rsp.getResponseMessage().indexOf(ResManager.loadKDString("没有相关的交易记录", "QueryCancleNotePayableImpl_0","ebg-note-banks-cmbc-dc",new Object[0]))) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            // Records are the Map children of xDataBody/List. If there are no Map children, the
            // loop does nothing and the note keeps its current state.
            Element xdatabody=root.getChild("xDataBody");
            Element dtlListElement = xdatabody.getChild("List");
            List<Element> dtlLists = dtlListElement.getChildren("Map");
            String id=notePayableInfos.get(0).getBillNo();
            // Every record sets the state of the same first note, so when several records come
            // back the last one decides the outcome.
            for (Element rs : dtlLists) {
                String rgctId=rs.getChildText("rgctId");
                String operStatus=rs.getChildText("operStatus");
                String billno=rs.getChildText("billNo");
                String processResult=rs.getChildText("processResult");
                // operStatus "6" is success. The note status becomes "010004" for operation code
                // "02" and "020006" otherwise, and the message joins the bank message with
                // processResult.
                if ("6".equals(operStatus)) {
                    if ("02".equals(notePayableInfos.get(0).getOperationCode())) {
                        notePayableInfos.get(0).setNoteStatus("010004");
                    } else {
                        notePayableInfos.get(0).setNoteStatus("020006");
                    }
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUCCESS,
                            rsp.getResponseCode(), String.format(ResManager.loadKDString("撤销成功%1$s %2$s","QueryCancleNotePayableImpl_5","ebg-note-banks-cmbc-dc",new Object[0]),rsp.getResponseMessage(),processResult));
                }else if ("7".equals(operStatus)||"2".equals(operStatus)){
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, rsp.getResponseCode(), String.format(ResManager.loadKDString("撤销失败%1$s %2$s","QueryCancleNotePayableImpl_6","ebg-note-banks-cmbc-dc",new Object[0]),rsp.getResponseMessage(),processResult));
                }else if ("1".equals(operStatus) ) {
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), String.format(ResManager.loadKDString("处理中%s","QueryCancleNotePayableImpl_7","ebg-note-banks-cmbc-dc",new Object[0]),processResult));
                }else{
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage()+processResult);

                }
            }
        }

        return notePayableInfos;
    }

    /**
     * One note per batch, because pack and parse use element 0 only.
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
        return ResManager.loadKDString("撤销同步","QueryCancleNotePayableImpl_4","ebg-note-banks-cmbc-dc",new Object[0]);
    }

    /**
     * Returning false means this query is never chosen through match.
     */
    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        return doBizNoPage(request);
    }

    /**
     * Follows the same sequence as the cancel. pack runs first, Content-Length is counted in bytes
     * of the request charset, and then the request is sent and the reply received. A throwable
     * after the output stream opens is stored on EBContext and null is returned, while earlier
     * exceptions become service exceptions.
     */
    public EBBankNotePayableResponse doBizNoPage(BankNotePayableRequest request) {
        String bizSeqID = request.getHeader().getBizSeqID();
        try {
            String requestStr = pack(request,null);
            ConnectionFactory connectionFactory = getConnectionFactory();
            int length = requestStr.getBytes(RequestContextUtils.getCharset()).length;
            String isContentLengthOpen = "Content-Length";
            connectionFactory.setHttpHeader(isContentLengthOpen, String.valueOf(length));
            connectionFactory.setUri(Packer.getURL());
            IConnection conn = getConnection(connectionFactory);
            openConnection(conn);
            try (OutputStream os = getOutputStream(conn);) {
                send(os, requestStr);
                try (InputStream is = getInputStream(conn);) {
                    String result = recv(is);
                    return new EBBankNotePayableResponse(parse(request, result));
                }
            } catch (Throwable throwable) {
                EBContext.getContext().setThrowableAfterSend(throwable);
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        return null;
    }
}
