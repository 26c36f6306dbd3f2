/*
 * Builds signed note-detail query messages for the bank and turns its signed XML replies into
 * Detail records. pack chooses a builder by the header's sub-business type: "hold" goes to
 * queryAccept, which sends request code EE23, and "reply" goes to reply, which sends EE25. Each
 * builder assembles a body element, serializes it in the request charset, signs it with Signature
 * and wraps it with Packer. parse checks the head through Parser, validates the signature and maps
 * each list row through parseReply or parseAccpect. Paging starts at tag "1" and steps by 20, and
 * isLastPage decides from the row count, matching the queryNumber of 20 that both builders send.
 */
package kd.ebg.note.banks.spdb.dc.services.note.detail;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.note.banks.spdb.dc.services.util.Packer;
import kd.ebg.note.banks.spdb.dc.services.util.Parser;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

import org.jdom2.Element;

public class NoteDetailImpl extends AbstractNoteDetailImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteDetailImpl.class);

    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        logger.info("代签收票据查询打包中");
        String subBizType = request.getHeader().getSubBizType();
        if ("hold".equals(subBizType)) {

            // Hold accepts tran types 02, 03, 00, 10, 11, 18 and 20. Tran type 19 has no mapping
            // in this branch.
            if (request.getBody().getTranType().equals("02")) {
                return queryAccept("02", pageTag, request);
            } else if (request.getBody().getTranType().equals("03")) {

                return queryAccept("03", pageTag, request);
            } else if (request.getBody().getTranType().equals("00")) {

                return queryAccept("04", pageTag, request);
            } else if (request.getBody().getTranType().equals("10")) {

                return queryAccept("05", pageTag, request);
            } else if (request.getBody().getTranType().equals("11")) {

                return queryAccept("06", pageTag, request);
            } else if (request.getBody().getTranType().equals("18")) {

                return queryAccept("15", pageTag, request);
            } else if (request.getBody().getTranType().equals("20")) {

                return queryAccept("17", pageTag, request);
            } else {
                throw EBExceiptionUtil.serviceException(
                        ResManager.loadKDString("暂不支持的回复类型。请联系银企平台。",
                                "NoteDetailImpl_0", "ebg-note-banks-spdb-dc"));
            }

        } else if ("reply".equals(subBizType)) {
            // Reply accepts tran types 02, 03, 10, 11, 18, 19 and 20. Tran type 00 has no mapping
            // here and reaches the exception.
            if (request.getBody().getTranType().equals("02")) {
                return reply(request, "02", pageTag);
            } else if (request.getBody().getTranType().equals("03")) {


                return reply(request, "03", pageTag);

            } else if (request.getBody().getTranType().equals("10")) {

                return reply(request, "05", pageTag);
            } else if (request.getBody().getTranType().equals("11")) {

                return reply(request, "06", pageTag);
            } else if (request.getBody().getTranType().equals("18")) {
                return reply(request, "15", pageTag);


            } else if (request.getBody().getTranType().equals("20")) {

                return reply(request, "17", pageTag);
            } else if (request.getBody().getTranType().equals("19")) {

                return reply(request, "16", pageTag);
            } else {
                throw EBExceiptionUtil.serviceException(
                        ResManager.loadKDString("暂不支持的回复类型。请联系银企平台。",
                                "NoteDetailImpl_0", "ebg-note-banks-spdb-dc"));


            }
        } else {

            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("暂不支持的subBiztype。",
                    "NoteDetailImpl_1", "ebg-note-banks-spdb-dc"));
        }
    }

    /**
     * Uses the page tag directly as beginNumber, unlike queryAccept. The tags 1, 21 and 41 from
     * getFirstPageTag and getNextPageTag therefore request records 1 to 20, 21 to 40 and 41 to 60.
     */
    public String reply(BankNoteDetailRequest request, String type, String pagetag) {

        Element body = new Element("body");


        String transID = BankBusinessConfig.getPayMasterID(request.getAcnt().getAccNo());

        LocalDate start = request.getBody().getStartIssueDate();
        LocalDate end = request.getBody().getEndIssueDate();

        // Dates are sent only when both ends are given; if either is missing, both elements are
        // added with no value. ChronoUnit.MONTHS counts whole months, so a range ending one day
        // short of four months counts as 3 and passes, while reaching the same day four months
        // later counts as 4 and is rejected. An end before the start gives a negative count, which
        // this check does not reject.
        if (start != null && end != null) {
            if (start.until(end, ChronoUnit.MONTHS) > 3) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("暂不支持查询区间大于3个月",
                        "NoteDetailImpl_2", "ebg-note-banks-spdb-dc"));
            }
            // BASIC_ISO_DATE writes the date as yyyyMMdd with no separators.
            JDomUtils.addChild(body, "beginDate", start.format(DateTimeFormatter.BASIC_ISO_DATE));
            JDomUtils.addChild(body, "endDate", end.format(DateTimeFormatter.BASIC_ISO_DATE));

        } else {
            JDomUtils.addChild(body, "beginDate");
            JDomUtils.addChild(body, "endDate");
        }

        // transMasterID is added only when BankBusinessConfig returns a pay master ID for the
        // account number.
        if (transID == null) {
            RequestContextUtils.getBankParameterValue("masterIds");
        } else {
            JDomUtils.addChild(body, "transMasterID", transID);

        }

        JDomUtils.addChild(body, "eBillBusessType", type);
        JDomUtils.addChild(body, "eBillType");
        JDomUtils.addChild(body, "beginNumber", pagetag);
        // The page size of 20 must match the step in getNextPageTag and the threshold in
        // isLastPage, or paging would skip or repeat records.
        JDomUtils.addChild(body, "queryNumber", "20");
        JDomUtils.addChild(body, "signerAcct");

        // body转String
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());

        // The signature covers the serialized body without an XML declaration. The signed text,
        // not the raw element, is what Packer wraps.
        Signature sign = Signature.getInstance();
        // 制作报文签名
        String signedMsg = sign.sign(srcSign);

        return Packer.packToReqMsg("EE25", signedMsg);  //(reqCode,reqData)
    }

    /**
     * The tag argument is not read. The offset comes from the page number instead: page 3 gives
     * (3-1)*20+1 = 41, which is the same start that reply gets from the third page tag. Date,
     * amount and filter fields are added with no value, so they do not narrow the query.
     */
    public String queryAccept(String type, String tag, BankNoteDetailRequest request) {
        Element body = new Element("body");

        String transID = BankBusinessConfig.getPayMasterID(request.getAcnt().getAccNo());

        if (transID == null) {
            RequestContextUtils.getBankParameterValue("masterIds");
        } else {

            JDomUtils.addChild(body, "transMasterID", transID);


        }
        JDomUtils.addChild(body, "eBillBusessType", type);
        JDomUtils.addChild(body, "eBillType");
        JDomUtils.addChild(body, "beginDate");
        JDomUtils.addChild(body, "endDate");
        JDomUtils.addChild(body, "eBillAmount");
        JDomUtils.addChild(body, "billNo");
        // Hold queries are packed without a page tag: the request's page (20 records each) gives the offset.
        JDomUtils.addChild(body, "beginNumber", (request.getBody().getPageNum() - 1) * 20 + 1 + "");
        JDomUtils.addChild(body, "queryNumber", "20");
        JDomUtils.addChild(body, "recourseType");
        JDomUtils.addChild(body, "billType");
        JDomUtils.addChild(body, "eMaxAmount");
        JDomUtils.addChild(body, "eDrawerName");
        JDomUtils.addChild(body, "beforeCompanyName");
        JDomUtils.addChild(body, "acceptorBankNo");
        JDomUtils.addChild(body, "applyAcct");

        //body转String
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());

        Signature sign = Signature.getInstance();
        //制作报文签名
        String signedMsg = sign.sign(srcSign);

        return Packer.packToReqMsg("EE23", signedMsg);
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        //明细查询接口
        request.getAcnt();
        logger.info("明细返回报文：" + responseStr);
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);


        //获取head节点
        BankResponse rsp = Parser.parseResponse(root);


        List<Detail> detailList = new ArrayList<Detail>();

        if (!"AAAAAAA".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("银行响应异常", "NoteDetailImpl_3", "ebg-note-banks-spdb-dc"));


        }
        if (-1 != rsp.getResponseMessage().indexOf(
                ResManager.loadKDString("没有相关的交易记录", "NoteDetailImpl_4", "ebg-note-banks-spdb-dc"))) {

            return detailList;
        }

        //解签得到报文
        Signature signature = Signature.getInstance();
        // validateSignedData takes the whole response string. Its result is parsed again in the
        // request charset to get the body element.
        String rspData = signature.validateSignedData(responseStr);
        Element body = JDomUtils.string2Root(rspData, encoding);
        // A body without a lists element has no records.
        Element dtlListElement = body.getChild("lists");
        if (dtlListElement == null) {
            return detailList;
        }

        List<Element> dtlLists = dtlListElement.getChildren("list");
        String subBizType = request.getHeader().getSubBizType();

        if (subBizType.equals("reply")) {
            return parseReply(dtlLists);

        } else {
            return parseAccpect(dtlLists);
        }
    }

    /**
     * Maps each list element to one Detail, keeping the response order. The reference, bill
     * number, dates, type, amount, transfer flag and status use trimmed text, while names,
     * accounts, bank numbers, rate and the no-pay reason and remark are copied untrimmed. In JDOM
     * a missing child gives null for that field, and the amount is not defaulted here as it is in
     * parseAccpect.
     */
    public List<Detail> parseReply(List<Element> list) {
        List<Detail> detailList = new ArrayList<Detail>(list.size());
        for (Element rs : list) {
            Detail detailInfo = new Detail();

            String transJnlNo = rs.getChildTextTrim("transJnlNo");
            logger.info("transJnlNo的值为:" + transJnlNo);
            detailInfo.setBankRefKey(transJnlNo);

            String billNo = rs.getChildTextTrim("billNo");
            detailInfo.setNoteNo(billNo);

            String voteDate = rs.getChildTextTrim("voteDate");
            detailInfo.setIssueDate(voteDate);

            String expiryDate = rs.getChildTextTrim("expiryDate");
            detailInfo.setDueDate(expiryDate);

            String eBillType = rs.getChildTextTrim("eBillType");
            detailInfo.setDraftType(eBillType);

            String eBillAmount = rs.getChildTextTrim("eBillAmount");
            detailInfo.setAmount(eBillAmount);

            String canTransferFlag = rs.getChildTextTrim("canTransferFlag");
            detailInfo.setTransferFlag(canTransferFlag);

            String eBillStatus = rs.getChildTextTrim("eBillStatus");
            detailInfo.setNoteStatus(eBillStatus);

            String applyDate = rs.getChildTextTrim("applyDate");
            detailInfo.setApplicationDate(applyDate);

            String applyName = rs.getChildText("applyName");
            detailInfo.setDrawerAccName(applyName);

            String applyAcctNo = rs.getChildText("applyAcctNo");
            detailInfo.setDrawerAccNo(applyAcctNo);

            String applyBankNo = rs.getChildText("applyBankNo");
            detailInfo.setDrawerCnapsCode(applyBankNo);

            String ePayeeAcctName = rs.getChildText("ePayeeAcctName");
            detailInfo.setPayeeAccName(ePayeeAcctName);

            String ePayeeAcctNo = rs.getChildText("ePayeeAcctNo");
            detailInfo.setPayeeAccNo(ePayeeAcctNo);

            String ePayeeBankNo = rs.getChildText("ePayeeBankNo");
            detailInfo.setPayeeCnapsCode(ePayeeBankNo);

            String discountRate = rs.getChildText("discountRate");
            detailInfo.setDisCountRate(discountRate);

            // The no-pay reason and remark have no dedicated Detail fields, so they go to
            // reserved2 and reserved3.
            String noPayReason = rs.getChildText("noPayReason");
            detailInfo.setReserved2(noPayReason);

            String noPayRemark = rs.getChildText("noPayRemark");
            detailInfo.setReserved3(noPayRemark);
            detailList.add(detailInfo);
        }
        return detailList;
    }

    /**
     * Unlike parseReply, this sets no bank reference key or application date. It fills the
     * acceptor name and bank number, and it reads the drawer fields from the eDrawer elements
     * rather than the apply elements.
     */
    public List<Detail> parseAccpect(List<Element> list) {
        List<Detail> detailList = new ArrayList<Detail>(list.size());
        // 循环每一行明细
        for (Element rs : list) {
            Detail detailInfo = new Detail();

            String billNo = rs.getChildTextTrim("billNo");
            detailInfo.setNoteNo(billNo);

            String eBillType = rs.getChildTextTrim("eBillType");
            detailInfo.setDraftType(eBillType);

            String canTransferFlag = rs.getChildTextTrim("canTransferFlag");
            detailInfo.setTransferFlag(canTransferFlag);

            String acptDt = rs.getChildText("voteDate"); // 出票日

            String dueDt = rs.getChildText("expiryDate"); // 票据到期日

            String billMoney = rs.getChildText("eBillAmount"); // 票面金
            String eBillStatus = rs.getChildText("eBillStatus");  //票据状态
            String eDrawerName = rs.getChildText("eDrawerName"); // 出票人名称

            String remitterCustBankNo = rs.getChildText("eDrawerBankNo"); // 出票行行号
            String remitterAcct = rs.getChildText("eDrawerAcctNo"); // 出票人账号


            String payee = rs.getChildText("ePayeeAcctName"); // 收款人
            String payeeBankNo = rs.getChildText("ePayeeBankNo"); // 收款人开户行行号

            String payeeAcct = rs.getChildText("ePayeeAcctNo"); // 收款人账号
            String acceptor = rs.getChildText("acceptorName"); // 承兑人名称

            String acceptorBankNo = rs.getChildText("acceptorBankNo"); // 承兑人开户行行号

            // 保存到Detail中
            detailInfo.setIssueDate(acptDt);

            detailInfo.setDueDate(dueDt);

            // An empty amount is stored as "0" rather than passed on blank.
            if (StringUtils.isEmpty(billMoney)) {
                detailInfo.setAmount("0");

            } else {
                detailInfo.setAmount(billMoney);

            }

            detailInfo.setDrawerAccName(eDrawerName);

            detailInfo.setDrawerAccNo(remitterAcct);

            detailInfo.setDrawerCnapsCode(remitterCustBankNo);

            detailInfo.setPayeeAccName(payee);

            detailInfo.setPayeeAccNo(payeeAcct);

            detailInfo.setPayeeCnapsCode(payeeBankNo);

            detailInfo.setAcceptorAccName(acceptor);

            detailInfo.setAcceptorCnapsCode(acceptorBankNo);

            detailInfo.setNoteStatus(eBillStatus);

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
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public boolean isNeedPage() {
        return true;
    }

    @Override
    public String getFirstPageTag() {
        return "1";
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        int page = Integer.parseInt(pageTag);
        int nextPage = page+20;
        return nextPage+"";

    }

    /**
     * This check validates and parses the response again, independently of parse. A body without a
     * lists element is taken as the last page.
     */
    @Override
    public boolean isLastPage(String rspStr, String pageTag) {

        Signature signature = Signature.getInstance();
        String rspData = signature.validateSignedData(rspStr);
        Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
        Element dtlListElement = body.getChild("lists");
        if (dtlListElement == null) {
            return true;
        }

        List<Element> dtlLists = dtlListElement.getChildren("list");
        // A page with exactly 20 rows is treated as not last, so one more request is made. If that
        // page has no lists element, the check above ends paging, and any page with fewer than 20
        // rows also ends it.
        if (dtlLists != null && dtlLists.size() >= 20) {
            return false;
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
}
