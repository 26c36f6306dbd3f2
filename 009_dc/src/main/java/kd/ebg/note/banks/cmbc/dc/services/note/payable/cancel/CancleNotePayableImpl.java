/*
 * Cancels one payable note at the bank. pack picks one of two cancel messages from the note's
 * operation code, looks up the bank's identifier for the bill, and builds the XML request;
 * doBizNoPage posts it over HTTP and hands the reply to parse. When the response code is "0",
 * parse stores the returned insId as the note's bank serial number and marks the note SUBMITED.
 * The final outcome is then left to QueryCancleNotePayableImpl, which defaultQueryClass names and
 * which sends that serial number back to the bank; any other response code marks the note UNKNOWN.
 */
package kd.ebg.note.banks.cmbc.dc.services.note.payable.cancel;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cmbc.dc.services.util.NoteCancelUtil;
import kd.ebg.note.banks.cmbc.dc.services.util.Packer;
import kd.ebg.note.banks.cmbc.dc.services.util.Parser;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class CancleNotePayableImpl extends AbstractNotePayableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(CancleNotePayableImpl.class);

    /**
     * Batches hold one note because pack and parse only read element 0 of the request's list, so
     * any further notes would be ignored.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryCancleNotePayableImpl.class;
    }

    /**
     * Only operation codes "03" and "02" are accepted, and any other code throws before anything
     * is sent. The code chooses both the lookup type passed to NoteCancelUtil and the message
     * built below.
     */
    @Override
    public String pack(BankNotePayableRequest request, String mark) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        NotePayableInfo info = notePayableInfos.get(0);
        String code=info.getOperationCode();
        logger.info("进入撤销处理类："+code);
        String transtype=null;
        if ("03".equals(code)){
            transtype="QryCancelableIssuanceDraft";
        }else if("02".equals(code)){
            transtype="QryCancelAcceptDraft";
        }else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持的撤销类型：%s","CancleNotePayableImpl_4","ebg-note-banks-cmbc-dc",new Object[0]),code));
        }
        // The returned map is keyed by bill number, and the value found becomes rgctId in the
        // request. A bill number missing from the map, or mapped to an empty value, stops the
        // cancel with a service exception.
        NoteCancelUtil query = new NoteCancelUtil();
        Map<String, String> map = query.getinfo(transtype,info.getDrawerAccNo());
        String billno = map.get(info.getBillNo());
        if (StringUtils.isEmpty(billno)){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("该票无法撤销，请确认票据状态","CancleNotePayableImpl_1","ebg-note-banks-cmbc-dc",new Object[0]));
        }
        // Both messages carry insId, appAcNo and rgctId under xDataBody; only the "02" message
        // also carries trnId.
        if ("03".equals(code)) {
            Element root = Packer.createMessageWithHead("CancelIssuanceDraft");
            Element xdataBody = JDomUtils.addChild(root, "xDataBody");
            JDomUtils.addChild(xdataBody,"insId",info.getBankBatchSeqId());
            JDomUtils.addChild(xdataBody,"appAcNo",info.getDrawerAccNo());
            JDomUtils.addChild(xdataBody,"rgctId",billno);
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        }else if("02".equals(code)){
            Element root = Packer.createMessageWithHead("CancelAcceptDraft");
            Element xdataBody = JDomUtils.addChild(root, "xDataBody");
            // trnId is generated anew on each pack call, so repeating a cancel sends a new trnId
            // with the same insId.
            JDomUtils.addChild(xdataBody,"trnId",Sequence.gen16Sequence());
            JDomUtils.addChild(xdataBody,"insId",info.getBankBatchSeqId());
            JDomUtils.addChild(xdataBody,"appAcNo",info.getDrawerAccNo());
            JDomUtils.addChild(xdataBody,"rgctId",billno);
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持的撤销类型：","CancleNotePayableImpl_0","ebg-note-banks-cmbc-dc",new Object[0]),code));
        }
    }

    /**
     * Decodes the reply in the request charset, then updates the request's own note list in place
     * and returns it.
     */
    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String result) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(result,encoding);
        BankResponse rsp = Parser.parseResponse(root);
        // A non-"0" code sets UNKNOWN rather than FAIL and carries the bank's code and message.
        if (!"0".equals(rsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            // The insId echoed by the bank becomes the bank serial number, which the query step
            // packs to find this cancel again.
            Element xdatabody=root.getChild("xDataBody");
            String insId=xdatabody.getChildText("insId");
            notePayableInfos.get(0).setBankSerialNo(insId);
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("撤销提交银行成功","CancleNotePayableImpl_2","ebg-note-banks-cmbc-dc",new Object[0]),
                    rsp.getResponseMessage()
            );
        }
        return notePayableInfos;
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
        return ResManager.loadKDString("撤销","CancleNotePayableImpl_3","ebg-note-banks-cmbc-dc",new Object[0]);
    }

    /**
     * Returning false means this implementation never claims a note through match.
     */
    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        return doBizNoPage(request);
    }

    /**
     * pack runs before any connection is opened, so an unsupported code or an unknown bill fails
     * with no network traffic.
     */
    public EBBankNotePayableResponse doBizNoPage(BankNotePayableRequest request) {
        try {
            String requestStr = pack(request,null);
            ConnectionFactory connectionFactory = getConnectionFactory();
            // Content-Length counts bytes in the request charset, not characters, because the two
            // differ under a multi-byte charset.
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
