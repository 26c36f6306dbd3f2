/*
 * Drives the bank-side issuance registration of a payable note through three stages kept in the
 * note's reserved1 field, one stage per doBiz call. With the field empty, it pages through the
 * drawer account's drafts awaiting registration, 100 per page, until one whose rgctId equals the
 * note's contract number is found, and then marks the note "register". With "register", a DraftReg
 * message is sent, the returned insId is stored as the bank serial number and the marker becomes
 * "accepting". With "accepting", a result query is sent and operStatus decides between success,
 * failure, processing or unknown. Only the first note of the request is read, in line with a batch
 * size of one.
 */
package kd.ebg.note.banks.cmbc.dc.services.note.payable.register;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cmbc.dc.services.util.Packer;
import kd.ebg.note.banks.cmbc.dc.services.util.Parser;
import kd.ebg.note.banks.cmbc.dc.services.util.QueryPackerUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * 挂起 出票登记
 */
public class QueryRegisterNotePayableImpl extends AbstractQueryNotePayableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryRegisterNotePayableImpl.class);


    /**
     * Builds the request for the stage named by reserved1 of the first note; pageTag is only read
     * by the unmarked, paged branch.
     */
    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> notePayablenotePayable = request.getNotePayableInfoList();
        logger.info("需要同步的数量为：" + notePayablenotePayable.size());
        NotePayableInfo info = notePayablenotePayable.get(0);

        String next = info.getReserved1();
        // The result query is keyed by the bank serial number that parse stored when the
        // registration reply arrived.
        if ("accepting".equals(next))
            return QueryPackerUtil.packerQuery(info.getBankSerialNo(), "1", info.getDrawerAccNo());
        Element root;
        Element xdataBody;
        //已匹配到待登记票据，发起出票登记
        if ("register".equals(next)) {
            root = Packer.createMessageWithHead("DraftReg");
            xdataBody = JDomUtils.addChild(root, "xDataBody");
            // Each message gets a new transaction id from Sequence.gen16Sequence, so a resent
            // registration does not reuse the previous id.
            JDomUtils.addChild(xdataBody, "trnId", Sequence.gen16Sequence());
            JDomUtils.addChild(xdataBody, "insId", info.getBankDetailSeqId());
            JDomUtils.addChild(xdataBody, "appAcNo", info.getDrawerAccNo());
            //外部票据编号
            JDomUtils.addChild(xdataBody, "rgctId", info.getContractNo());

            return JDomUtils.root2String(root,RequestContextUtils.getCharset());
        } else {
            root = Packer.createMessageWithHead("QryStayRegDraft");
            xdataBody = JDomUtils.addChild(root, "xDataBody");
            JDomUtils.addChild(xdataBody, "trnId", Sequence.gen16Sequence());
            JDomUtils.addChild(xdataBody, "appAcNo", info.getDrawerAccNo());
            JDomUtils.addChild(xdataBody, "currentIndex", pageTag);
            // The page size of 100 must stay equal to the 100 used in isLastPage, or paging stops
            // early or runs past the end.
            JDomUtils.addChild(xdataBody, "pageSize", "100");
            return JDomUtils.root2String(root,RequestContextUtils.getCharset());
        }
    }

    //解析报文
    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayable = request.getNotePayableInfoList();
        NotePayableInfo payableInfo = notePayable.get(0);
        // The dispatch mirrors pack, so parse must see the same reserved1 value that pack saw for
        // this exchange.
        if ("accepting".equals(payableInfo.getReserved1()))
            return parseQueryPay1(notePayable, responseStr);
        Element root;
        if ("register".equals(payableInfo.getReserved1())) {
            String encoding=RequestContextUtils.getCharset();
            root = JDomUtils.string2Root(responseStr,encoding);
            BankResponse rsp = Parser.parseResponse(root);
            // A non-zero code sets UNKNOWN rather than FAIL and leaves the marker at "register",
            // so a later call with the same marker builds the registration message again.
            if (!"0".equals(rsp.getResponseCode())) {
                EBGNotePayableUtils.setPaymentState(notePayable, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
            } else if (-1 != rsp.getResponseMessage().indexOf(ResManager.loadKDString("没有相关的交易记录", "QueryRegisterNotePayableImpl_0", "ebg-note-banks-cmbc-dc", new Object[0]))) {
                /**
                 * 本次查询为检查出票登记的补录款登记记录的，查询不到任何内容
                 */
                EBGNotePayableUtils.setPaymentState(notePayable, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
            } else {
                Element xdatabody = root.getChild("xDataBody");
                String insId = xdatabody.getChildText("insId");
                // The serial number is set before the marker moves to "accepting", because the
                // next pack uses it as the query key.
                payableInfo.setBankSerialNo(insId);
                payableInfo.setReserved1("accepting");
                EBGNotePayableUtils.setPaymentState(notePayable, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("出票登记请求发送银行成功，请同步出票结果", "QueryRegisterNotePayableImpl_1", "ebg-note-banks-cmbc-dc", new Object[0]));
            }
        } else {
            String encoding=RequestContextUtils.getCharset();
            root = JDomUtils.string2Root(responseStr,encoding);
            BankResponse rsp = Parser.parseResponse(root);
            // In the paged search any non-zero code sets UNKNOWN and leaves reserved1 empty, and
            // so does a reply whose message contains the no-records text.
            if (!"0".equals(rsp.getResponseCode())) {
                EBGNotePayableUtils.setPaymentState(notePayable, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
            } else if ((-1 == rsp.getResponseMessage().indexOf(ResManager.loadKDString("没有相关的交易记录", "QueryRegisterNotePayableImpl_0", "ebg-note-banks-cmbc-dc", new Object[0])))) {
                Element xdatabody = root.getChild("xDataBody");
                Element draft = xdatabody.getChild("draft");
                Element dtlListElement = draft.getChild("List");
                List<Element> dtlLists = dtlListElement.getChildren("Map");
                // Matching is an exact equals against the contract number and stops at the first
                // hit; if no Map on this page matches, the state and marker are left as they were
                // and paging goes on.
                for (Element rs : dtlLists) {
                    String rgctId = rs.getChildText("rgctId");
                    if (payableInfo.getContractNo().equals(rgctId)) {
                        logger.info("rgctId=" + rgctId + ",的票据匹配成功");
                        // Setting the marker is what ends the paging loop in doBizWithPage, whose
                        // condition checks for an empty reserved1.
                        payableInfo.setReserved1("register");
                        EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("新增票据成功，请继续同步获取出票结果", "QueryRegisterNotePayableImpl_3", "ebg-note-banks-cmbc-dc", new Object[0]));
                        break;
                    }
                }
            } else {
                EBGNotePayableUtils.setPaymentState(notePayable, PaymentState.UNKNOWN, rsp.getResponseCode(), String.format(ResManager.loadKDString("%s，请继续同步交易结果", "QueryRegisterNotePayableImpl_9", "ebg-note-banks-cmbc-dc", new Object[0]), rsp.getResponseMessage()));
            }
        }
        return notePayable;
    }


    /**
     * Reads the result query reply for the "accepting" stage and maps the first Map's operStatus
     * to a payment state. "17" sets SUCCESS plus note status "010004", "2" sets FAIL, "1" sets
     * SUBMITED, and any other value sets UNKNOWN; each message carries the bank's processResult
     * text.
     */
    public List<NotePayableInfo> parseQueryPay1(List<NotePayableInfo> notePayable, String rspStr) {
        NotePayableInfo payableInfo = notePayable.get(0);
        String encoding=RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(rspStr,encoding);
        BankResponse rsp = Parser.parseResponse(root);
        if (!"0".equals(rsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else if (-1 != rsp.getResponseMessage().indexOf(ResManager.loadKDString("没有相关的交易记录", "QueryRegisterNotePayableImpl_0", "ebg-note-banks-cmbc-dc", new Object[0]))) {
            EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            Element xdatabody = root.getChild("xDataBody");
            Element dtlListElement = xdatabody.getChild("List");
            List<Element> dtlLists = dtlListElement.getChildren("Map");
            // Only the first record is read, since the query targets one serial number.
            Element rs = dtlLists.get(0);
            rs.getChildText("rgctId");
            String operStatus = rs.getChildText("operStatus");

            String billNo = rs.getChildText("billNo");
            String processResult = rs.getChildText("processResult");
            // The bill number is copied whatever operStatus turns out to be.
            payableInfo.setBillNo(billNo);
            if ("17".equals(operStatus)) {
                payableInfo.setNoteStatus("010004");
                EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.SUCCESS, rsp.getResponseCode(), String.format(ResManager.loadKDString("出票成功%s", "QueryRegisterNotePayableImpl_10", "ebg-note-banks-cmbc-dc", new Object[0]), processResult));
            } else if ("2".equals(operStatus)) {
                EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.FAIL, rsp.getResponseCode(), String.format(ResManager.loadKDString("出票失败%s", "QueryRegisterNotePayableImpl_11", "ebg-note-banks-cmbc-dc", new Object[0]), processResult));
            } else if ("1".equals(operStatus)) {
                EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.SUBMITED, rsp.getResponseCode(), String.format(ResManager.loadKDString("出票处理中%s", "QueryRegisterNotePayableImpl_12", "ebg-note-banks-cmbc-dc", new Object[0]), processResult));
            } else {
                EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage() + processResult);
            }
        }
        notePayable.set(0, payableInfo);
        return notePayable;
    }



    @Override
    public int getBatchSize() {
        // One note per request, which is what lets every method read only index 0 of the list.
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
        return ResManager.loadKDString("出票同步", "QueryRegisterNotePayableImpl_7", "ebg-note-banks-cmbc-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
            // Accepts every note; the stage is chosen later from reserved1 in doBiz and pack.
            return true;
    }

    /**
     * 未标记处理阶段时分页查询待登记票据，否则不分页处理
     *
     * @param request
     * @return
     */
    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        List<NotePayableInfo> notePayable = request.getNotePayableInfoList();
        NotePayableInfo payableInfo = notePayable.get(0);
        // An empty marker means no pending draft has been matched yet, so the search must walk the
        // pages; the later stages are single exchanges.
        if (StringUtils.isEmpty(payableInfo.getReserved1()))
            return doBizWithPage(request);
        return doBizNoPage(request);
    }

    public EBBankNotePayableResponse doBizWithPage(BankNotePayableRequest request) {
        List<NotePayableInfo> list = new ArrayList<>();
        try {
            String pageTag = getFirstPageTag();
            String responseStr = "";
            // The loop runs again only while no draft has been matched and isLastPage says more
            // records remain; isLastPage is not evaluated once a match sets the marker.
            do {
                String requestStr = pack(request, pageTag);
                ConnectionFactory connectionFactory = getConnectionFactory();
                // Content-Length is the byte count in the request charset, not the character
                // count, so multi-byte text gets the right length.
                int length = requestStr.getBytes(RequestContextUtils.getCharset()).length;
                connectionFactory.setHttpHeader("Content-Length", String.valueOf(length));
                connectionFactory.setUri(Packer.getURL());
                IConnection connection = getConnection(connectionFactory);
                openConnection(connection);
                // Failures from getting the stream up to parsing are stored on the context as
                // thrown after sending, and null is returned; failures before this, such as in
                // pack or openConnection, reach the outer catch and become a service exception.
                try (OutputStream outputStream = getOutputStream(connection)) {
                    send(outputStream, requestStr);
                    try (InputStream inputStream = getInputStream(connection)) {
                        responseStr = recv(inputStream);
                        // parse returns the request's own list, so list ends up as that list
                        // carrying the state set on the last page parsed.
                        list = parse(request, responseStr);
                        // The tag is advanced before isLastPage runs, so isLastPage receives the
                        // number of the page after the one just read.
                        pageTag = getNextPageTag(responseStr, pageTag);
                    }
                } catch (Throwable t) {
                    EBContext.getContext().setThrowableAfterSend(t);
                    return null;
                }
            } while (StringUtils.isEmpty(request.getNotePayableInfoList().get(0).getReserved1()) && !isLastPage(responseStr, pageTag));

            return new EBBankNotePayableResponse(list);


        } catch (Exception ex) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("票据信息业务出现异常", "QueryRegisterNotePayableImpl_8", "ebg-note-banks-cmbc-dc", new Object[0]), ex);
        }
    }

    /**
     * Single exchange for the "register" and "accepting" stages, with the same connection and
     * error handling as one pass of the paged loop.
     */
    public EBBankNotePayableResponse doBizNoPage(BankNotePayableRequest request) {
        request.getHeader().getBizSeqID();
        try {
            String requestStr = pack(request, null);
            ConnectionFactory connectionFactory = getConnectionFactory();
            int length = requestStr.getBytes(RequestContextUtils.getCharset()).length;
            connectionFactory.setHttpHeader("Content-Length", String.valueOf(length));
            connectionFactory.setUri(Packer.getURL());
            IConnection connection = getConnection(connectionFactory);
            openConnection(connection);
            try (OutputStream outputStream = getOutputStream(connection)) {
                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(connection)) {
                    String responseStr = recv(inputStream);
                    return new EBBankNotePayableResponse(parse(request, responseStr));

                }
            } catch (Throwable t) {
                EBContext.getContext().setThrowableAfterSend(t);
                return null;
            }
        } catch (Exception ex) {
            throw EBExceiptionUtil.serviceException(ex);
        }
    }


    //pageTag 放入请求报文 currentIndex，首页为1
    public String getFirstPageTag() {
        return "1";
    }

    public String getNextPageTag(String rspStr, String pageTag) {
        // The tag is a decimal page number as text, so "1" becomes "2".
        int page = Integer.parseInt(pageTag);
        int next = page + 1;
        return "" + next;
    }

    /**
     * Decides whether the page just read was the last, given pageTag already pointing at the next
     * page. With allNum 250, tag 2 gives 1*100 < 250 and continues, tag 3 gives 200 < 250 and
     * continues, and tag 4 gives 300 >= 250 and stops after three pages.
     */
    public boolean isLastPage(String rspStr, String pageTag) {
        String encoding=RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(rspStr,encoding);
        BankResponse bankResponse = Parser.parseResponse(root);
        // 没有相关的交易记录
        if (-1 != bankResponse.getResponseMessage().indexOf(ResManager.loadKDString("没有相关的交易记录", "QueryRegisterNotePayableImpl_0", "ebg-note-banks-cmbc-dc", new Object[0])))
            return true;
        Element xDataBodyElement = root.getChild("xDataBody");
        Element draft = xDataBodyElement.getChild("draft");
        //全部满足条件的记录
        String allNum = draft.getChildTextTrim("allNum");
        if (Integer.parseInt(allNum) == 0)
            return true;
        // Subtracting one turns the next-page tag back into the count of pages already read.
        int current = Integer.parseInt(pageTag) - 1;
        //判断是否为最后一页
        if (current * 100 < Integer.parseInt(allNum))
            return false;
        return true;
    }
}
