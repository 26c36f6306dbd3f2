/*
 * Submits an endorsement of one receivable note to the bank and records the submission result on
 * the request's note entry. pack first looks the note up in the drawer account's endorsable-draft
 * list to get the identifier the bank expects, then builds the EndorsmtApply XML. doBizNoPage
 * sends that message over a connection configured with a byte-accurate Content-Length and hands
 * the reply to parse. parse stores the returned transaction serial on the note, and
 * QueryEndorseNoteReceivableImpl later sends that serial to poll the final status.
 */
package kd.ebg.note.banks.cmbc.dc.services.note.receivable.endorse;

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
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cmbc.dc.services.util.NoteCancelUtil;
import kd.ebg.note.banks.cmbc.dc.services.util.Packer;
import kd.ebg.note.banks.cmbc.dc.services.util.Parser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 票据背书
 */
public class EndorseNoteReceivableImpl extends AbstractNoteReceivableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseNoteReceivableImpl.class);

    @Override
    public int getBatchSize() {
        // 批量数量暂时设置为1笔
        return 1;
    }

    /**
     * QueryEndorseNoteReceivableImpl follows up a submission; it locates the transaction through
     * the bank serial number that parse stores on the note.
     */
    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryEndorseNoteReceivableImpl.class;
    }

    /**
     * Only the first note of the request is used; getBatchSize returning 1 keeps each request to a
     * single note.
     */
    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo info = receivableInfos.get(0);

        // The endorsable-draft map for the drawer account is keyed by bill number, and its value
        // becomes rgctId. A note missing from the map, or mapped to an empty value, throws a
        // service exception before any message is built, so nothing is sent for it.
        NoteCancelUtil query = new NoteCancelUtil();
        Map map = query.getinfo("QryEndorseableDraft", info.getDrawerAccNo());
        String billno = (String) map.get(info.getBillNo());
        if (StringUtils.isEmpty(billno)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回该票无法背书，请确认票据状态",
                    "EndorseNoteReceivableImpl_0", "ebg-note-banks-cmbc-dc", new Object[0]));
        }
        // Besides the mapped rgctId, the body carries the request's batch sequence id as insId and
        // the payee's name, account and bank CNAPS code as the receiver.
        Element root = Packer.createMessageWithHead("EndorsmtApply");
        Element xdataBody = JDomUtils.addChild(root, "xDataBody");
        JDomUtils.addChild(xdataBody, "insId", info.getBankBatchSeqId());
        JDomUtils.addChild(xdataBody, "appAcNo", info.getDrawerAccNo());
        JDomUtils.addChild(xdataBody, "rgctId", billno);
        JDomUtils.addChild(xdataBody, "receiverName", info.getPayeeAccName());
        JDomUtils.addChild(xdataBody, "receiverAcctNo", info.getPayeeAccNo());
        JDomUtils.addChild(xdataBody, "receiverBankNo", info.getPayeeBankCnaps());
        // Only a transfer flag exactly equal to "EM00" gives mark 0; every other value, null
        // included, gives 1.
        if ("EM00".equals(info.getTransferFlag())) {
            // 背书标志 0 可继续背书 1 不可继续背书
            JDomUtils.addChild(xdataBody, "banEndorsementMark", "0");
        } else {
            JDomUtils.addChild(xdataBody, "banEndorsementMark", "1");
        }
        JDomUtils.addChild(xdataBody, "remark", info.getExplanation());

        // It is serialized with the request-context charset, the same charset doBizNoPage uses to
        // measure Content-Length.
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * The note list from the request is updated in place and returned. Any response code other
     * than "0" marks the note UNKNOWN rather than FAIL, carrying the bank's code and message.
     */
    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);
        if (!"0".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            // The returned insId becomes the bank serial number that the status query sends to
            // find this transaction.
            Element xdatabody = root.getChild("xDataBody");
            String insId = xdatabody.getChildText("insId");// 交易流水号
            receivableInfos.get(0).setBankSerialNo(insId);
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("背书提交银行成功", "EndorseNoteReceivableImpl_1", "ebg-note-banks-cmbc-dc", new Object[0]));
        }
        return receivableInfos;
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
        return ResManager.loadKDString("背书", "EndorseNoteReceivableImpl_2", "ebg-note-banks-cmbc-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest bankRequest) {
        return doBizNoPage(bankRequest);
    }

    /**
     * pack runs before any connection is opened, so a note that cannot be endorsed fails without
     * contacting the bank. The steps then run in order: set headers and URI, open the connection,
     * write the request, read the reply, and parse it.
     */
    public EBBankNoteReceivableResponse doBizNoPage(BankNoteReceivableRequest bankRequest) {
        try {
            String requestStr = pack(bankRequest, null);
            ConnectionFactory connectionFactory = getConnectionFactory();
            String charset = RequestContextUtils.getCharset();
            // Content-Length is the length in bytes, not characters. In a multi-byte charset, a
            // Chinese payee name makes the byte count larger than the string length.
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
                // Any throwable raised once the connection is open (writing, reading or parsing)
                // is recorded on the context, and the method then returns null instead of
                // throwing.
                EBContext.getContext().setThrowableAfterSend(e);
            }
        } catch (Exception e) {
            // Failures before sending, such as the not-endorsable check in pack or an unsupported
            // charset, are rethrown wrapped as a service exception.
            throw EBExceiptionUtil.serviceException(e);
        }
        return null;
    }
}
