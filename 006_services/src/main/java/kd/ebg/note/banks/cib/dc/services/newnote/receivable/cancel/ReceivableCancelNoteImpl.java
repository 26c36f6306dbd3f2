/*
 * Sends a general cancel request for receivable notes and reads the bank's immediate reply. pack
 * builds one NEWEBRECEDETRNRQ message whose ACCTID comes from the first note. It then adds one
 * CONTENT row per note, holding its bill number, sub-bill range, amount, a business type derived
 * from its operation code, and the SEQ fetched through CommonPacker. Every note gets the
 * transaction id in reserved1, which QueryNoteReceivableImpl later sends as CLIENTREF to poll the
 * outcome. parse only records whether the bank accepted the batch.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.receivable.cancel;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.CommonPacker;
import kd.ebg.note.banks.cib.dc.services.newnote.NoteHandlerHelper;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.QueryNoteReceivableImpl;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * @Description: 应收票据通用撤销
 */
public class ReceivableCancelNoteImpl extends AbstractNoteReceivableImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(ReceivableCancelNoteImpl.class);

    @Override
    public int getBatchSize() {
        // Batch size of 10; each note in a request becomes one CONTENT row in pack.
        return 10;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "NEWEBRECEDETRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("通用撤销", "ReceivableCancelNoteImpl_0",
                "ebg-note-banks-cib-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String pack) {
        NoteReceivableInfo[] noteReceivableInfos = bankNoteReceivableRequest.getNoteReceivableInfosAsArray();
        // The drawer account of the first note is used for the whole message, so every note in the
        // batch is sent under that one account.
        NoteReceivableInfo noteReceivableInfo = noteReceivableInfos[0];
        String TRNUID=DateTimeUtils.format(new Date(),"yyyyMMdd")+Sequence.gen14Sequence();
        //获取报文模版
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv=JDomUtils.addChild(cms,"SECURITIES_MSGSRQV1");
        Element EBRECEDETRNRQ = JDomUtils.addChild(msgsv, "NEWEBRECEDETRNRQ");
        JDomUtils.addChild(EBRECEDETRNRQ, "TRNUID", TRNUID);
        Element EBRECEDETRNRQ_RQBODY = JDomUtils.addChild(EBRECEDETRNRQ, "RQBODY");
        JDomUtils.addChild(EBRECEDETRNRQ_RQBODY, "ACCTID", noteReceivableInfo.getDrawerAccNo());//签发账号
        Map<String, String> map = null;
        for (NoteReceivableInfo receivableInfo : noteReceivableInfos) {
            // 撤票记录可操作数据接口
            try {
                // Each note's SEQ comes from CommonPacker.getSeqInfoNew. A null SEQ stops packing
                // of the entire batch, not just that note.
                map = CommonPacker.getSeqInfoNew(receivableInfo);
                if(map.get("SEQ") == null){
                    throw EBExceiptionUtil.serviceException(
                            ResManager.loadKDString("该票据不可撤销，请核实票据状态！","ReceivableCancelNoteImpl_3",
                                    "ebg-note-banks-cib-dc", new Object[0]));
                }
            } catch (Exception e) {
                // This catch also receives the null-SEQ exception thrown just above. Every failure
                // is therefore rewrapped with the operable-data prefix plus the original message
                // text.
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("在查询可操作数据时发生异常：%s","ReceivableCancelNoteImpl_1","ebg-note-banks-cib-dc", new Object[0]) , e.getMessage()));
            }
            // Operation codes map to bank business types: 10 to BC07, 11 to BC08, 18 to BC11, 19
            // to BC12 and 20 to BC13. These match the codes the status query uses for endorse,
            // discount, pledge, remove-pledge and present-payment. Any other code, including null,
            // aborts the batch.
            String operationCode = receivableInfo.getOperationCode();
            String BUSINESSTYPE = "";
            if ("10".equals(operationCode)) {
                BUSINESSTYPE = "BC07";
            }else if ("18".equals(operationCode)) {
                BUSINESSTYPE = "BC11";
            } else if ("19".equals(operationCode)) {
                BUSINESSTYPE = "BC12";
            } else if ("20".equals(operationCode)) {
                BUSINESSTYPE = "BC13";
            } else if ("11".equals(operationCode)) {
                BUSINESSTYPE = "BC08";
            } else {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持的撤销类型：%s","ReceivableCancelNoteImpl_2","ebg-note-banks-cib-dc", new Object[0]),operationCode));
            }
            // All notes share this TRNUID, which the status query sends back as CLIENTREF to find
            // this batch.
            receivableInfo.setReserved1(TRNUID);
            Element CONTENT = JDomUtils.addChild(EBRECEDETRNRQ_RQBODY, "CONTENT");
            JDomUtils.addChild(CONTENT, "DRAFTNO", receivableInfo.getBillNo());//票据号码
            JDomUtils.addChild(CONTENT, "DRAFTRANGE", NoteHandlerHelper.getFixSubBillRng(receivableInfo));
            JDomUtils.addChild(CONTENT, "DRAFTAMT", receivableInfo.getAmount()+"");//票面金额
            JDomUtils.addChild(CONTENT, "BIZTYPE", BUSINESSTYPE);//业务类型
            // map holds the SEQ fetched for this same note earlier in the loop iteration.
            JDomUtils.addChild(CONTENT, "BIZNO", map.get("SEQ"));//可操作记录流水号
            JDomUtils.addChild(CONTENT, "REMARK", receivableInfo.getExplanation());
        }
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(cms, encoding);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String resData) {
        List<NoteReceivableInfo> noteReceivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        Element root = CIB_DC_Parser.parseString2Root(resData);
        // The reply-level code is checked first. When it is not "0", every note becomes UNKNOWN
        // and the transaction status is not read.
        BankResponse response = CIB_DC_Parser.noteParseString2Root(root);
        if(!"0".equals(response.getResponseCode())){
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, response.getResponseCode(), response.getResponseMessage());
            return noteReceivableInfos;
        }
        Element eb1= root.getChild("SECURITIES_MSGSRSV1");
        //交易码
        Element EBRECEDETRNRS = eb1.getChild("NEWEBRECEDETRNRS");
        Element STATUS = EBRECEDETRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        logger.info("code:"+code+",MESSAGE:"+MESSAGE);
        // A non-zero transaction CODE fails every note. "0" means the request was only accepted,
        // so notes become SUBMITED with an empty code until the status query settles them.
        if(!"0".equals(code)) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, code,MESSAGE);
        }else{
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, "", MESSAGE);
        }
        return noteReceivableInfos;
    }
}
