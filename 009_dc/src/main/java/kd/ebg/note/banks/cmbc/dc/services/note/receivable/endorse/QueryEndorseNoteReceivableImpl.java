/*
 * Polls the bank for the outcome of an endorsement submitted by EndorseNoteReceivableImpl and
 * updates the single note in the request. pack builds a query keyed by the bank serial number that
 * the endorsement parse stored, plus the drawer account. doBizNoPage sends it over the same
 * transport sequence as the submission and passes the reply to parse. parse finds the transaction
 * record whose billNo equals the note's bill number. It maps the record's operStatus to a payment
 * state and, for recognized statuses, refreshes the note's status from a separate lookup.
 */
package kd.ebg.note.banks.cmbc.dc.services.note.receivable.endorse;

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

/**
 * 背书状态查询
 */
public class QueryEndorseNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryEndorseNoteReceivableImpl.class);

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        // The query passes the stored bank serial number, the fixed type argument "6" and the
        // drawer account. A note whose endorsement parse never set a serial number is queried with
        // whatever getBankSerialNo returns.
        return QueryPackerUtil.packerQuery(receivableInfos.get(0).getBankSerialNo(), "6", receivableInfos.get(0).getDrawerAccNo());
    }

    /**
     * The request's note list is changed in place, and that same list is returned. A non-"0"
     * response code leaves the note UNKNOWN with the bank's code and message.
     */
    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo info = receivableInfos.get(0);
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);
        if (!"0".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else if (-1 != rsp.getResponseMessage().indexOf(ResManager.loadKDString("没有相关的交易记录", "QueryEndorseNoteReceivableImpl_0", "ebg-note-banks-cmbc-dc", new Object[0]))) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            Element xdatabody = root.getChild("xDataBody");
            Element dtlListElement = xdatabody.getChild("List");
            // On this branch the body must contain xDataBody/List; each Map child is one
            // transaction record.
            List<Element> dtlLists = dtlListElement.getChildren("Map");
            String oldrgctId = info.getBillNo();
            for (Element rs : dtlLists) {
                String rgctId = rs.getChildText("rgctId");
                String operStatus = rs.getChildText("operStatus");
                String billNo = rs.getChildText("billNo");
                String processResult = rs.getChildText("processResult");

                // Records are matched by their billNo against the note's bill number. Every record
                // is checked, so if several match, the last one decides the state; if none match,
                // the payment state is left as it was.
                if (oldrgctId.equals(billNo)) {
                    // operStatus "4" gives SUCCESS. The note status is re-read using the bank
                    // reference key and drawer account, then converted through StatusMap.
                    if ("4".equals(operStatus)) {
                        String statusName = new NoteStatusUtil().getinfo(info.getBankRefKey(), info.getDrawerAccNo());
                        info.setNoteStatus(StatusMap.getCode(statusName));
                        EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUCCESS, rsp.getResponseCode(), String.format(ResManager.loadKDString("签收成功%s", "QueryEndorseNoteReceivableImpl_4", "ebg-note-banks-cmbc-dc", new Object[0]), processResult));
                    } else if ("5".equals(operStatus)) {
                        String statusName = new NoteStatusUtil().getinfo(info.getBankRefKey(), info.getDrawerAccNo());
                        info.setNoteStatus(StatusMap.getCode(statusName));
                        EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL, rsp.getResponseCode(), String.format(ResManager.loadKDString("申请失败%s", "QueryEndorseNoteReceivableImpl_5", "ebg-note-banks-cmbc-dc", new Object[0]), processResult));
                    } else if ("1".equals(operStatus) || "3".equals(operStatus)) {
                        String statusName = new NoteStatusUtil().getinfo(info.getBankRefKey(), info.getDrawerAccNo());
                        info.setNoteStatus(StatusMap.getCode(statusName));
                        EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), String.format(ResManager.loadKDString("处理中%s", "QueryEndorseNoteReceivableImpl_6", "ebg-note-banks-cmbc-dc", new Object[0]), processResult));
                    } else {
                        EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage() + processResult);
                    }
                }
            }
        }
        return request.getNoteReceivableInfos();
    }

    @Override
    public int getBatchSize() {
        return 1;  // 批量数量暂时设置为1笔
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
        return false;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest bankRequest) {
        return doBizNoPage(bankRequest);
    }

    /**
     * The transport matches the submission: pack runs first, the byte length in the request
     * charset becomes Content-Length, and then the request is written and the reply read and
     * parsed.
     */
    public EBBankNoteReceivableResponse doBizNoPage(BankNoteReceivableRequest bankRequest) {
        try {
            String requestStr = pack(bankRequest, null);
            ConnectionFactory connectionFactory = getConnectionFactory();
            String charset = RequestContextUtils.getCharset();
            int length = requestStr.getBytes(charset).length;
            connectionFactory.setHttpHeader("Content-Length", String.valueOf(length));
            connectionFactory.setUri(Packer.getURL());

            IConnection connection = getConnection(connectionFactory);
            openConnection(connection);
            try (OutputStream outputStream = getOutputStream(connection)) {
                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(connection)) {
                    String responseStr = recv(inputStream);
                    return new EBBankNoteReceivableResponse(parse(bankRequest, responseStr));
                }
            } catch (Throwable e) {
                // Throwables after the connection is open are recorded on the context, and the
                // method then returns null; earlier exceptions are wrapped and rethrown.
                EBContext.getContext().setThrowableAfterSend(e);
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        return null;
    }

}
