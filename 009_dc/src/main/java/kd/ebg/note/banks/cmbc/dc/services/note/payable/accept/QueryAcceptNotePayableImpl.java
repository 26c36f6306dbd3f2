/*
 * Queries the bank for the result of an acceptance request and updates the note's payment state
 * and note status. pack builds the query with QueryPackerUtil from the bank serial number that
 * AcceptNotePayableImpl.parse stored, the code "12" and the drawer account. doBizNoPage sends it
 * over the same open, send, receive path as the submit. parse maps each returned row's operStatus
 * to a state, so the request must already carry that serial number.
 */
package kd.ebg.note.banks.cmbc.dc.services.note.payable.accept;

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

public class QueryAcceptNotePayableImpl extends AbstractQueryNotePayableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryAcceptNotePayableImpl.class);

    public String pack(BankNotePayableRequest request, String pageTag){
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // Only the first note is queried, matching a batch size of 1. "12" is passed through
        // unchanged.
        return QueryPackerUtil.packerQuery(notePayableInfos.get(0).getBankSerialNo(), "12", notePayableInfos.get(0).getDrawerAccNo());
    }

    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr){
        List<NotePayableInfo> infos  = request.getNotePayableInfoList();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);
        // A nonzero response code leaves the note UNKNOWN with the bank's code and message.
        if (!"0".equals(rsp.getResponseCode()))
        {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        }
        else if (-1 != rsp.getResponseMessage().indexOf(ResManager.loadKDString("没有相关的交易记录", "QueryAcceptNotePayableImpl_0", "ebg-note-banks-cmbc-dc", new Object[0])))
        {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        }
        else
        {
            Element xdatabody = root.getChild("xDataBody");
            Element dtlListElement = xdatabody.getChild("List");
            List<Element> dtlLists = dtlListElement.getChildren("Map");
            // Each row overwrites the state of the whole list and the note status of element 0, so
            // the last row decides. Rows with operStatus 3 then 4 end as SUCCESS with note status
            // 020006.
            for (Element rs:dtlLists
                 ) {
                String operStatus = rs.getChildText("operStatus");
                String processResult = rs.getChildText("processResult");
                // operStatus "4" gives SUCCESS. The description is the success text followed by
                // the response code, and the bank message is followed by processResult.
                if ("4".equals(operStatus))
                {
                    infos.get(0).setNoteStatus("020006");
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, String.format(ResManager.loadKDString("提示承兑成功%s", "QueryAcceptNotePayableImpl_5", "ebg-note-banks-cmbc-dc", new Object[0]), new Object[] { rsp.getResponseCode() }), rsp.getResponseMessage() + processResult);
                }
                else if ("3".equals(operStatus))
                {
                    infos.get(0).setNoteStatus("020001");
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, rsp.getResponseCode(), rsp.getResponseMessage() + processResult);
                }
                else if (("2".equals(operStatus)) || ("5".equals(operStatus)))
                {
                    infos.get(0).setNoteStatus("010004");
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, String.format(ResManager.loadKDString("提示承兑失败%s", "QueryAcceptNotePayableImpl_6", "ebg-note-banks-cmbc-dc", new Object[0]), new Object[] { rsp.getResponseCode() }), rsp.getResponseMessage() + processResult);
                }
                else if (("1".equals(operStatus)))
                {
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, rsp.getResponseCode(), String.format(ResManager.loadKDString("处理中%s", "QueryAcceptNotePayableImpl_7", "ebg-note-banks-cmbc-dc", new Object[0]), new Object[] {processResult}));
                }
                else
                {
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage() + processResult);
                }
            }
        }
        return infos;
    }

    public int getBatchSize() {
        return 1;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("承兑同步", "QueryAcceptNotePayableImpl_4", "ebg-note-banks-cmbc-dc", new Object[0]);
    }

    /**
     * This query never claims a note by matching. It is the class that
     * AcceptNotePayableImpl.defaultQueryClass returns.
     */
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }


    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        return doBizNoPage(request);
    }

    /**
     * Follows the same split as the submit: failures before the connection is open throw, and
     * later Throwables are stored with setThrowableAfterSend and null is returned.
     */
    public EBBankNotePayableResponse doBizNoPage(BankNotePayableRequest request){

        request.getHeader().getBizSeqID();
        String requestStr;
        IConnection connection;
        try
        {
            requestStr = pack(request, null);
            ConnectionFactory factory = getConnectionFactory();
            // Content-Length is measured in encoded bytes of the request charset.
            int length = requestStr.getBytes(RequestContextUtils.getCharset()).length;

            factory.setHttpHeader("Content-Length", String.valueOf(length));
            factory.setUri(Packer.getURL());
            connection = getConnection(factory);
            openConnection(connection);
        }
        catch (Exception e)
        {
            throw EBExceiptionUtil.serviceException(e);
        }
        EBBankNotePayableResponse response;
        try
        {
            try (OutputStream outputStream = getOutputStream(connection))
            {
                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(connection))
                {
                    String responseStr = recv(inputStream);
                    response = new EBBankNotePayableResponse(parse(request, responseStr));
                }
            }
        }
        catch (Throwable e)
        {
            EBContext.getContext().setThrowableAfterSend(e);
            return null;
        }
        return response;
    }
}
