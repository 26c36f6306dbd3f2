/*
 * Builds and reads the signed endorsement request for receivable notes on this bank channel. pack
 * turns the request's note infos and account into an XML body, signs the serialized body and wraps
 * it under transaction code EE12. parse reads the reply head, sets a payment state on every info
 * and, on acceptance, stores the bank's businessId as the bank reference key.
 * QueryEndorseNoteReceivableImpl, named here as the default query class, later sends that key to
 * learn the final outcome.
 */
package kd.ebg.note.banks.spdb.dc.services.note.receivable.endorse;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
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
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class EndorseNoteReceivableImpl extends AbstractNoteReceivableImpl {

    /**
     * Each request carries one note, so the loop in pack runs once and the single businessId in
     * parse belongs to that note.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryEndorseNoteReceivableImpl.class;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        // 消息体
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        BankAcnt acnt = request.getAcnt();

        int length = receivableInfos.size(); //总笔数

        // Only the first info is read here, and its bill number is what every list entry below
        // writes as billNo.
        NoteReceivableInfo info = receivableInfos.get(0);
        BigDecimal totalAmount = BigDecimal.ZERO; // 累计背书金额

        Element body = new Element("body");

        // A master ID configured for the paying account takes precedence; when none is configured,
        // the bank parameter masterIds is sent instead.
        String transID = BankBusinessConfig.getPayMasterID(request.getAcnt().getAccNo());

        if (transID == null) {
            JDomUtils.addChild(body, "transMasterID", RequestContextUtils.getBankParameterValue("masterIds")); // 交易主机流水号
        } else {
            JDomUtils.addChild(body, "transMasterID", transID); // 交易主机流水号
        }

        // With one note, length 1 becomes "1" widened to four characters.
        JDomUtils.addChild(body, "totalNumber", Utils.fixed(length + "", " ", 4, false)); // 总笔数，以空格补足4位
        JDomUtils.addChild(body, "remark"); // 备注

        //循环报文
        Element cycle = Packer.creatCycleMessage();
        JDomUtils.addChild(body, cycle);

        //添加list节点
        for (NoteReceivableInfo p : receivableInfos) {
            Element list = JDomUtils.addChild(cycle, "list");

            // The sequence number is the info's zero-based position, four digits wide, so the
            // first entry is 0000.
            JDomUtils.addChild(list, "sequenceNo", String.format("%04d", receivableInfos.indexOf(p)));//序号
            JDomUtils.addChild(list, "billNo", info.getBillNo());
            BigDecimal eBillAmount = p.getAmount();
            JDomUtils.addChild(list, "eBillAmount", eBillAmount.toPlainString());//电票金额
            JDomUtils.addChild(list, "endorsederName", acnt.getAccName());//户名
            JDomUtils.addChild(list, "endorsederType", "RC01");//固定给值
            JDomUtils.addChild(list, "endorsederAcctNo", acnt.getAccNo());//交易账号
            // The booking date must be non-null, and it is written as eight digits: year, then
            // month, then day.
            JDomUtils.addChild(list, "endorsedApplyDate", p.getBookingDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));//背书申请日期YYYYMMDD
            JDomUtils.addChild(list, "endorsedeeName", p.getPayeeAccName());//被背书人户名
            JDomUtils.addChild(list, "endorsedeeAcctNo", p.getPayeeAccNo());//被背书人账户
            JDomUtils.addChild(list, "endorsedeeBankNo", p.getPayeeBankCnaps());//被背书人账户大联行号
            JDomUtils.addChild(list, "canTransferFlag", p.getTransferFlag());//可转让标志
            // BigDecimal addition does not round, so 100.00 and 50.5 sum to 150.50.
            totalAmount = eBillAmount.add(totalAmount);
        }
        // totalAmount is appended only after the loop and before serialization, because the
        // signature covers the body exactly as built; toPlainString keeps the amount free of
        // exponent notation.
        JDomUtils.addChild(body, "totalAmount", totalAmount.toPlainString());

        // The body is serialized in the request charset without an XML declaration, then signed,
        // and only after that wrapped with code EE12 by Packer.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);

        return Packer.packToReqMsg("EE12", signedMsg);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        // 对方返回结果报文
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);

        //返回head节点
        BankResponse rsp = Parser.parseResponse(root);

        // A response code starting with EYY is handled from the raw reply without signature
        // validation, and every info is marked UNKNOWN with the bank's returnMsg.
        if (rsp.getResponseCode().startsWith("EYY")) {
            Element body = root.getChild("body");
            String message = body.getChildTextTrim("returnMsg");
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                    rsp.getResponseCode(), message);
        } else {
            String rspData = Signature.getInstance().validateSignedData(responseStr);
            Element body = JDomUtils.string2Root(rspData, encoding);
            // AAAAAAA is the only code treated as accepted; if the reply is accepted but has no
            // businessId, the infos are marked FAIL because the follow-up query would have nothing
            // to look up.
            if ("AAAAAAA".equals(rsp.getResponseCode())) {
                String businessId = body.getChildText("businessId");
                if (StringUtils.isEmpty(businessId))
                    EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, rsp.getResponseCode(), ResManager.loadKDString("新增票据银行未返回businessId,银企票据流程无法继续。,", "EndorseNoteReceivableImpl_0", "ebg-note-banks-spdb-dc", new Object[0]));
                else {
                    // businessId is stored as the first info's bank reference key, which the query
                    // class sends back as businessId.
                    infos.get(0).setBankRefKey(businessId);
                    EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("银行处理中", "EndorseNoteReceivableImpl_1", "ebg-note-banks-spdb-dc", new Object[0]));
                }
            } else {
                // 其他响应码结果未知，由后续查询确认
                String message = body.getChildTextTrim("returnMsg");
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                        rsp.getResponseCode(), message);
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
        return ResManager.loadKDString("背书", "EndorseNoteReceivableImpl_2", "ebg-note-banks-spdb-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }


}
