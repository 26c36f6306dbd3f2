/*
 * Asks the bank for the result of a prompt-payment request on one note and maps the returned rows
 * to a payment state. pack queries by the bank serial number that PaymentNoteReceivableImpl stored
 * from its submit reply, together with the drawer account. doBizNoPage sends the query and passes
 * the reply to parse. parse looks for rows whose billNo equals the note's bill number and sets the
 * payment state from operStatus. For recognized statuses it also refreshes the note's status
 * through a second lookup keyed by the bank ref key.
 */
package kd.ebg.note.banks.cmbc.dc.services.note.receivable.payment;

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
import kd.ebg.note.banks.cmbc.dc.services.util.NoteStatusUtil;
import kd.ebg.note.banks.cmbc.dc.services.util.Packer;
import kd.ebg.note.banks.cmbc.dc.services.util.Parser;
import kd.ebg.note.banks.cmbc.dc.services.util.QueryPackerUtil;
import kd.ebg.note.banks.cmbc.dc.services.util.StatusMap;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QueryPaymentNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPaymentNoteReceivableImpl.class);

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();

        // Only the first note is used, and the batch size of 1 keeps the request to a single note.
        return QueryPackerUtil.packerQuery(noteReceivableInfos.get(0).getBankSerialNo(), "10",noteReceivableInfos.get(0).getDrawerAccNo());

    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String resStr) {
        List<NoteReceivableInfo> list = bankNoteReceivableRequest.getNoteReceivableInfos();
        NoteReceivableInfo noteReceivableInfo = list.get(0);

        String encoding = RequestContextUtils.getCharset();

        Element root = JDomUtils.string2Root(resStr, encoding);

        BankResponse rsp = Parser.parseResponse(root);

        // A non-zero query code says nothing certain about the payment, so the note stays UNKNOWN
        // rather than FAIL. A code of 0 whose message contains a specific localized text anywhere
        // (indexOf, not equality) is also left UNKNOWN.
        if(!"0".equals(rsp.getResponseCode()))
        {
            EBGNoteReceivableUtils.setPaymentState(list, PaymentState.UNKNOWN ,rsp.getResponseCode(), rsp.getResponseMessage());
        }
        else if(-1!=rsp.getResponseMessage().indexOf(ResManager.loadKDString("\u6ca1\u6709\u76f8\u5173\u7684\u4ea4\u6613\u8bb0\u5f55", "QueryPaymentNoteReceivableImpl_0",
                "ebg-note-banks-cmbc-dc", new Object[0])))
        {
            EBGNoteReceivableUtils.setPaymentState(list, PaymentState.UNKNOWN ,rsp.getResponseCode(), rsp.getResponseMessage());
        }
        else
        {
            Element xdatabody = root.getChild("xDataBody");
            // Rows are the Map children of xDataBody/List. Each row carries rgctId, operStatus,
            // billNo and processResult, but rgctId is read and never used in the result.
            Element dtlListElement = xdatabody.getChild("List");

            List<Element> dtlLists = dtlListElement.getChildren("Map");
            // This holds the note's bill number and is compared with each row's billNo, not its
            // rgctId. If no row matches, the list comes back unchanged. If several rows match,
            // each one overwrites the state and the last one wins.
            String oldrgctId=noteReceivableInfo.getBillNo();
            for(Element dtl:dtlLists)
            {
                String rgctId = dtl.getChildText("rgctId");
                String operStatus = dtl.getChildText("operStatus");
                String billNo = dtl.getChildText("billNo");
                String processResult = dtl.getChildText("processResult");


                if(oldrgctId.equals(billNo))
                {
                    // operStatus "4" or "7" (paid) is success, "5" or "8" (payment failed) is
                    // failure, and "1" or "3" is still in progress; any other value is UNKNOWN.
                    if("4".equals(operStatus)||"7".equals(operStatus))
                    {
                        // The success, failure and in-progress branches all run the same refresh:
                        // NoteStatusUtil returns a status name for the bank ref key and drawer
                        // account, and StatusMap turns it into the note status code. This happens
                        // before setPaymentState is called.
                        NoteStatusUtil noteStatusUtil =new NoteStatusUtil();
                        String statusName= noteStatusUtil.getinfo(noteReceivableInfo.getBankRefKey(),noteReceivableInfo.getDrawerAccNo());

                        noteReceivableInfo.setNoteStatus(StatusMap.getCode(statusName));

                        // The localized template is formatted with processResult, so for
                        // operStatus "7" the message is the success text followed by the bank's
                        // processing result.
                        EBGNoteReceivableUtils.setPaymentState(list, PaymentState.SUCCESS ,rsp.getResponseCode(),
                                String.format(ResManager.loadKDString("\u7b7e\u6536\u6210\u529f%s", "QueryPaymentNoteReceivableImpl_4",
                                        "ebg-note-banks-cmbc-dc", new Object[0]),processResult));
                    }
                    else if("5".equals(operStatus)||"8".equals(operStatus))
                    {
                        NoteStatusUtil noteStatusUtil =new NoteStatusUtil();
                        String statusName= noteStatusUtil.getinfo(noteReceivableInfo.getBankRefKey(),noteReceivableInfo.getDrawerAccNo());

                        noteReceivableInfo.setNoteStatus(StatusMap.getCode(statusName));

                        EBGNoteReceivableUtils.setPaymentState(list, PaymentState.FAIL ,rsp.getResponseCode(),
                                String.format(ResManager.loadKDString("\u63d0\u793a\u4ed8\u6b3e\u7533\u8bf7\u5931\u8d25%s", "QueryPaymentNoteReceivableImpl_5",
                                        "ebg-note-banks-cmbc-dc", new Object[0]),processResult));
                    }
                    else if("1".equals(operStatus) ||"3".equals(operStatus))
                    {
                        NoteStatusUtil noteStatusUtil =new NoteStatusUtil();
                        String statusName= noteStatusUtil.getinfo(noteReceivableInfo.getBankRefKey(),noteReceivableInfo.getDrawerAccNo());

                        noteReceivableInfo.setNoteStatus(StatusMap.getCode(statusName));

                        // Statuses "1" and "3" keep the payment SUBMITED, so a later query can
                        // still move it to SUCCESS or FAIL.
                        EBGNoteReceivableUtils.setPaymentState(list, PaymentState.SUBMITED,rsp.getResponseCode(),
                                String.format(ResManager.loadKDString("\u5904\u7406\u4e2d%s", "QueryPaymentNoteReceivableImpl_6",
                                        "ebg-note-banks-cmbc-dc", new Object[0]),processResult));
                    }
                    else
                    {
                        // For an unlisted code such as "2", the message is the response message
                        // joined directly to processResult with no separator, and the note status
                        // is not refreshed.
                        EBGNoteReceivableUtils.setPaymentState(list, PaymentState.UNKNOWN ,rsp.getResponseCode(), rsp.getResponseMessage()+processResult);
                    }



                }

            }


        }


        // The request's own list is returned, modified in place.
        return list;
    }

    @Override
    public int getBatchSize() {
        // A batch size of 1 matches the single-note assumption in pack and parse.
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
        return null;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest bankNoteReceivableRequest) {
        return doBizNoPage(bankNoteReceivableRequest);
    }

    public EBBankNoteReceivableResponse doBizNoPage(BankNoteReceivableRequest request) {

        String nextTag=null;
        try {
            String requestStr = pack(request, nextTag);

            ConnectionFactory connectionFactory = getConnectionFactory();
            // Content-Length counts bytes in the request charset, not characters, so multibyte
            // text in the request makes it larger than the string length.
            int len = requestStr.getBytes(RequestContextUtils.getCharset()).length;


            connectionFactory.setHttpHeader("Content-Length", String.valueOf(len));
            connectionFactory.setUri(Packer.getURL());
            IConnection connection = getConnection(connectionFactory);

            EBBankNoteReceivableResponse response=null;
            // If packing, connection setup or opening the connection fails, the outer catch
            // rethrows the error as a service exception. Once the output stream is requested, any
            // Throwable, parse errors included, is stored on the context as occurring after send,
            // and the method returns null.
            openConnection(connection);
            try (OutputStream outputStream = getOutputStream(connection)) {
                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(connection)) {
                    String resStr = recv(inputStream);
                    response = new EBBankNoteReceivableResponse(parse(request, resStr));
                }

            } catch (Throwable throwable) {

                EBContext.getContext().setThrowableAfterSend(throwable);
                return null;
            }

            return response;

        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }

    }
}
