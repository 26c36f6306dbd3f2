/*
 * Submits the revocation of an issued draft. pack first asks NoteCancelUtil for the destructible
 * drafts on the drawer account, then looks up the note's bill number to find the draft id. It
 * refuses before sending anything if the id is absent; otherwise it builds an "IssueDestruction"
 * message carrying that id as rgctId. parse stores the reply's insId as the note's bank serial
 * number, which QueryRevocationNotePayableImpl then uses as its query key. doBizNoPage ties pack,
 * the single send and receive, and parse together.
 */
package kd.ebg.note.banks.cmbc.dc.services.note.payable.revocation;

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

/**
 * 撤票
 */
public class RevocationNotePayableImpl extends AbstractNotePayableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(RevocationNotePayableImpl.class);

    @Override
    public int getBatchSize() {
        // pack and parse use only element 0 of the note list, so each request carries one note.
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryRevocationNotePayableImpl.class;
    }

    /**
     * 撤票请求报文
     */
    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String nextPageContinue) {

        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        NotePayableInfo info = notePayableInfos.get(0);        //获得请求信息

        NoteCancelUtil query = new NoteCancelUtil();
        // This lookup is its own bank query and runs before the main connection is opened. The
        // returned raw Map is keyed by bill number, and each value is cast to String and used as
        // the draft id.
        Map map = query.getinfo("QryDestructableDraft", info.getDrawerAccNo());//查询可销毁票
        String billno = (String) map.get(info.getBillNo());
        // A missing or empty id means the bank does not list this bill as revocable. A service
        // exception is thrown and no revocation message is built or sent.
        if (StringUtils.isEmpty(billno)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("可撤票接口返回该票无法撤票，请确认票据状态","RevocationNotePayableImpl_0","ebg-note-banks-cmbc-dc",new Object[0]));
        }

        Element root = Packer.createMessageWithHead("IssueDestruction");

        Element xdataBody = JDomUtils.addChild(root, "xDataBody");
        JDomUtils.addChild(xdataBody, "trnId", Sequence.gen16Sequence());    //业务通道，自定义

        JDomUtils.addChild(xdataBody, "insId", info.getBankBatchSeqId());    //业务流水号
        JDomUtils.addChild(xdataBody, "appAcNo", info.getDrawerAccNo());    //交易帐户

        // rgctId carries the id found in the lookup map, not the note's own bill number.
        JDomUtils.addChild(xdataBody, "rgctId", billno);    // 电票号


        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * 返回码为0即视为撤票已提交，记录银行返回的流水号
     */
    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String responseEntity) {

        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseEntity, encoding);
        BankResponse rsp = Parser.parseResponse(root);

        // Any reply code other than "0", including null, leaves the notes UNKNOWN with the bank's
        // code and message.
        if (!"0".equals(rsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            Element xdatabody = root.getChild("xDataBody");
            // If the reply has no insId, the bank serial number becomes null. The follow-up query
            // reads that field as its key.
            String insId = xdatabody.getChildText("insId");
            notePayableInfos.get(0).setBankSerialNo(insId);
            // Submission is counted as successful on code "0" alone; the final result comes from
            // the revocation query.
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("撤票提交银行成功","RevocationNotePayableImpl_1","ebg-note-banks-cmbc-dc",new Object[0]));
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
        return ResManager.loadKDString("撤票","RevocationNotePayableImpl_2","ebg-note-banks-cmbc-dc",new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // This implementation is never selected through match.
        return false;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest bankNotePayableRequest) {
        return doBizNoPage(bankNotePayableRequest);
    }

    public EBBankNotePayableResponse doBizNoPage(BankNotePayableRequest bankNotePayableRequest) {

        try {
            // The exception pack throws for a non-revocable draft, and any lookup failure, is
            // caught by the outer catch and wrapped again by serviceException.
            String requestStr = pack(bankNotePayableRequest, null);
            logger.info("发送数据" + requestStr);
            ConnectionFactory factory = getConnectionFactory();
            // Content-Length counts bytes in the request charset, the same charset pack used to
            // serialise the message.
            int length = requestStr.getBytes(RequestContextUtils.getCharset()).length;
            factory.setHttpHeader("Content-Length", String.valueOf(length));
            factory.setUri(Packer.getURL());                //请求路径，通过方法获得
            IConnection connection = getConnection(factory);
            EBBankNotePayableResponse response = null;
            openConnection(connection);
            try {
                try (OutputStream outputStream = getOutputStream(connection)) {
                    send(outputStream, requestStr);

                    try (InputStream inputStream = getInputStream(connection)) {
                        String responseStr = recv(inputStream);
                        logger.info("接收到数据" + responseStr);
                        response = new EBBankNotePayableResponse(parse(bankNotePayableRequest, responseStr));
                    }
                }
            } catch (Throwable throwable) {
                EBContext.getContext().setThrowableAfterSend(throwable);
                return null;
            }

            return response;
        } catch (Exception exc) {
            throw EBExceiptionUtil.serviceException(exc);
        }
    }
}
