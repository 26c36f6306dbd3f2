/*
 * Cancels an earlier receivable-note operation (endorsement, issue or discount) at the bank in two
 * stages. First, pack asks the bank for the notes on the drawer account that can still be
 * cancelled, and reads this note's bank id from that lookup. It then builds the cancel XML message
 * around that id. doBizNoPage packs, sends and receives, and parse marks the notes as submitted or
 * unknown. The final outcome is left to the query class returned by defaultQueryClass, which
 * relies on the serial number that parse stores.
 */
package kd.ebg.note.banks.cmbc.dc.services.note.receivable.cancle;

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
import kd.ebg.note.banks.cmbc.dc.services.util.NoteDiscountlUtil;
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

public class CancleNoteReceivableImpl extends AbstractNoteReceivableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(CancleNoteReceivableImpl.class);

    @Override
    public int getBatchSize() {
        // One note per request, because pack and parse only read element 0 of the note list.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // This query class later sends the bank serial number set in parse to learn whether the
        // cancel succeeded.
        return QueryCancleNoteReceivableImpl.class;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();

        NoteReceivableInfo info = noteReceivableInfos.get(0);

        // transtype is chosen twice from the operation code: 10 is endorsement, 20 is issue and 11
        // is discount. The first choice picks the lookup transaction and the second picks the
        // cancel transaction. Any other code throws here, before any lookup is made.
        String transtype = null;
        String code = info.getOperationCode();
        String billType = "";
        if ("10".equals(code)) {
            transtype = "QryCancelableEndrsmtDraft";//查询可撤销背书票据
        } else if ("20".equals(code)) {
            transtype = "QryCancelIssueDraft";//查询可撤销出票票据
        } else if ("11".equals(code)) {
            transtype = "QryCancelableDiscountableBill";//贴现可撤销票据查询
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持的撤销类型：%s", "CancleNoteReceivableImpl_4", "ebg-note-banks-cmbc-dc", new Object[0]), code));
        }
        String billno="";
        // Codes 10 and 20 look up cancelable notes by drawer account only, while the discount
        // lookup also needs the draft type. The returned map is keyed by bill number, and the
        // value found is sent as rgctId. A missing or empty value throws, so no cancel is sent for
        // a note the lookup does not list.
        if (!"11".equals(code)){
            NoteCancelUtil query =new NoteCancelUtil();
            Map map = query.getinfo(transtype,info.getDrawerAccNo());
            billno=(String)map.get(info.getBillNo());
            if (StringUtils.isEmpty(billno)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("该票无法撤销，请确认票据状态", "CancleNoteReceivableImpl_1", "ebg-note-banks-cmbc-dc", new Object[0]));
            }
        }else {
            logger.info("进入贴现可撤销票据查询");
            NoteDiscountlUtil query = new NoteDiscountlUtil();
            Map map=query.getinfo(transtype,info.getDrawerAccNo(),info.getDraftType());
            billno=(String)map.get(info.getBillNo());
            if ((StringUtils.isEmpty(billno))) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("该票无法撤销，请确认票据状态", "CancleNoteReceivableImpl_1", "ebg-note-banks-cmbc-dc", new Object[0]));
            }
        }

        // Same code mapping again, now to the cancel transaction that is written into the message
        // head.
        if ("10".equals(code)) {
            transtype = "CancelEndorsmt";//撤销背书
        } else if ("20".equals(code)) {
            transtype = "CancelIssueDraft";//撤销出票
        } else if ("11".equals(code)) {
            transtype = "CancelDiscountBill";//贴现撤销
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持的撤销类型：%s", "CancleNoteReceivableImpl_4", "ebg-note-banks-cmbc-dc", new Object[0]), code));
        }
        Element root = Packer.createMessageWithHead(transtype);
        Element xdataBody = JDomUtils.addChild(root, "xDataBody");
        // trnId gets a new 16-character sequence on each call. insId carries the batch sequence
        // id, and parse reads insId back from the reply.
        JDomUtils.addChild(xdataBody, "trnId", Sequence.gen16Sequence());
        JDomUtils.addChild(xdataBody, "insId", info.getBankBatchSeqId());
        JDomUtils.addChild(xdataBody, "appAcNo", info.getDrawerAccNo());
        JDomUtils.addChild(xdataBody, "rgctId", billno);
        // The same explanation text fills both reason and remark.
        JDomUtils.addChild(xdataBody, "reason", info.getExplanation());
        JDomUtils.addChild(xdataBody, "remark", info.getExplanation());
        // The same request charset is used again in doBizNoPage to compute Content-Length, so the
        // byte count matches this encoding.
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);
        // Any response code other than "0" gives UNKNOWN rather than FAIL, so the status query can
        // still settle it. On "0", the insId echoed in xDataBody becomes the first note's bank
        // serial number, and every note is marked SUBMITED.
        if (!"0".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            Element xdatabody = root.getChild("xDataBody");
            String insId = xdatabody.getChildText("insId");
            noteReceivableInfos.get(0).setBankSerialNo(insId);
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("签收提交银行成功", "CancleNoteReceivableImpl_2", "ebg-note-banks-cmbc-dc", new Object[0]));
        }
        return noteReceivableInfos;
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
        return ResManager.loadKDString("撤销", "CancleNoteReceivableImpl_3", "ebg-note-banks-cmbc-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts every note; selection by operation code happens in pack.
        return true;
    }

    @Override
    public long getBankInterval() {
        // No wait interval is requested between bank calls.
        return 0;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {

        // Paging is not used; the whole exchange is one request and one reply.
        return doBizNoPage(request);
    }
    public EBBankNoteReceivableResponse doBizNoPage(BankNoteReceivableRequest request) {

        try {

            String requestStr = pack(request, null);

            ConnectionFactory factory = getConnectionFactory();

            // Length is counted in encoded bytes, not characters, so multibyte text gives the
            // correct header value.
            final int length = requestStr.getBytes(RequestContextUtils.getCharset()).length;

            factory.setHttpHeader("Content-Length", String.valueOf(length));

            factory.setUri(Packer.getURL());
            IConnection connection = getConnection(factory);
            openConnection(connection);

            // Any Throwable once the output stream is open is stored in the context as a failure
            // after sending, and null is returned so the framework decides the outcome. Errors
            // before that point, such as from pack or opening the connection, reach the outer
            // catch and are rethrown as a service exception.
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
