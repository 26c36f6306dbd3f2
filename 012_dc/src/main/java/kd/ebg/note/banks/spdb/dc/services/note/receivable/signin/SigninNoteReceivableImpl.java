/*
 * Submits the receiver's response to one received electronic note and reads the bank's immediate
 * answer. The response can be an acceptance or refusal of a sign-in, or an agreement to or refusal
 * of a pledge. pack maps the note's operation code to the bank's business type, fills and signs
 * the body, and wraps it as an EE06 request. parse treats EYY-prefixed codes as errors read from
 * the raw body, and on "AAAAAAA" saves the bank's businessId as the note's reference key. The
 * final outcome is then fetched by the query class that defaultQueryClass names, and that query
 * sends the same key.
 */
package kd.ebg.note.banks.spdb.dc.services.note.receivable.signin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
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
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class SigninNoteReceivableImpl extends AbstractNoteReceivableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(SigninNoteReceivableImpl.class);

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    /**
     * A zero interval means no wait is requested between calls to the bank.
     */
    @Override
    public long getBankInterval() {
        return 0L;
    }


    /**
     * QuerySigninNoteReceivableImpl.pack reads the bankRefKey that parse stores on success.
     */
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QuerySigninNoteReceivableImpl.class;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        // Only the first note is sent, which matches getBatchSize of 1.
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo info = receivableInfos.get(0);
        String transtype = null;
        String code = info.getOperationCode();
        // Operation codes are translated to eBillBusinessType values, for example "10" becomes
        // "05" and "18" becomes "15". An unlisted code throws a service exception before any
        // message is built.
        if ("03".equals(code)) {
            transtype = "03";   //承兑汇票电票同意签收

        } else if ("10".equals(code)) {
            transtype = "05";   //财票签收

        } else if ("20".equals(code)) {
            transtype = "17";   //同意质押

        } else if ("02".equals(code)) {
            transtype = "02";   //承兑汇票电票拒绝签收

        } else if ("11".equals(code)) {
            transtype = "06";    //财票拒绝签收

        } else if ("18".equals(code)) {
            transtype = "15";    //拒绝质押

        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持的签收类型：%s", "SigninNoteReceivableImpl_3", "ebg-note-banks-spdb-dc",
                    new Object[0]), code));
        }
        Element body = new Element("body");
        // Same master-ID choice as the query: the account's own value first, otherwise the bank
        // parameter "masterIds".
        String transID = BankBusinessConfig.getPayMasterID(request.getAcnt().getAccNo());
        if (transID == null) {
            JDomUtils.addChild(body, "transMasterID", RequestContextUtils.getBankParameterValue("masterIds"));
        } else {
            JDomUtils.addChild(body, "transMasterID", transID);
        }
        //待签收列表返回的BankRefKey
        String eBillBusinessId = info.getBankRefKey();
        // otherInfo carries the sign result code (such as SU01) that is sent as signResult. It
        // must not be null, because it is compared with equals further down.
        String accept = info.getOtherInfo();
        logger.info("签收结果为：" + accept);
        logger.info("从EE25获取到的eBillBusinessId为:" + eBillBusinessId);
        JDomUtils.addChild(body, "eBillBusinessId", eBillBusinessId);
        JDomUtils.addChild(body, "eBillBusinessType", transtype);
        JDomUtils.addChild(body, "billNo", info.getBillNo());
        // Fixed values for the unconditional-payment marker and, below, the signer type.
        JDomUtils.addChild(body, "unconditionalPayConsign", "CC00");
        JDomUtils.addChild(body, "eBillAmount", info.getAmount().toPlainString());
        // BASIC_ISO_DATE gives today's local date as eight digits in yyyyMMdd form.
        JDomUtils.addChild(body, "signDate", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(body, "signResult", accept);//同意签收 SU01：同意签收 SU03：拒绝签收
        JDomUtils.addChild(body, "signerType", "RC01");
        JDomUtils.addChild(body, "signerName", info.getDrawerAccName());
        JDomUtils.addChild(body, "acctNo", info.getDrawerAccNo());
        JDomUtils.addChild(body, "signerLevel");
        JDomUtils.addChild(body, "signerRateOrg");
        JDomUtils.addChild(body, "signerRateDate");
        JDomUtils.addChild(body, "signerAddress");
        if (accept.equals("SU01")) {
            //如果同意签收
            JDomUtils.addChild(body, "noPayReason", info.getReserved2());
            // For SU01, reserved2 supplies noPayReason and must be non-null. reserved3 is sent as
            // noPayRemark only when that reason is "10"; otherwise the element is left empty.
            if (info.getReserved2().equals("10")) {
                JDomUtils.addChild(body, "noPayRemark", info.getReserved3());
            } else {
                JDomUtils.addChild(body, "noPayRemark");
            }
        } else {
            JDomUtils.addChild(body, "noPayReason");
        }
        JDomUtils.addChild(body, "remark");
        // The signature is computed over this exact serialized body, so every element must already
        // be added.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("EE06", signedMsg);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);
        // EYY-prefixed codes skip signature validation and read returnMsg straight from the
        // unsigned body, then mark the notes unknown.
        if (rsp.getResponseCode().startsWith("EYY")) {
            Element body = root.getChild("body");
            String message = body.getChildTextTrim("returnMsg");
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), message);
        } else {
            // All other codes have their signed payload validated and parsed before the result is
            // read.
            String rspData = Signature.getInstance().validateSignedData(responseStr);
            Element body = JDomUtils.string2Root(rspData, encoding);
            if ("AAAAAAA".equals(rsp.getResponseCode())) {
                // 业务成功交易成功
                String businessId = body.getChildText("businessId");
                logger.info("签收业务银行返回的businessID为：" + businessId);
                // Without a businessId the later status query has nothing to look up, so the
                // sign-in is marked failed instead of pending.
                if (StringUtils.isEmpty(businessId)) {
                    EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, rsp.getResponseCode(),
                            ResManager.loadKDString("新增票据银行未返回businessId,银企票据流程无法继续。,", "SigninNoteReceivableImpl_1",
                                    "ebg-note-banks-spdb-dc", new Object[0]));
                } else {
                    // The bank's businessId replaces the reference key on the first note; the
                    // query step later sends it as businessId.
                    infos.get(0).setBankRefKey(businessId);
                    EBGNoteReceivableUtils
                            .setPaymentState(infos, PaymentState.SUBMITED, rsp.getResponseCode(),
                                    ResManager.loadKDString("银行处理中", "SigninNoteReceivableImpl_2",
                                            "ebg-note-banks-spdb-dc", new Object[0]));
                }
            } else if ("EYY8804".equals(rsp.getResponseCode())) {
                //已经签收的
                String message = body.getChildTextTrim("returnMsg");
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, rsp.getResponseCode(), message);
            } else {
                //其他的错误状态
                String message = body.getChildTextTrim("returnMsg");
                // Any other code leaves the outcome undetermined, so the notes are marked unknown
                // with the bank's returnMsg.
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), message);
            }
        }
        return infos;
    }

    /**
     * The developer, business code and description metadata are all left null.
     */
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

}
