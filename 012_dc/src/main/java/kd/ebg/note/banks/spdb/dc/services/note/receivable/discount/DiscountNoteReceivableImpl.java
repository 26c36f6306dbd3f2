/*
 * Builds, signs and sends the bank's EE07 request to discount receivable notes, and reads the
 * bank's reply to it. pack takes the shared header values from the first note: payee bank, booking
 * date, rate, interest type and accounts. It then writes one list row per note inside a cycle
 * element, sums the note amounts into totalAmount, signs the body and wraps it with Packer. parse
 * sets a payment state on every note in the request. On acceptance it also stores the bank's
 * businessId on the first note, which QueryDiscountNoteReceivableImpl, returned by
 * defaultQueryClass, later uses to poll for the result.
 */
package kd.ebg.note.banks.spdb.dc.services.note.receivable.discount;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.note.banks.spdb.dc.services.util.Packer;
import kd.ebg.note.banks.spdb.dc.services.util.Parser;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.banks.spdb.dc.services.util.Utils;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * Handles the submit step of a discount and reports a batch size of 1.
 */
public class DiscountNoteReceivableImpl extends AbstractNoteReceivableImpl {
    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        // Header fields come from the first note only, so the list must hold at least one note;
        // get(0) throws on an empty list.
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        int length = receivableInfos.size();
        BankAcnt acnt = request.getAcnt();
        BigDecimal totalMoney = BigDecimal.ZERO;
        NoteReceivableInfo info = receivableInfos.get(0);

        Element body = new Element("body");
        // Looks up a master id configured for this account; when none is set, the bank-level
        // masterIds parameter is sent instead.
        String transID = BankBusinessConfig.getPayMasterID(request.getAcnt().getAccNo());
        //如果多银行多证书,配多个transMasterId,循环调用的时候,取后台设置的申请人号
        if (transID == null) {
            JDomUtils.addChild(body, "transMasterID", RequestContextUtils.getBankParameterValue("masterIds"));
        } else {
            JDomUtils.addChild(body, "transMasterID", transID);
        }

        // 总笔数
        JDomUtils.addChild(body, "totalNumber", Utils.fixed(length + "", " ", 4, false));

