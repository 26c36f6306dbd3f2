/*
 * Submits a sign-in for one receivable note to the bank and records the instruction id the bank
 * returns. pack turns the first note's operation code into a bank transaction name. It then builds
 * an XML message from Packer's head and a body of note fields. doBizNoPage sends the message and
 * passes the reply to parse. On success, parse stores the returned insId as the note's bank serial
 * number and marks the notes SUBMITED. The final outcome is left to QuerySigninNoteReceivableImpl,
 * which sends that serial number back in its query.
 */
package kd.ebg.note.banks.cmbc.dc.services.note.receivable.signin;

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
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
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

public class SigninNoteReceivableImpl extends AbstractNoteReceivableImpl {
	private final EBGLogger logger = EBGLogger.getInstance().getLogger(SigninNoteReceivableImpl.class);
    public int getBatchSize() {
        // pack and parse handle the first note only, so one note per request
        return 1;
    }

    /**
     * The query class named here reads the bank serial number that parse stores.
     */
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QuerySigninNoteReceivableImpl.class;
    }

    /**
     * Codes 03, 10, 20 and 02 map to the four transaction names below; the query class maps the
     * same four codes to numeric types. Any other code throws a service exception before a
     * connection is made, so nothing is sent.
     */
    public String pack(BankNoteReceivableRequest request, String pageTag) {
    	List<NoteReceivableInfo> list = request.getNoteReceivableInfos();
    	NoteReceivableInfo info = list.get(0);
        String transtype = null;
        String code=info.getOperationCode();
        if("03".equals(code)) {
        	transtype="IssuanceDestruction";
        }
        else if("10".equals(code)) {//背书签收
        	transtype="EndorsementDraftSignUp";
        }
        else if("20".equals(code)) {
        	transtype="IssueSignUp";
        }
        else if("02".equals(code)) {
        	transtype="AcceptSignUp";
        }else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持的签收类型：%s", "SigninNoteReceivableImpl_2", "ebg-note-banks-cmbc-dc", new Object[0]),code));
        }
        Element xdataBody = Packer.createMessageWithHead(transtype);
        Element xDatainfo = JDomUtils.addChild(xdataBody, "xDataBody");
        // trnId takes a new Sequence value on each request. insId comes from the note's batch
        // sequence id and is the field parse reads back from the reply.
        JDomUtils.addChild(xDatainfo, "trnId", Sequence.gen16Sequence());
        JDomUtils.addChild(xDatainfo, "insId", info.getBankBatchSeqId());
        JDomUtils.addChild(xDatainfo, "appAcNo", info.getDrawerAccNo());//出票人账号
        // The query later passes this same reference key and account to NoteStatusUtil for the
        // note status.
        JDomUtils.addChild(xDatainfo, "rgctId", info.getBankRefKey());
        // otherInfo equal to SU01 sends signUpMark 0. Any other value, null included, sends 1.
        if("SU01".equals(info.getOtherInfo())) {
        	JDomUtils.addChild(xDatainfo, "signUpMark", "0");
        }else {
        	JDomUtils.addChild(xDatainfo, "signUpMark", "1");
        }
        // Only code 20, which maps to IssueSignUp, adds payRefuseCode, and it is always the fixed
        // value DC08.
        if("20".equals(code)) {
        	JDomUtils.addChild(xDatainfo, "payRefuseCode", "DC08");//拒绝原因
        }
        JDomUtils.addChild(xDatainfo, "remark", info.getExplanation());//签收意见
        return JDomUtils.root2String(xdataBody, RequestContextUtils.getCharset());
    }

    /**
     * A non-zero code marks every note UNKNOWN with the bank's code and message. Code 0 stores
     * xDataBody/insId on the first note only, but marks every note in the list SUBMITED.
     */
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
    	List<NoteReceivableInfo> list = request.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse bankResponse = Parser.parseResponse(root);
        if (!"0".equals(bankResponse.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(list, PaymentState.UNKNOWN,
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return list;
        }
        Element xdatabody = root.getChild("xDataBody");
        String insId = xdatabody.getChildText("insId");
        list.get(0).setBankSerialNo(insId);
        EBGNoteReceivableUtils.setPaymentState(list, PaymentState.SUBMITED, bankResponse.getResponseCode(), ResManager.loadKDString("签收提交银行成功", "SigninNoteReceivableImpl_1", "ebg-note-banks-cmbc-dc", new Object[0]));
        return list;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    public long getBankInterval() {
        return 0;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
    	return doBizNoPage(request);
    }

    /**
     * Follows the same steps as the query class. Content-Length is counted in bytes of the request
     * charset. Errors before the output stream is opened, including an unsupported code thrown by
     * pack, become a service exception. A Throwable once sending has begun is recorded on
     * EBContext, and null is returned.
     */
    public EBBankNoteReceivableResponse doBizNoPage(BankNoteReceivableRequest request) {
        try {
            String requestStr = pack(request, null);
            ConnectionFactory connectionFactory = getConnectionFactory();
            int length = requestStr.getBytes(RequestContextUtils.getCharset()).length;
            connectionFactory.setHttpHeader("Content-Length", String.valueOf(length));
            connectionFactory.setUri(Packer.getURL());
            IConnection conn = getConnection(connectionFactory);
            openConnection(conn);
            try (OutputStream outputStream = getOutputStream(conn)) {
                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(conn)) {
                    String responseStr = recv(inputStream);
                    return new EBBankNoteReceivableResponse(parse(request, responseStr));
                }
            } catch (Throwable e) {
                EBContext.getContext().setThrowableAfterSend(e);
                return null;
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
