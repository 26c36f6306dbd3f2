/*
 * Registers a new electronic draft with the bank. It packs an "IssueDraftAdd" XML message from the
 * first note of the request, sends it over one connection and turns the reply into payment states.
 * doBiz hands off to doBizNoPage, which calls pack, sets Content-Length from the encoded request,
 * posts to Packer's URL and passes the reply text to parse. parse marks notes SUBMITED only when
 * the reply code is "0" and a non-empty rgctId comes back, and it stores that rgctId as the first
 * note's contract number. Later status checks are delegated to QueryRegisterNotePayableImpl
 * through defaultQueryClass.
 */
package kd.ebg.note.banks.cmbc.dc.services.note.payable.register;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.TimeZone;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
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
 * 出票登记
 */
public class RegisterNotePayableImpl extends AbstractNotePayableImpl {


    private final EBGLogger logger = EBGLogger.getInstance().getLogger(RegisterNotePayableImpl.class);


    /**
     * One note per request: pack reads only element 0 of the note list, so any further notes in a
     * batch would not be sent.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest bankNotePayableRequest) {
        return doBizNoPage(bankNotePayableRequest);
    }

    /**
     * 默认查询类
     *
     * @return 出票登记的状态查询类
     */
    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryRegisterNotePayableImpl.class;
    }

    /**
     * nextPageContinue is not read. The note list must be non-empty, because element 0 is taken
     * directly.
     */
    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String nextPageContinue) {

        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        NotePayableInfo info = notePayableInfos.get(0);		//获得请求信息

        Element root = Packer.createMessageWithHead("IssueDraftAdd");

        Element xdataBody = JDomUtils.addChild(root, "xDataBody");
        // trnId is a fresh 16-character sequence on each call, while insId carries the note's bank
        // batch sequence id.
        JDomUtils.addChild(xdataBody, "trnId", Sequence.gen16Sequence());	//业务通道，自定义

        JDomUtils.addChild(xdataBody, "insId", info.getBankBatchSeqId());	//业务流水号
        JDomUtils.addChild(xdataBody, "appAcNo", info.getDrawerAccNo());	//交易帐户

        // A draft type of exactly "AC01" gives billType "1". Any other value, including null,
        // gives "2".
        if(("AC01").equals(info.getDraftType()))
        {
            JDomUtils.addChild(xdataBody, "billType",  "1");
        }	//票据分类
        else
        {
            JDomUtils.addChild(xdataBody, "billType",  "2");
        }

        // billClass is always sent as "2", whatever the note holds.
        JDomUtils.addChild(xdataBody, "billClass",  "2");

        //新增电子汇票时的出票日期和到期日期
        LocalDate issue = info.getBookingDate();		//出票日期
        // The booking date is pinned to midnight at UTC+8 and formatted in UTC+8, so the issue
        // date sent does not depend on the server's default zone.
        java.util.Date IssueDate = java.util.Date.from(issue.atStartOfDay(ZoneOffset.ofHours(8)).toInstant());
        // The booking date is pinned to midnight at UTC+8 and also formatted in GMT+08:00, so the
        // day sent matches the LocalDate whatever the server's default zone.
        JDomUtils.addChild(xdataBody, "issueDt",  DateTimeUtils.formatDate(IssueDate, TimeZone.getTimeZone("GMT+08:00")));

        LocalDate due = info.getDueDate();		//票面到期日期
        // The due date goes through the same midnight UTC+8 conversion as the issue date, so both
        // fields use the same calendar day rule.
        java.util.Date dueDate = java.util.Date.from(due.atStartOfDay(ZoneOffset.ofHours(8)).toInstant());
        JDomUtils.addChild(xdataBody, "dueDt",  DateTimeUtils.formatDate(dueDate, TimeZone.getTimeZone("GMT+08:00")));

        JDomUtils.addChild(xdataBody, "billMoney",  info.getAmount().toString());//票面金额

        //出票人
        JDomUtils.addChild(xdataBody, "remitter",  info.getDrawerAccName());		//出票人名称
        JDomUtils.addChild(xdataBody, "remitterAcct",  info.getDrawerAccNo());		//出票人账号
        JDomUtils.addChild(xdataBody, "remitterBank",  info.getDrawerBankName());	//出票行名称
        JDomUtils.addChild(xdataBody, "remitterBankNo",  info.getDrawerBankCnaps());	//出票行行号

        //收票人
        JDomUtils.addChild(xdataBody, "payee",  info.getPayeeAccName());			//收票人名称
        JDomUtils.addChild(xdataBody, "payeeAcct",  info.getPayeeAccNo());			//收票人账号
        JDomUtils.addChild(xdataBody, "payeeBank",  info.getPayeeBankName());		//收票行名称
        JDomUtils.addChild(xdataBody, "payeeBankNo",  info.getPayeeBankCnaps());		//收票行行号

        //承兑人
        JDomUtils.addChild(xdataBody, "acceptor",  info.getAcceptorAccName());		//承兑人名称
        JDomUtils.addChild(xdataBody, "acceptorAcct",  info.getAcceptorAccNo());			//承兑人账号
        JDomUtils.addChild(xdataBody, "acceptorBank",  info.getAcceptorBankName());		//承兑人开户行名称
        JDomUtils.addChild(xdataBody, "acceptorBankNo",  info.getAcceptorBankCnaps());	//承兑人开户行行号

        JDomUtils.addChild(xdataBody, "banEndorsementMark",  "0");
        // isReturnRgctId is fixed at "1". parse treats a successful reply that carries no rgctId
        // as a failure.
        JDomUtils.addChild(xdataBody, "isReturnRgctId",  "1");

        // The message is serialised with the request charset, and doBizNoPage counts
        // Content-Length in that same charset.
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * 返回中有电票号的，就算是提交成功了
     */
    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String responseEntity) {

        List<NotePayableInfo> infos = bankNotePayableRequest.getNotePayableInfoList();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseEntity, encoding);
        BankResponse rsp = Parser.parseResponse(root);

        // Any reply code other than "0", including a missing one, marks every note UNKNOWN with
        // the bank's own code and message, not FAIL.
        if (!"0".equals(rsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            Element xdatabody = root.getChild("xDataBody");
            String rgctId = xdatabody.getChildText("rgctId");
            // A reply code of "0" with a null or empty rgctId is recorded as FAIL with a localised
            // explanation.
            if (StringUtils.isEmpty(rgctId)) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, rsp.getResponseCode(), ResManager.loadKDString("新增票据银行未返回rgctId,银企票据流程无法继续。,","RegisterNotePayableImpl_0","ebg-note-banks-cmbc-dc",new Object[0]));
            } else {
                // Only the first note receives the rgctId, matching the batch size of one.
                infos.get(0).setContractNo(rgctId);
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("提交银行成功","RegisterNotePayableImpl_1","ebg-note-banks-cmbc-dc",new Object[0]));
            }

        }
        return infos;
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
        return ResManager.loadKDString("出票","RegisterNotePayableImpl_2","ebg-note-banks-cmbc-dc",new Object[0]);
    }

    /**
     * Every note is accepted by this implementation.
     */
    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    /**
     * pack runs inside the outer try, so its failures and connection setup errors are wrapped by
     * EBExceiptionUtil.serviceException.
     */
    public EBBankNotePayableResponse doBizNoPage(BankNotePayableRequest bankNotePayableRequest) {
        try {
            String requestStr = pack(bankNotePayableRequest, null);

            ConnectionFactory factory = getConnectionFactory();
            // The length is taken in bytes in the request charset, not in characters. Multi-byte
            // names and bank names make the two differ.
            int length = requestStr.getBytes(RequestContextUtils.getCharset()).length;
            factory.setHttpHeader("Content-Length",String.valueOf(length));
            factory.setUri(Packer.getURL());				//请求路径，通过方法获得
            IConnection connection = getConnection(factory);
            EBBankNotePayableResponse response = null;
            openConnection(connection);
            // Once the connection is open, any Throwable from sending, receiving or parse is
            // stored on the context as thrown-after-send, and null is returned instead of
            // throwing.
            try {
                try (OutputStream outputStream = getOutputStream(connection)) {
                    send(outputStream, requestStr);

                    try (InputStream inputStream = getInputStream(connection)) {
                        String responseStr = recv(inputStream);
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
