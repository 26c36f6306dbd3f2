/*
 * Submits a presentation-for-payment request for a single receivable note and writes the bank's
 * reply back onto that note. doBiz drives the flow. First pack asks AvaiableQuery whether business
 * code BC13 is allowed for the note. It then builds a JSON body from the first note, the
 * configured client number and flow code, and the request context's account, and wraps it with
 * JsonUtil and MsgPacker. PostUtil sends the message, and parse hands the reply to
 * ParserReceivable, which updates the request's own note objects. The follow-up status query is
 * done by QueryPaymentNoteReceivableImpl, which is returned as the default query class.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.payment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cmb.opa.service.BankBusinessConfig;
import kd.ebg.note.banks.cmb.opa.service.note.util.AvaiableQuery;
import kd.ebg.note.banks.cmb.opa.service.note.util.JsonUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserReceivable;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class PaymentNoteReceivableImpl extends AbstractNoteReceivableImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentNoteReceivableImpl.class);

    @Override
    public long getBankInterval() {
        return 0L;
    }

    @Override
    public int getBatchSize() {
        // pack reads only element 0 of the request's notes, so each request must carry exactly one
        // note; any further notes would never be packed.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPaymentNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "presentation";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示付款", "PaymentNoteReceivableImpl_0", "ebg-note-banks-cmb-opa", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Called after the parent setup, so the form-encoded content type is added on top of
        // whatever the parent configures.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Every note is accepted here; the real eligibility check against the bank happens in
        // pack.
        return true;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        try {
            // pack ignores its second argument, so null is passed.
            String rqstStr = pack(request, null);
            String rspStr = PostUtil.sendMsg(rqstStr);
            List<NoteReceivableInfo> infos = parse(request, rspStr);
            return new EBBankNoteReceivableResponse(infos);
        } catch (Exception e) {
            // Any failure is rewrapped as a service exception, including the eligibility and
            // configuration errors thrown inside pack.
            throw EBExceiptionUtil.serviceException(e);
        }
    }



    @Override
    public String pack(BankNoteReceivableRequest request, String endpos) {
        // An empty request makes the index-0 reads below throw, and doBiz then wraps that error.
        NoteReceivableInfo[] receivableInfos = request.getNoteReceivableInfosAsArray();
        AvaiableQuery avaiable = new AvaiableQuery();
        // The bank is asked whether BC13 is available for this note's bill number and sub-range; a
        // null map means it is not, and the request stops before any body is built.
        Map flag = avaiable.getmsg(receivableInfos[0].getDrawerAccNo(),"BC13",
                receivableInfos[0].getBillNo(),receivableInfos[0].getStartNo(),receivableInfos[0].getEndNo());
        if(flag == null){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回此票据不能提示付款", "PaymentNoteReceivableImpl_1", "ebg-note-banks-cmb-opa", new Object[0]));
        }
        JSONObject body = new JSONObject();
        JSONArray hdrArray = new JSONArray();
        JSONObject hdr = new JSONObject();
        // The client number comes from the bank parameter "lgnnam"; if it is empty, nothing is
        // sent.
        String cltNbr = RequestContextUtils.getBankParameterValue("lgnnam");
        if (StringUtils.isEmpty(cltNbr)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("企业客户号为空，请在前置机配置页面维护", "PaymentNoteReceivableImpl_2", "ebg-note-banks-cmb-opa", new Object[0]));

        }
        hdr.put("cltNbr", cltNbr);
        hdrArray.add(hdr);
        body.put("trxHdr", hdrArray);
        JSONArray array = new JSONArray();
        JSONObject cltTrsDetailEdcInpDto = new JSONObject();
        cltTrsDetailEdcInpDto.put("cnlRef", receivableInfos[0].getBankBatchSeqId());
        cltTrsDetailEdcInpDto.put("flwTyp", "ND0010");//流程类型
        String flwCod = BankBusinessConfig.getBusMod(receivableInfos[0].getDrawerAccNo());
        if (StringUtils.isEmpty(flwCod)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务模式编号为空，请在前置机配置页面维护", "PaymentNoteReceivableImpl_3", "ebg-note-banks-cmb-opa", new Object[0]));

        }
        // hdr is already inside trxHdr, but the array holds the object itself, so adding flwCod
        // afterwards still shows up in the sent body.
        hdr.put("flwCod", flwCod);
        cltTrsDetailEdcInpDto.put("busTyp", "DB");//业务类型
        cltTrsDetailEdcInpDto.put("busSty", "01");//业务子类
        cltTrsDetailEdcInpDto.put("busTrs", "OUT");//业务流向
        cltTrsDetailEdcInpDto.put("busStr", receivableInfos[0].getDraftType());//票据类型
        cltTrsDetailEdcInpDto.put("oprDat", DateUtil.formatDate(new Date()));//委托日期
        cltTrsDetailEdcInpDto.put("sndEac", receivableInfos[0].getDrawerAccNo());//申请人账号
        cltTrsDetailEdcInpDto.put("ccyNbr", "10");//币种类型(人民币)
        cltTrsDetailEdcInpDto.put("addMap", "NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
        cltTrsDetailEdcInpDto.put("bchCnt", "1");
        cltTrsDetailEdcInpDto.put("bchTyp", "OPR");
        array.add(cltTrsDetailEdcInpDto);
        body.put("batchBusOprX1", array);//请求参
        JSONArray detailArray = new JSONArray();
        JSONObject detail = new JSONObject();
        // The same cltTrsDetailEdcInpDto object is placed both in batchBusOprX1 and here as
        // busOprIpt, so the two places always carry identical fields.
        detail.put("busOprIpt", cltTrsDetailEdcInpDto);
        detailArray.add(detail);
        body.put("batchDetail", detailArray);
        JSONArray applyX2Array = new JSONArray();
        JSONObject applyX2 = new JSONObject();
        // applyX2 is added to its array while still empty; the fields put on it below still reach
        // the message because the array holds a reference to it.
        applyX2Array.add(applyX2);
        detail.put("PresentationApplyX2", applyX2Array);
        applyX2.put("bilNbr", receivableInfos[0].getBillNo());//票据张号
        applyX2.put("bilSbs", receivableInfos[0].getStartNo());//起始票号
        applyX2.put("bilSbe", receivableInfos[0].getEndNo());//结束票号
        applyX2.put("bilAmt", receivableInfos[0].getAmount());//金额
        // The bank batch sequence id is sent both here and as cnlRef; the status query later looks
        // the request up by this same id.
        applyX2.put("cltRef", receivableInfos[0].getBankBatchSeqId());//客户参考号
        JSONArray applyX1Array = new JSONArray();
        JSONObject applyX1 = new JSONObject();
        applyX1Array.add(applyX1);
        // The applicant and settlement accounts come from the request context rather than from the
        // note: appEac and accEac both use its account number, and accBrd uses its CNAPS code.
        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();
        applyX1.put("appEac", acnt.getAccNo());
        applyX1.put("appSrc", "CS02");
        applyX1.put("busCod", "BC13");
        applyX1.put("busDat", DateUtil.formatDate(new Date()));
        applyX1.put("busCnl", "EDC");
        applyX1.put("prxApp", "PS01");
        applyX1.put("busCcy", "10");
        // Business and settlement amounts are both the note amount, so no partial settlement is
        // requested.
        applyX1.put("busAmt", receivableInfos[0].getAmount());
        applyX1.put("stlAmt", receivableInfos[0].getAmount());
        applyX1.put("stlTyp", "st01");
        applyX1.put("clrTyp", "CT01");
        applyX1.put("accBrd", acnt.getCnaps());
        applyX1.put("accEac", acnt.getAccNo());
        body.put("PresentationApplyX1", applyX1Array);
        // The header uses the same "presentation" code as getBizCode and a fresh sequence number
        // for each call.
        JSONObject head = JsonUtil.getHead("presentation", Sequence.genSequence());
        JSONObject result = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(result, logger, "presentation");
    }


    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        // The request's notes are read back after parsePay runs on them, so the response reflects
        // whatever that parser set on them.
        ParserReceivable.parsePay(request.getNoteReceivableInfos(), responseStr);
        return request.getNoteReceivableInfos();
    }
}
