/*
 * Queries the bank for the result of a note cancellation submitted by CancleNoteReceivableImpl.
 * pack turns the first note's operation code into the bank's query type. It builds the query from
 * that note's bank serial number and drawer account. doBizNoPage sends the query and receives the
 * reply. parse maps the operStatus of each returned record onto the payment state of the request's
 * notes.
 */
package kd.ebg.note.banks.cmbc.dc.services.note.receivable.cancle;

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
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 撤销同步交易实现类
 */
public class QueryCancleNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    //日志
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryCancleNoteReceivableImpl.class);

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        // Operation code 10 maps to query type "6", 20 to "10" and 11 to "7"; any other code
        // throws before anything is sent.
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        String transtype="";
        String code = infos.get(0).getOperationCode();
        if ("10".equals(code)) {
            transtype = "6";
        }else if ("20".equals(code)) {
            transtype = "10";
        }else if ("11".equals(code)) {
            transtype = "7";
        }else{
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持的撤销类型：%s", "QueryCancleNoteReceivableImpl_6", "ebg-note-banks-cmbc-dc", new Object[0]), code));
        }
        // This is the insId that the cancel class stored as bank serial number when its submit
        // reply carried code "0".
        String reqNo=infos.get(0).getBankSerialNo();
        return QueryPackerUtil.packerQuery(reqNo,transtype,infos.get(0).getDrawerAccNo());
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);
        // A non-zero response code leaves the notes UNKNOWN with the bank's code and message.
        if (!"0".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(),  rsp.getResponseMessage());
        } else {
            // Even with code "0", a message containing the localized "no related transaction
            // records" text keeps the notes UNKNOWN, so a record not yet present is not read as a
            // failure.
            if (-1 != rsp.getResponseMessage().indexOf(ResManager.loadKDString("没有相关的交易记录", "QueryCancleNoteReceivableImpl_1", "ebg-note-banks-cmbc-dc", new Object[0]))) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(),  rsp.getResponseMessage());
            } else {
                Element xdatabody = root.getChild("xDataBody");
                // Records are read from xDataBody/List/Map elements.
                Element dtlListElement = xdatabody.getChild("List");
                List<Element> dtlLists = dtlListElement.getChildren("Map");
                String billNo = infos.get(0).getBillNo();
                // Each record sets the state of every note in the request, so the last record
                // wins. For example, records with operStatus 1 then 6 end as SUCCESS.
                for (Element rs : dtlLists) {
                    String businessSerialno = rs.getChildText("rgctId"); //票据号码
                    String operStatus = rs.getChildText("operStatus"); //消息发送状态
                    String bankBillNo = rs.getChildText("billNo"); //票号
                    String processResult = rs.getChildText("processResult"); //描述
                    // operStatus 6 gives SUCCESS, 7 or 2 gives FAIL, and 18 or 1 gives SUBMITED
                    // (still processing). Each of these message texts appends the record's
                    // processResult.
                    if ("6".equals(operStatus))
                        EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, rsp.getResponseCode(), String.format(ResManager.loadKDString("撤销成功%s", "QueryCancleNoteReceivableImpl_7", "ebg-note-banks-cmbc-dc", new Object[0]), processResult));
                    else if ("7".equals(operStatus) ||"2".equals(operStatus) ) {
                        EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, rsp.getResponseCode(), String.format(ResManager.loadKDString("撤销失败%s", "QueryCancleNoteReceivableImpl_8", "ebg-note-banks-cmbc-dc", new Object[0]), processResult));
                    } else if ("18".equals(operStatus) ||"1".equals(operStatus)) {
                        EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, rsp.getResponseCode(), String.format(ResManager.loadKDString("处理中%s", "QueryCancleNoteReceivableImpl_9", "ebg-note-banks-cmbc-dc", new Object[0]), processResult));
                    } else {
                        // Any other status is UNKNOWN, with processResult appended directly to the
                        // bank message.
                        EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage() + processResult);
                    }
                }
            }
        }
        return infos;
    }

    @Override
    public int getBatchSize() {
        // One note per request, matching pack and parse, which read only element 0.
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
        return ResManager.loadKDString("撤销同步", "QueryCancleNoteReceivableImpl_5", "ebg-note-banks-cmbc-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts every note; unsupported operation codes are rejected in pack.
        return true;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        // Paging is not used; one query and one reply cover the request.
        return doBizNoPage(request);
    }

    public EBBankNoteReceivableResponse doBizNoPage(BankNoteReceivableRequest request) {

        try {

            String requestStr = pack(request, null);

            ConnectionFactory factory = getConnectionFactory();

            // Content-Length is the byte length in the request charset, not the character count.
            final int length = requestStr.getBytes(RequestContextUtils.getCharset()).length;

            factory.setHttpHeader("Content-Length", String.valueOf(length));

            factory.setUri(Packer.getURL());
            IConnection connection = getConnection(factory);
            openConnection(connection);

            // A Throwable after the output stream opens is stored as a failure after sending, and
            // null is returned. Earlier errors are wrapped as a service exception by the outer
            // catch.
            try (OutputStream outputStream = getOutputStream(connection)) {

                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(connection)) {
                    final String responseStr = recv(inputStream);

                    return new EBBankNoteReceivableResponse((parse(request, responseStr)));
                }

            } catch (Throwable e) {
                // 发送后出现的异常交由框架处理
                EBContext.getContext().setThrowableAfterSend(e);
                return null;
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

}