        // 先判断贴现行是否同行
        boolean isSameBank = false;
        // When the payee bank name is null, discountBankType is left out and the request is packed
        // as a different-bank discount because isSameBank stays false.
        if (info.getPayeeBankName() != null) {
            // SameBankUtil must return the string "1" for the payee bank to count as this bank;
            // any other value is treated as a different bank.
            if (SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), info.getPayeeBankName()).equals("1")) {
                isSameBank = true;
                JDomUtils.addChild(body, "discountBankType", "00");
            } else {
                JDomUtils.addChild(body, "discountBankType", "01");
            }
        }
        // 贴现类型
        JDomUtils.addChild(body, "discountType", "RM00");
        // 申请贴现日期 20200101
        JDomUtils.addChild(body, "applyDiscountDate", info.getBookingDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));

        // 贴现交易类型
        JDomUtils.addChild(body, "discountTxType", "TT00");

        // 贴现利率
        if (isSameBank) {
            // For a same-bank discount the rate, the booking bank number and the discountee fields
            // are sent empty or as "0" instead of being taken from the note.
            JDomUtils.addChild(body, "discountRate");
        } else {
            JDomUtils.addChild(body, "discountRate", info.getDisCountRate());
        }

        // 利息计算类型
        JDomUtils.addChild(body, "interestType", info.getDiscountType());

        // 入账账号
        JDomUtils.addChild(body, "recordedAcctNo", info.getAcceptorAccNo());
        //入账行行号
        if (isSameBank) {
            JDomUtils.addChild(body, "recordedBankNo");
        } else {
            JDomUtils.addChild(body, "recordedBankNo", info.getAcceptorBankCnaps());
        }
        // 贴现机构信息
        // 机构类别
        JDomUtils.addChild(body, "discounterType", "RC01");
        // 贴现机构名称
        JDomUtils.addChild(body, "discounterName", acnt.getAccName());
        // The discounter side is filled from the request's own account, not from the note.
        JDomUtils.addChild(body, "acctNo", acnt.getAccNo());
        JDomUtils.addChild(body, "discounterBankNo", acnt.getCnaps());
        // 被贴现机构信息
        if (isSameBank) {
            JDomUtils.addChild(body, "discounteeName", "0");
            JDomUtils.addChild(body, "discounteeAcctNo", "0");
            JDomUtils.addChild(body, "discounteeBankNo", "0");
        } else {
            JDomUtils.addChild(body, "discounteeName", info.getPayeeAccName());
            JDomUtils.addChild(body, "discounteeAcctNo", info.getPayeeAccNo());
            JDomUtils.addChild(body, "discounteeBankNo", info.getPayeeBankCnaps());
        }

        // 清算方式
        if ("0".equals(info.getAutoAccept())) {
            // Only an autoAccept value of exactly "0" selects SM00; null or any other value
            // selects SM01.
            JDomUtils.addChild(body, "liquidationType", "SM00");
        } else {
            JDomUtils.addChild(body, "liquidationType", "SM01");
        }
        // 备注
        JDomUtils.addChild(body, "remark");
        // 是否代理贴现     0-非代理1-代理
        JDomUtils.addChild(body, "agentMark", "0");
        // The agent fields are still sent, but empty, since agentMark is fixed to non-agent.
        JDomUtils.addChild(body, "agentMasterId");
        JDomUtils.addChild(body, "agentName");
        JDomUtils.addChild(body, "agentAcctNo");
        //批量类型
        JDomUtils.addChild(body, "batchType");

        // Each note becomes one list row under the cycle element; totalAmount can only be written
        // after the loop has summed every row.
        Element cycle = Packer.creatCycleMessage();
        JDomUtils.addChild(body, cycle);
        for (NoteReceivableInfo p : receivableInfos) {
            Element list = JDomUtils.addChild(cycle, "list");
            // sequenceNo is the note's zero-based position padded to four digits, so the first
            // note gives "0000" and the third gives "0002".
            JDomUtils.addChild(list, "sequenceNo", String.format("%04d", receivableInfos.indexOf(p)));
            JDomUtils.addChild(list, "billNo", p.getBillNo());
            JDomUtils.addChild(list, "eBillAmount", p.getAmount().toPlainString());
            //贴现金额
            if (SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), p.getPayeeBankName()).equals("1")) {
                JDomUtils.addChild(list, "discountAmount");
            } else {
                JDomUtils.addChild(list, "discountAmount", p.getDisCountAmount());
            }
            JDomUtils.addChild(list, "bargainNo", p.getContractNo());
            // 发票号
            JDomUtils.addChild(list, "invoiceNo");
            JDomUtils.addChild(list, "canTransferFlag", p.getTransferFlag());

            //赎回开始日
            JDomUtils.addChild(list, "redemptionOpenDate");
            //赎回结束日
            JDomUtils.addChild(list, "redemptionEndDate");
            //赎回比例
            JDomUtils.addChild(list, "redemptionRate");
            //赎回金额
            JDomUtils.addChild(list, "redemptionAmount");

            // 贴现年利率
            Double rate = Double.parseDouble(p.getDisCountRate());
            // The rate string is parsed as a double and rewritten with seven decimals, so "3.5"
            // becomes "3.5000000"; a non-numeric rate throws NumberFormatException.
            JDomUtils.addChild(list, "discountYearRate", String.format("%.7f", rate));
            //利息方式
            JDomUtils.addChild(list, "interestWay");
            //利息比例
            JDomUtils.addChild(list, "interestRatio");
            // Accumulates face amounts: two notes of 100.00 and 250.50 give a totalAmount of
            // 350.50.
            totalMoney = p.getAmount().add(totalMoney);
        }

        JDomUtils.addChild(body, "totalAmount", totalMoney + "");
        // The body is serialised without an XML declaration in the request charset, signed, and
        // then wrapped under transaction code EE07.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();

        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("EE07", signedMsg);
    }


    /**
     * States are written onto the request's own note objects, and that same list is returned.
     */
    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();

        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);
        /**
         * <body><errorInfos><errorInfo><returnCode>EYY0001</返回说明错误代码>
         * <returnMsg>返回说明错误内容</返回说明错误内容></errorInfo></errorInfos></body>
         */

        if (rsp.getResponseCode().startsWith("EYY")) {
            // An EYY code is handled before signature validation: returnMsg is read straight from
            // the unverified body, and every note is marked UNKNOWN rather than FAIL.
            Element body = root.getChild("body");
            String message = body.getChildTextTrim("returnMsg");
            EBGNoteReceivableUtils.setPaymentState(
                    infos,
                    PaymentState.UNKNOWN,
                    rsp.getResponseCode(),
                    message);
            return infos;
        }

        // All other replies are signature-checked, and the verified payload becomes the body used
        // below.
        String rspData = Signature.getInstance().validateSignedData(responseStr);
        Element body = JDomUtils.string2Root(rspData, encoding);
        if ("AAAAAAA".equals(rsp.getResponseCode())) {
            // An acceptance without a businessId is marked FAIL, because the follow-up query would
            // have no key to look up.
            String businessId = body.getChildText("businessId");
            if (StringUtils.isEmpty(businessId)) {
                EBGNoteReceivableUtils.setPaymentState(
                        infos,
                        PaymentState.FAIL,
                        rsp.getResponseCode(),
                        ResManager.loadKDString("新增票据银行未返回businessId,银企票据流程无法继续。,", "DiscountNoteReceivableImpl_2", "ebg-note-banks-spdb-dc", new Object[0]));
            } else {
                // Only the first note receives the businessId; the query later joins it with the
                // submit date to form its batch number.
                infos.get(0).setBankRefKey(businessId);
                EBGNoteReceivableUtils.setPaymentState(
                        infos,
                        PaymentState.SUBMITED,
                        rsp.getResponseCode(),
                        ResManager.loadKDString("银行处理中", "DiscountNoteReceivableImpl_3", "ebg-note-banks-spdb-dc", new Object[0]));
            }
        } else {
            // Any code other than success or EYY leaves the outcome UNKNOWN, carrying the bank's
            // returnMsg.
            String message = body.getChildTextTrim("returnMsg");
            EBGNoteReceivableUtils.setPaymentState(
                    infos,
                    PaymentState.UNKNOWN,
                    rsp.getResponseCode(),
                    message);
        }
        return infos;
    }


    /**
     * One note per submit request.
     */
    @Override
    public int getBatchSize() {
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
        return null;
    }

    /**
     * Returning false means this implementation never claims a note through match.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    /**
     * Links the submit step to the query class that follows up on it.
     */
    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryDiscountNoteReceivableImpl.class;
    }

    @Override
    public long getBankInterval() {
        // No extra interval is requested between bank calls.
        return 0;
    }
}
