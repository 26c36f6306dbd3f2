/*
 * Builds the bank request that presents receivable electronic notes for payment, and reads the
 * bank's reply to it. pack turns the notes in the request into a body element, signs that body as
 * text and wraps it under transaction code EE14. parse checks the reply code and validates the
 * signed data where the code calls for it. It then writes a payment state onto the notes of the
 * same request list and keeps the bank's businessId as the note's reference key.
 * QueryPaymentNoteReceivableImpl, named by defaultQueryClass, later sends that key to ask for the
 * final result.
 */
package kd.ebg.note.banks.spdb.dc.services.note.receivable.payment;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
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

/**
 * 浦发电票 提示付款
 */
public class PaymentNoteReceivableImpl extends AbstractNoteReceivableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentNoteReceivableImpl.class);

    /**
     * Reports a batch size of 1, which fits pack: it reads the first note for the bill number and
     * uses it for every list entry.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    /**
     * Follow-up status checks for submitted notes go to QueryPaymentNoteReceivableImpl, which
     * sends back the businessId that parse stores on the note.
     */
    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPaymentNoteReceivableImpl.class;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    public String pack(BankNoteReceivableRequest request, String pageTag) {
        logger.info("提示付款打包开始");
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        NoteReceivableInfo info = infos.get(0);              //只有一条
        BankAcnt acnt = request.getAcnt();
        int size = infos.size();
        BigDecimal totalAmount=BigDecimal.ZERO;


        Element body = new Element("body");
        // The per-account payment master ID from BankBusinessConfig is used when one exists; a
        // null result falls back to the "masterIds" bank parameter.
        String transID=BankBusinessConfig.getPayMasterID(request.getAcnt().getAccNo());
        if (transID==null) {
            JDomUtils.addChild(body, "transMasterID", RequestContextUtils.getBankParameterValue("masterIds"));   //必填
        }else {
            JDomUtils.addChild(body ,"transMasterID",transID);
        }
        // The note count is passed to Utils.fixed with a space fill and a width of 4.
        JDomUtils.addChild(body,"totalNumber", Utils.fixed(size+"" ," ",4,false));
        JDomUtils.addChild(body,"remark");
        // The cycle node from Packer holds one list element per note.
        Element cycle = Packer.creatCycleMessage();   //创建循环体结点
        JDomUtils.addChild(body,cycle);
        for (NoteReceivableInfo p : infos) {
            BigDecimal eBillAmount=p.getAmount();
            // This running sum is written as totalAmount after the loop, so it always equals the
            // sum of the eBillAmount entries; for example, 1000.00 and 250.50 give 1250.50.
            totalAmount=eBillAmount.add(totalAmount);
            Element list = JDomUtils.addChild(cycle, "list");     //每一循环体的childElement
            // The note's position is formatted as four digits, so the first note gets "0000" and
            // the second "0001".
            JDomUtils.addChild(list, "sequenceNo",
                    String.format("%04d", infos.indexOf(p)));            //子编号sequenceNo按顺序递增
            JDomUtils.addChild(list, "billNo", info.getBillNo());                       //票组号码
            JDomUtils.addChild(list, "eBillAmount", p.getAmount().toPlainString());
            JDomUtils.addChild(list, "cuePayType", "01");
            JDomUtils.addChild(list, "cuePayerName", acnt.getAccName());
            JDomUtils.addChild(list, "cuePayerType", "RC01");
            JDomUtils.addChild(list, "cuePayerAcctNo", acnt.getAccNo());
            JDomUtils.addChild(list,"bondeeBankNo");
            LocalDate now = p.getDueDate();                                  //票据到期日
            // The due date becomes a Date at midnight UTC+8 so that DateTimeUtils.dayBefore can
            // compare it with the current time.
            Date succ = Date.from(now.atStartOfDay(ZoneOffset.ofHours(8)).toInstant());
            // The apply date is the note's booking date in compact eight-digit yyyyMMdd form.
            JDomUtils.addChild(list, "cuePayApplyDate", p.getBookingDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
            JDomUtils.addChild(list, "cuePayAmount", eBillAmount.toPlainString());      //金额固定，都是整个金额
            // An autoAccept of "0" gives SM00; any other value, including null, gives SM01.
            if ("0".equals(p.getAutoAccept())){
                JDomUtils.addChild(list,"lineLiquidationFlag","SM00");
            }else {
                JDomUtils.addChild(list,"lineLiquidationFlag","SM01");
            }
            if (DateTimeUtils.dayBefore(succ,new Date())){        //到期日早于当前日期
                // The explanation is sent only in the overdue case; otherwise an empty
                // overdueRemark element is still added.
                JDomUtils.addChild(list, "overdueRemark", p.getExplanation());
            }else{
                JDomUtils.addChild(list,"overdueRemark");
            }
        }

        // totalAmount must be added before the body is serialized below, or it would fall outside
        // the signed text.
        JDomUtils.addChild(body,"totalAmount",
         totalAmount.toPlainString());
        // The signature covers the body text in the request charset, without an XML declaration.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("EE14", signedMsg);
    }

    /**
     * Updates the notes of the request list in place and returns that same list.
     */
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        logger.info("提示付款解析开始");
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);
        // Replies whose code starts with "EYY" are read from the unsigned root without signature
        // validation, and every note is set to UNKNOWN with the bank's returnMsg.
        if (rsp.getResponseCode().startsWith("EYY")) {
            Element body = root.getChild("body");
            String message = body.getChildTextTrim("returnMsg");
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), message);
            return infos;
        }

        // For every other code, the signed payload is validated first, and the body is parsed from
        // the validated data.
        String rspData = Signature.getInstance().validateSignedData(responseStr);
        Element body = JDomUtils.string2Root(rspData, encoding);
        if ("AAAAAAA".equals(rsp.getResponseCode())) {
            // 成功
            String businessId = body.getChildText("businessId");
            // Without a businessId the query step has no key to send, so the notes are marked
            // FAIL.
            if (StringUtils.isEmpty(businessId)) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, rsp.getResponseCode(),
                        ResManager.loadKDString("新增票据银行未返回businessId,银企票据流程无法继续。,", "PaymentNoteReceivableImpl_0",
                                "ebg-note-banks-spdb-dc", new Object[0]));
            } else {
                // The key is stored on the first note; the query's pack reads it back through
                // getBankRefKey.
                infos.get(0).setBankRefKey(businessId);
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, rsp.getResponseCode(),
                        ResManager.loadKDString("银行处理中", "PaymentNoteReceivableImpl_1", "ebg-note-banks-spdb-dc", new Object[0]));
            }
        } else {
            // Any code other than "AAAAAAA" leaves the notes UNKNOWN, not FAIL, and carries the
            // bank's returnMsg.
            String message = body.getChildTextTrim("returnMsg");
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), message);
        }
        return infos;
    }

    /**
     * Accepts every note.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }
}
