/*
 * Fetches lists of note details from the bank page by page and turns each returned record into a
 * Detail. doBiz takes the paged path because isNeedPage returns true. That loop packs a request
 * for the current page tag (starting at "1"), posts it over a new connection, parses the reply,
 * advances the tag and checks isLastPage. The request's tranType selects both the bank query code
 * in pack and the status code that parseAccpect assigns. For each record, parseAccpect also calls
 * EndorseInfoImpl.getinfo to attach endorsement side information.
 */
package kd.ebg.note.banks.cmbc.dc.services.note.detail;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cmbc.dc.services.note.detail.endorseinfo.EndorseInfoImpl;
import kd.ebg.note.banks.cmbc.dc.services.util.Packer;
import kd.ebg.note.banks.cmbc.dc.services.util.Parser;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class NoteDetailImpl extends AbstractNoteDetailImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteDetailImpl.class);

    /**
     * Maps tranType to a bank query code: 03, 10, 20, 02 and 40 each have their own code. The
     * "hold" sub-type and any other tranType throw a service exception before anything is sent.
     */
    public String pack(BankNoteDetailRequest request, String pageTag) {
        String subBizType = request.getHeader().getSubBizType();
        if ("hold".equals(subBizType)) {// 持票查询暂不支持
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("该银行暂不支持持票查询", "NoteDetailImpl_0", "ebg-note-banks-cmbc-dc", new Object[0]));
        }
        BankAcnt ancAcnt = request.getAcnt();
        // A null tranType throws NullPointerException here, because equals is called on it.
        if (request.getBody().getTranType().equals("03")) {
            return queryAccept("QryIssuanceSignUpDraft", ancAcnt, pageTag);
        } else if (request.getBody().getTranType().equals("10")) {
            return queryAccept("QrySignUpEndorsmtDraft", ancAcnt, pageTag);
        } else if (request.getBody().getTranType().equals("20")) {
            return queryAccept("QryStaySignUpDraft", ancAcnt, pageTag);
        } else if (request.getBody().getTranType().equals("02")) {
            return queryAccept("QryAcceptSignUpDraft", ancAcnt, pageTag);
        } else if (request.getBody().getTranType().equals("40")) {// 登记未签收
            return queryAccept("QryStayRegDraft", ancAcnt, pageTag);
        } else {// 暂不支持
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("暂不支持的回复类型。请联系银企平台。", "NoteDetailImpl_1", "ebg-note-banks-cmbc-dc", new Object[0]));
        }
    }

    /**
     * The query code goes into the header through Packer. xDataBody then carries a new
     * Sequence.gen16Sequence value as trnId, the account number and the page tag as currentIndex.
     * The result is serialized with the request context charset.
     */
    public String queryAccept(String type, BankAcnt ancAcnt, String tag) {
        Element root = Packer.createMessageWithHead(type);
        Element xdataBody = JDomUtils.addChild(root, "xDataBody");
        JDomUtils.addChild(xdataBody, "trnId", Sequence.gen16Sequence());
        // This page size must match the 100 used in isLastPage to work out whether more pages
        // remain.
        JDomUtils.addChild(xdataBody, "pageSize", "100");
        JDomUtils.addChild(xdataBody, "appAcNo", ancAcnt.getAccNo());

        JDomUtils.addChild(xdataBody, "currentIndex", tag);
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        BankAcnt ancAcnt = request.getAcnt();

        logger.info("明细返回报文：" + responseStr);
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);

        List<Detail> detailList = new ArrayList<Detail>(16);
        // Any response code other than "0" is treated as a bank failure.
        if (!"0".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行响应异常", "NoteDetailImpl_2", "ebg-note-banks-cmbc-dc", new Object[0]));
        }
        // If the message contains the localized "no related transaction records" text, the page
        // counts as empty and xDataBody is never read.
        if (-1 != rsp.getResponseMessage().indexOf(ResManager.loadKDString("没有相关的交易记录", "NoteDetailImpl_3", "ebg-note-banks-cmbc-dc", new Object[0]))) {
            return detailList;
        }
        Element xdatabody = root.getChild("xDataBody");

        // Each Map element under xDataBody/List is one note record; a missing xDataBody or List
        // element makes the calls below throw NullPointerException.
        Element dtlListElement = xdatabody.getChild("List");
        List<Element> dtlLists = dtlListElement.getChildren("Map");
        // The same five tranType codes that pack accepts are handled here; any other code yields
        // an empty list.
        if (request.getBody().getTranType().equals("02")) {
            return parseAccpect(ancAcnt, dtlLists, "02");
        } else if (request.getBody().getTranType().equals("03")) {
            return parseAccpect(ancAcnt, dtlLists, "03");
        } else if (request.getBody().getTranType().equals("10")) {
            return parseAccpect(ancAcnt, dtlLists, "10");
        } else if (request.getBody().getTranType().equals("20")) {
            return parseAccpect(ancAcnt, dtlLists, "20");
        } else if (request.getBody().getTranType().equals("40")) {// 登记未签收
            return parseAccpect(ancAcnt, dtlLists, "40");
        } else {
            // 其他类型返回空列表
            return detailList;
        }
    }

    /**
     * Builds one Detail per Map element, in bank order, with the list sized to the element count.
     */
    public List<Detail> parseAccpect(BankAcnt ancAcnt, List<Element> list, String type) {
        List<Detail> detailList = new ArrayList<Detail>(list.size());
        for (Element rs : list) {
            Detail detailInfo = new Detail();
            // rgctId serves as the bank reference key and the contract number, and for type 40
            // also as the note number.
            String rgctId = rs.getChildTextTrim("rgctId");
            detailInfo.setBankRefKey(rgctId);
            String billNo = rs.getChildTextTrim("billNo");
            detailInfo.setNoteNo(billNo);
            String BILLTYP = rs.getChildTextTrim("billType");
            // billType "1" maps to AC01; any other value, including a missing one, maps to AC02.
            if ("1".equals(BILLTYP)) {
                detailInfo.setDraftType("AC01");
            } else {
                detailInfo.setDraftType("AC02");
            }

            // getChildText returns null when the child element is absent, so any of these fields
            // may be null.
            String acptDt = rs.getChildText("issueDt");//出票日
            String dueDt = rs.getChildText("dueDt"); // 到期日
            String billMoney = rs.getChildText("billMoney"); // 票面金额
            String forbidFlag = rs.getChildText("banEndorsementMark"); // 禁止转让标识

            String remitter = rs.getChildText("remitter");//出票人名称
            String remitterCustBank = rs.getChildText("remitterBank");//出票人开户行
            String remitterCustBankNo = rs.getChildText("remitterBankNo");//出票人行号
            String remitterAcct = rs.getChildText("remitterAcct");//出票人账号
            String endorserName = rs.getChildText("applicantName");//申请人名称
            String endorserAcctNo = rs.getChildText("applicantAcctNo");//申请人账号
            String fromBankNo = rs.getChildText("applicantBankNo");//申请人行号



            String payee = rs.getChildText("payee"); // 收款人名称
            String payeeBank = rs.getChildText("payeeBank");// 收款人开户行
            String payeeBankNo = rs.getChildText("payeeBankNo");//收款人開戶行行號
            String payeeAcct = rs.getChildText("payeeAcct");// 收款人账号

            String acceptor = rs.getChildText("acceptor"); // 承兑人名称
            String acceptorAcct = rs.getChildText("acceptorAcct"); // 承兑人账号

            String acceptorBankNo = rs.getChildText("acceptorBankNo"); // 承兑人行号
            String acceptorBank = rs.getChildText("acceptorBank"); //承兑人开户行

            String remark = rs.getChildText("remark");

            String APPDATE = rs.getChildText("applyDate");


            try {
                // Dates arrive as yyyy-MM-dd and are stored as yyyyMMdd. A date that cannot be
                // parsed is only logged, that field stays unset, and the record is still added.
                detailInfo.setIssueDate(DateTimeUtils.format(DateTimeUtils.parseDate(acptDt, "yyyy-MM-dd"),
                        "yyyyMMdd"));
            } catch (ParseException e1) {
                logger.error("", e1);
            }
            try {
                detailInfo.setApplicationDate(DateTimeUtils.format(DateTimeUtils.parseDate(APPDATE, "yyyy-MM-dd"),
                        "yyyyMMdd"));
            } catch (ParseException e) {
                logger.error("", e);
            }
            try {
                detailInfo.setDueDate(DateTimeUtils.format(DateTimeUtils.parseDate(dueDt, "yyyy-MM-dd"),
                        "yyyyMMdd"));
            } catch (ParseException e) {
                logger.error("", e);
            }
            // A missing or empty amount is stored as "0"; otherwise the bank's text is kept
            // unchanged.
            if (StringUtils.isEmpty(billMoney)) {
                detailInfo.setAmount("0");
            } else {
                detailInfo.setAmount(billMoney);
            }
            // banEndorsementMark "0" gives EM00; any other value, including a missing one, gives
            // EM01.
            if ("0".equals(forbidFlag)) {
                detailInfo.setTransferFlag("EM00");
            } else {
                detailInfo.setTransferFlag("EM01");
            }
            detailInfo.setDrawerAccName(remitter);
            detailInfo.setDrawerAccNo(remitterAcct);
            detailInfo.setDrawerBankName(remitterCustBank);
            detailInfo.setDrawerCnapsCode(remitterCustBankNo);
            detailInfo.setPayeeAccName(payee);
            detailInfo.setPayeeAccNo(payeeAcct);
            detailInfo.setPayeeCnapsCode(payeeBankNo);
            detailInfo.setPayeeBankName(payeeBank);
            detailInfo.setApplicantAcName(endorserName);
            detailInfo.setApplicantAcNo(endorserAcctNo);
            detailInfo.setApplicantBankCnaps(fromBankNo);
            detailInfo.setAcceptorAccName(acceptor);
            detailInfo.setAcceptorAccNo(acceptorAcct);
            detailInfo.setAcceptorCnapsCode(acceptorBankNo);
            detailInfo.setAcceptorBankName(acceptorBank);
            // Currency is always set to CNY, whatever the bank returns.
            detailInfo.setCurrency("CNY");
            detailInfo.setContractNumber(rgctId);
            detailInfo.setExplain(remark);

            // Maps the query type to a note status code: 10→100001, 02→020001, 03→030001,
            // 20→200001. Type 40 gets no status from this chain.
            if ("10".equals(type)) {
                detailInfo.setNoteStatus("100001");
            } else if ("02".equals(type)) {
                detailInfo.setNoteStatus("020001");
            } else if ("03".equals(type)) {
                detailInfo.setNoteStatus("030001");
            } else if ("20".equals(type)) {
                detailInfo.setNoteStatus("200001");
            } else if ("11".equals(type)) {
                detailInfo.setNoteStatus("130101");
            }

            // Replaces the billNo set earlier, so these records carry rgctId as their note number.
            if ("40".equals(type)) {
                // 登记未签收的票据查询不到票号，以rgctId代替
                detailInfo.setNoteNo(rgctId);

            }
            // A new EndorseInfoImpl is created for each record and called with the bill number,
            // rgctId and queried account, so a page of n records makes n getinfo calls.
            EndorseInfoImpl impl = new EndorseInfoImpl();
            List<NoteSidesInfo> sidesDetails = impl.getinfo(billNo, rgctId, ancAcnt.getAccNo());
            detailInfo.setNoteSidesInfo(sidesDetails);
            detailList.add(detailInfo);
        }
        return detailList;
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
    public boolean match(NoteDetailRequest noteDetailRequest) {
        // Accepts every request, so this implementation handles all note detail requests routed to
        // it.
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public boolean isNeedPage() {
        // Because this returns true, doBiz always uses doBizWithPage.
        return true;
    }

    @Override
    public String getFirstPageTag() {
        return "1";
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        // The response is ignored and the numeric tag is increased by one, e.g. "1" becomes "2". A
        // non-numeric tag throws NumberFormatException.
        int page = Integer.parseInt(pageTag);
        int nextPage = page + 1;
        return nextPage + "";
    }

    /**
     * Called after the tag has already been advanced, so pageTag names the next page and pageTag -
     * 1 is the page just fetched.
     */
    public boolean isLastPage(String rspStr, String pageTag) {
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(rspStr, encoding);
        BankResponse bankResponse = Parser.parseResponse(root);
        // The "no related transaction records" message ends the loop at once.
        if (-1 != bankResponse.getResponseMessage().indexOf(ResManager.loadKDString("没有相关的交易记录", "NoteDetailImpl_3", "ebg-note-banks-cmbc-dc", new Object[0]))) {
            return true;
        }
        Element xDataBodyElement = root.getChild("xDataBody");
        xDataBodyElement.getChild("dtlList");
        String allNum = xDataBodyElement.getChildTextTrim("allNum");
        if (!StringUtils.isEmpty(allNum)) {
            // Example with allNum 250: after page 1 the tag is "2", current is 1 and 100 < 250, so
            // the loop continues. After page 3 the tag is "4" and 300 ≥ 250, so it stops after
            // three requests. A missing allNum stops after the first page.
            int current = Integer.parseInt(pageTag) - 1;
            if (current * 100 < Integer.parseInt(allNum)) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    private int curentNum = 0;

    public int getCurentNum() {
        return curentNum;
    }

    public void setCurentNum(int curentNum) {
        this.curentNum = curentNum;
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        // isNeedPage is fixed to true, so the doBizNoPage branch is not taken.
        if (isNeedPage()) {
            return doBizWithPage(request);
        } else {
            return super.doBizNoPage(request);
        }
    }

    public EBBankDetailResponse doBizWithPage(BankNoteDetailRequest request) {
        List<Detail> list = new ArrayList<>();
        try {
            String pageTag = getFirstPageTag();
            // The do-while always sends at least one request, so the empty initial value is
            // replaced before isLastPage reads it.
            String responseStr = "";
            do {
                String requestStr = pack(request, pageTag);
                logger.info("发送数据" + requestStr);
                // Each page opens its own connection. Content-Length is the byte length in the
                // context charset, so multi-byte characters are counted correctly.
                ConnectionFactory factory = this.getConnectionFactory();
                int length = requestStr.getBytes(RequestContextUtils.getCharset()).length;
                factory.setHttpHeader("Content-Length", String.valueOf(length));
                factory.setUri(Packer.getURL());
                IConnection connection = this.getConnection(factory);
                this.openConnection(connection);
                // The input stream is closed first, then the output stream, once each page is
                // read.
                try (OutputStream outputStream = this.getOutputStream(connection)) {
                    send(outputStream, requestStr);
                    try (InputStream inputStream = getInputStream(connection)) {
                        responseStr = recv(inputStream);
                        logger.info("接收到数据" + responseStr);
                        // Pages are parsed and added before the tag is advanced; an exception on
                        // any page drops all details collected so far.
                        list.addAll(parse(request, responseStr));
                        pageTag = getNextPageTag(responseStr, pageTag);
                    }
                }

            } while (!isLastPage(responseStr, pageTag));
            return new EBBankDetailResponse(list);
        } catch (EBServiceException e) {
            throw e;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("票据信息业务出现异常", "NoteDetailImpl_4", "ebg-note-banks-cmbc-dc", new Object[0]), e);
        }
    }

}
