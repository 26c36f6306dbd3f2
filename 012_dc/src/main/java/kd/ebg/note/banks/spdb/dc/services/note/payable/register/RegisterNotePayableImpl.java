/*
 * Builds one signed note-issuing request for a batch of notes and maps the bank's reply onto every
 * note in that batch. pack takes its header fields from the first note: bank relationship, draft
 * type and drawer account. It then appends one list entry per note, sums the amounts, signs the
 * body XML and wraps it as an "EE02" message. parse sets the same payment state on all notes and
 * stores the returned businessId on each as its obssid. defaultQueryClass points later status
 * checks to QueryRegisterNotePayableImpl.
 */
package kd.ebg.note.banks.spdb.dc.services.note.payable.register;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.note.banks.spdb.dc.services.util.Packer;
import kd.ebg.note.banks.spdb.dc.services.util.Parser;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.banks.spdb.dc.services.util.Utils;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class RegisterNotePayableImpl extends AbstractNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(RegisterNotePayableImpl.class);

    @Override
    public int getBatchSize()
    {
        // Up to 20 notes go into one request, and they all share the header built from the first
        // note.
        return 20;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryRegisterNotePayableImpl.class;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        logger.info("出票打包开始");

        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        int length = notePayableInfos.size();
        // Only this first entry decides acceptanceType, eBillType, eDraweringTxType and acctNo, so
        // the notes in a batch are expected to agree on these.
        NotePayableInfo info = notePayableInfos.get(0);
        Element body = new Element("body");
        BigDecimal totalAmount = BigDecimal.ZERO;

        // Uses the master ID configured for the request account; when none is configured it falls
        // back to the bank parameter "masterIds".
        String transID = BankBusinessConfig.getPayMasterID(request.getAcnt().getAccNo());
        if(transID == null){
            JDomUtils.addChild(body, "transMasterID", RequestContextUtils.getBankParameterValue("masterIds"));
        }else{
            JDomUtils.addChild(body, "transMasterID", transID);
        }
        // totalNumber is the batch size passed through Utils.fixed with a space fill and a width
        // of 4.
        JDomUtils.addChild(body, "totalNumber", Utils.fixed(length+"", " ", 4, false));
        boolean isSameBank = false;
        // 是否同行
        if (info.getAcceptorBankName() != null
                && SameBankUtil
                .isSameBank(EBContext.getContext().getBankVersionID(), info.getAcceptorBankName()).equals("1")) {
            isSameBank = true;
        }
        if (!isSameBank)
            JDomUtils.addChild(body, "acceptanceType", "01");
        else
            JDomUtils.addChild(body, "acceptanceType", "00");

        boolean draftType = true;
        // 票据类型
        if("AC01".equals(info.getDraftType())) {
            JDomUtils.addChild(body, "eBillType", "AC01");
        }else{
            JDomUtils.addChild(body, "eBillType", "AC02");
            draftType = false;
        }

        // Same bank with AC01 gives "03", same bank with any other type gives "02", and a
        // different bank gives "01".
        if(isSameBank){
            if(draftType){
                JDomUtils.addChild(body, "eDraweringTxType", "03");
            }else{
                JDomUtils.addChild(body, "eDraweringTxType", "02");
            }
        }else{
            JDomUtils.addChild(body, "eDraweringTxType", "01");
        }

        JDomUtils.addChild(body, "eDrawerType", "RC01");
        JDomUtils.addChild(body, "acctNo", info.getDrawerAccNo());
        // 按票据类型填写汇总与贴现标志
        if(draftType) {
            JDomUtils.addChild(body, "summaryEBillFlag", "01");
            JDomUtils.addChild(body, "discountingEBillFlag");
        }else{
            JDomUtils.addChild(body, "summaryEBillFlag");
            JDomUtils.addChild(body, "discountingEBillFlag", "02");
        }
        // These fields are sent as empty elements.
        JDomUtils.addChild(body, "bargainNo");
        JDomUtils.addChild(body, "invoiceNo");
        JDomUtils.addChild(body, "remark");
        JDomUtils.addChild(body, "movieNo");



        // The cycle element from Packer holds one "list" child per note and is attached to body
        // before totalAmount is appended.
        Element cycle = Packer.creatCycleMessage();
        JDomUtils.addChild(body, cycle);
        for (NotePayableInfo p : notePayableInfos) {
            Element list = JDomUtils.addChild(cycle, "list");
            // The sequence number is the note's position padded to four digits, so the first note
            // is "0000" and the third is "0002".
            JDomUtils.addChild(list, "sequenceNo", String.format("%04d", notePayableInfos.indexOf(p)));
            JDomUtils.addChild(list, "billNo");
            // Booking and due dates are sent as yyyyMMdd strings.
            JDomUtils.addChild(list, "voteDate", p.getBookingDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
            JDomUtils.addChild(list, "expiryDate", p.getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
            // Acceptor name, account and bank CNAPS are filled unless the batch is same-bank AC01;
            // in that case all three are sent empty.
            if(!draftType||!isSameBank) {
                JDomUtils.addChild(list, "acceptorName", p.getAcceptorAccName());
                JDomUtils.addChild(list, "acceptorAcctNo", p.getAcceptorAccNo());
                JDomUtils.addChild(list, "acceptorBankNo", p.getAcceptorBankCnaps());
            }else{
                JDomUtils.addChild(list, "acceptorName");
                JDomUtils.addChild(list, "acceptorAcctNo");
                JDomUtils.addChild(list, "acceptorBankNo");
            }
            JDomUtils.addChild(list, "eBillAmount", p.getAmount().toString());
            JDomUtils.addChild(list, "canTransferFlag", p.getTransferFlag());
            JDomUtils.addChild(list, "ePayeeAcctName", p.getPayeeAccName());
            JDomUtils.addChild(list, "ePayeeAcctNo", p.getPayeeAccNo());
            JDomUtils.addChild(list, "ePayeeBankNo", p.getPayeeBankCnaps());
            JDomUtils.addChild(list, "bargOneNo");
            // Running total of note amounts; for example, amounts 100.00 and 250.50 give a
            // totalAmount of 350.50.
            totalAmount = p.getAmount().add(totalAmount);
        }
        JDomUtils.addChild(body, "totalAmount", totalAmount + "");

        // The body is serialized without an XML declaration in the request charset, signed, and
        // then wrapped with transaction code "EE02".
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("EE02", signedMsg);

    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        logger.info("出票解析开始");
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        logger.info("报文转换的root为："+root);
        BankResponse rsp = Parser.parseResponse(root);
        // 银行打标签并返回错误信息
        if(rsp.getResponseCode().startsWith("EYY")){
            Element body = root.getChild("body");
            String message = body.getChildTextTrim("returnMsg");
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, rsp.getResponseCode(), message);
            return infos;
        }
        // For all other codes, the returned data is validated and parsed as the body used below.
        String rspData = Signature.getInstance().validateSignedData(responseStr);
        Element body = JDomUtils.string2Root(rspData, encoding);

        // Success needs a businessId. Without one every note fails; with one it is stored as each
        // note's obssid, which ties the whole batch to that single bank ID, and every note is
        // marked SUBMITED.
        if ("AAAAAAA".equals(rsp.getResponseCode())) {
            String businessId = body.getChildText("businessId");
            if (StringUtils.isEmpty(businessId)) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, rsp.getResponseCode(), ResManager.loadKDString("新增票据银行未返回businessId,银企票据流程无法继续。", "RegisterNotePayableImpl_2", "ebg-note-banks-spdb-dc", new Object[0]));
            } else {
                for (NotePayableInfo info : infos) {
                    info.setObssid(businessId);
                }
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("银行处理中", "RegisterNotePayableImpl_3", "ebg-note-banks-spdb-dc", new Object[0]));
            }
        } else if ("EYY8956".equals(rsp.getResponseCode())) {
            String message = body.getChildTextTrim("returnMsg");
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, rsp.getResponseCode(), message);
        } else {
            // Any other code leaves every note UNKNOWN with the body's returnMsg.
            String message = body.getChildTextTrim("returnMsg");
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), message);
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
        return ResManager.loadKDString("出票", "RegisterNotePayableImpl_4", "ebg-note-banks-spdb-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    public long getBankInterval() {
        return 0;
    }
}
