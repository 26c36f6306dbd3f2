/*
 * Submits one note's prompt-payment request to the bank as an XML IssueDraft message, then turns
 * the bank's reply into a payment state on that note. pack first finds the note's registration id
 * through a lookup keyed by the drawer account, then builds the message body and serializes it in
 * the request charset. doBizNoPage sends the message over the connection from the base class and
 * hands the reply to parse. parse stores the reply's insId as the note's bank serial number, and
 * QueryPaymentNoteReceivableImpl, the default query class, later uses that number to check the
 * outcome.
 */
package kd.ebg.note.banks.cmbc.dc.services.note.receivable.payment;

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
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class PaymentNoteReceivableImpl extends AbstractNoteReceivableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentNoteReceivableImpl.class);

    @Override
    public int getBatchSize() {
        // A batch size of 1 is what lets pack and parse read only the first note in the request
        // list.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Payments left as SUBMITED or UNKNOWN here are followed up by this query class, which
        // finds them through the bank serial number that parse sets.
        return QueryPaymentNoteReceivableImpl.class;
    }
    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        NoteReceivableInfo noteReceivableInfo = noteReceivableInfos.get(0);
        NoteCancelUtil noteCancelUtil=new NoteCancelUtil();
        // The lookup returns a map from bill number to the bank's registration id for the drawer
        // account, and pack sends that id as rgctId. If the note's bill number has no entry, pack
        // throws a localized service exception before any connection is made.
        Map<String,String>billNoMap=noteCancelUtil.getinfo("QryIssueableDraft",noteReceivableInfo.getDrawerAccNo());

        String billno=billNoMap.get(noteReceivableInfo.getBillNo());
        if(StringUtils.isEmpty(billno))
        {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("\u94f6\u884c\u8fd4\u56de\u8be5\u7968\u65e0\u6cd5\u63d0\u793a\u4ed8\u6b3e\uff0c\u8bf7\u786e\u8ba4\u7968\u636e\u72b6\u6001","PaymentNoteReceivableImpl_0",
                    "ebg-note-banks-cmbc-dc", new Object[0]));
        }

        Element root = Packer.createMessageWithHead("IssueDraft");
        Element xdataBody = JDomUtils.addChild(root, "xDataBody");

        // trnId is a fresh 16-character sequence on every call. insId reuses the note's batch
        // sequence id, and parse reads insId back from the bank's reply.
        JDomUtils.addChild(xdataBody,"trnId", Sequence.gen16Sequence());
        JDomUtils.addChild(xdataBody,"insId", noteReceivableInfo.getBankBatchSeqId());
        JDomUtils.addChild(xdataBody,"appAcNo", noteReceivableInfo.getDrawerAccNo());
        JDomUtils.addChild(xdataBody,"rgctId", billno); //注册号
        // An autoAccept of "0" yields settlementMark "1"; any other value, null included, yields
        // "0".
        if("0".equals(noteReceivableInfo.getAutoAccept())) {
            JDomUtils.addChild(xdataBody, "settlementMark", "1");//0:系統自动托收，1:需原告或收款人手工申请托收.
        }
        else
        {
            JDomUtils.addChild(xdataBody, "settlementMark", "0");//0:系統自动托收，1:需原告或收款人手工申请托收.
        }
        // overdueMark is fixed at "0", and the note's explanation fills both overdueReason and
        // remark.
        JDomUtils.addChild(xdataBody,"overdueMark", "0");//0:不视为过期,1:视为过期,2:逾期付款
        JDomUtils.addChild(xdataBody,"overdueReason", noteReceivableInfo.getExplanation());//提示付款为否认动机时的否认理由
        JDomUtils.addChild(xdataBody,"remark", noteReceivableInfo.getExplanation());//备注

        String charset = RequestContextUtils.getCharset();

        // This is the same charset that doBizNoPage uses to count Content-Length and that parse
        // uses to read the reply.
        return JDomUtils.root2String(root, charset);

    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String resStr) {
        List<NoteReceivableInfo> list = bankNoteReceivableRequest.getNoteReceivableInfos();

        String encoding = RequestContextUtils.getCharset();

        Element root = JDomUtils.string2Root(resStr, encoding);

        // Code 999999 marks the note FAIL outright. Any other non-zero code leaves the outcome
        // UNKNOWN for the query to settle. Only code 0 gives SUBMITED.
        BankResponse rsp = Parser.parseResponse(root);

        //999999 代表未成系统发送请求报文的错误
        if("999999".equals(rsp.getResponseCode()))
        {
            EBGNoteReceivableUtils.setPaymentState(list, PaymentState.FAIL ,rsp.getResponseCode(), rsp.getResponseMessage());

        }
        else if(!"0".equals(rsp.getResponseCode()))
        {
            EBGNoteReceivableUtils.setPaymentState(list,PaymentState.UNKNOWN ,rsp.getResponseCode(), rsp.getResponseMessage());
        }
        else
        {
            // The insId returned in xDataBody becomes the bank serial number that
            // QueryPaymentNoteReceivableImpl.pack sends later.
            Element xdatabody = root.getChild("xDataBody");
            String insId = xdatabody.getChildText("insId");


            list.get(0).setBankSerialNo(insId);

            EBGNoteReceivableUtils.setPaymentState(list,PaymentState.SUBMITED,rsp.getResponseCode(), ResManager.loadKDString("\u63d0\u4ea4\u94f6\u884c\u6210\u529f", "PaymentNoteReceivableImpl_1",
                    "ebg-note-banks-cmbc-dc", new Object[0]));
        }


        return list;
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
    public long getBankInterval() {
        return 0L;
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
            // Content-Length counts bytes in the request charset, not characters: under UTF-8 a
            // two-character CJK remark adds six bytes, not two.
            int len = requestStr.getBytes(RequestContextUtils.getCharset()).length;


            connectionFactory.setHttpHeader("Content-Length", String.valueOf(len));
            connectionFactory.setUri(Packer.getURL());
            IConnection connection = getConnection(connectionFactory);


            EBBankNoteReceivableResponse response=null;
            // If pack, the connection setup or opening the connection fails, the outer catch
            // rethrows the error as a service exception. Any Throwable from the output stream
            // onward, parse included, is recorded on the context as happening after send, and the
            // method returns null instead of a response.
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
