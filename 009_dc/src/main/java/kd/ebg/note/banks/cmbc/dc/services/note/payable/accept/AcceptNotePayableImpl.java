/*
 * Submits a prompt-for-acceptance request for a single payable note and records that the bank
 * accepted it for processing. pack first asks NoteCancelUtil, using QryAcceptbleDraft, for the
 * drawer account's drafts and looks up this bill number to get the bank's rgctId; if none is found
 * it throws before anything is sent. doBizNoPage then packs, opens the connection, sends, receives
 * and calls parse. parse stores the returned insId as the bank serial number and marks the note
 * SUBMITED, or UNKNOWN on a nonzero code. The final outcome is found by
 * QueryAcceptNotePayableImpl, which defaultQueryClass names and whose pack reads that serial
 * number.
 */
package kd.ebg.note.banks.cmbc.dc.services.note.payable.accept;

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

public class AcceptNotePayableImpl extends AbstractNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AcceptNotePayableImpl.class);


    /**
     * One note per batch, because pack and parse only use element 0 of the info list.
     */
    public int getBatchSize() {
        return 1;
    }

    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryAcceptNotePayableImpl.class;
    }

    public String pack(BankNotePayableRequest request, String pageTag){
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        NotePayableInfo info = notePayableInfos.get(0);
        NoteCancelUtil query = new NoteCancelUtil();
        // The returned map is looked up by bill number, and the value found is sent as rgctId. A
        // bill absent from the map yields null and fails the check below.
        Map map = query.getinfo("QryAcceptbleDraft", info.getDrawerAccNo());
        String billno = (String) map.get(info.getBillNo());
        if (StringUtils.isEmpty(billno)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回该票据无法提示承兑，请确认票据状态", "AcceptNotePayableImpl_0", "ebg-note-banks-cmbc-dc", new Object[0]));
        }
        Element root = Packer.createMessageWithHead("AcceptDraft");
        Element xdataBody = JDomUtils.addChild(root, "xDataBody");
        JDomUtils.addChild(xdataBody,"trnId", Sequence.gen16Sequence());
        // insId carries the bank batch sequence id. parse reads the insId the bank echoes back and
        // keeps it as the bank serial number.
        JDomUtils.addChild(xdataBody,"insId", info.getBankBatchSeqId());
        JDomUtils.addChild(xdataBody,"appAcNo", info.getDrawerAccNo());
        JDomUtils.addChild(xdataBody,"rgctId", billno);
        JDomUtils.addChild(xdataBody,"remark", info.getExplanation());
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr){
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);

        // A nonzero code marks every info UNKNOWN with the bank's code and message instead of
        // FAIL, leaving the outcome to the follow-up query.
        if (!"0".equals(rsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        }else{
            Element xdatabody = root.getChild("xDataBody");
            String insId = xdatabody.getChildText("insId");
            // The serial number set here is what QueryAcceptNotePayableImpl.pack sends to look up
            // the result.
            notePayableInfos.get(0).setBankSerialNo(insId);
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED,ResManager.loadKDString("银行处理中", "AcceptNotePayableImpl_1", "ebg-note-banks-cmbc-dc", new Object[0]), rsp.getResponseMessage());
        }
        return notePayableInfos;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("提示承兑", "AcceptNotePayableImpl_2", "ebg-note-banks-cmbc-dc", new Object[0]);
    }

    /**
     * Every note is accepted by this implementation.
     */
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }



    public long getBankInterval() {
        return 0;
    }


    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
       return doBizNoPage(request);
    }

    /**
     * Errors are split at the send boundary. Anything thrown while packing or opening the
     * connection becomes a service exception. After that, any Throwable from writing, reading or
     * parsing is stored through setThrowableAfterSend and null is returned, so the failure is
     * recorded as one that happened after the request may have reached the bank.
     */
    public EBBankNotePayableResponse doBizNoPage(BankNotePayableRequest request){
        String requestStr;
        IConnection connection;
        try
        {
            requestStr = pack(request, null);
            ConnectionFactory factory = getConnectionFactory();
            // Content-Length is the encoded byte count, not the character count, as multi-byte
            // characters occupy several bytes.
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
