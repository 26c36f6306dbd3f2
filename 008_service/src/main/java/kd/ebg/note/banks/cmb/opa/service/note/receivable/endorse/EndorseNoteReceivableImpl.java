/*
 * Sends a bank request to endorse one receivable note and copies the bank's reply back onto the
 * request's note records. doBiz builds a JSON body from the first note with pack, posts it through
 * PostUtil, and passes the reply to ParserReceivable.parsePay, which updates the same
 * NoteReceivableInfo objects that are then returned. Before building the body, pack asks
 * AvaiableQuery whether the note is available under business code BC07. It also requires the bank
 * parameter lgnnam and a business-mode code for the drawer account, and stops with a service
 * exception if any of these is missing. The final status is checked afterwards by
 * QueryEndorseNoteReceivableImpl, which is registered as the default query class.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.endorse;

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

public class EndorseNoteReceivableImpl extends AbstractNoteReceivableImpl {
    /**
     * Passed to MsgPacker when the outgoing message is built.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseNoteReceivableImpl.class);

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // A batch of one matches pack, which only ever reads the first note of the request.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // The query class polls by the bank batch sequence id, which pack sends here as cnlRef and
        // cltRef.
        return QueryEndorseNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // The same code "endorsement" is used for the message head and for MsgPacker in pack.
        return "endorsement";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据背书","EndorseNoteReceivableImpl_0", "ebg-note-banks-cmb-opa");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Form-urlencoded content type; the query class sets the same header.
        factory.setHttpHeader("Content-Type","application/x-www-form-urlencoded");
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        try {
            String rqstStr = pack(request, null);
            String rspStr = PostUtil.sendMsg(rqstStr);
            // parse fills in the request's own note objects, so the response wraps those same
            // instances.
            List<NoteReceivableInfo> infos = parse(request, rspStr);
            return new EBBankNoteReceivableResponse(infos);
        } catch (Exception e) {
            // Any failure is rewrapped as a service exception, including the validation errors
            // thrown by pack.
            throw EBExceiptionUtil.serviceException(e);
        }
    }
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        // Only element 0 is used. An empty array makes the index throw, and doBiz wraps that
        // exception.
        NoteReceivableInfo[] receivableInfos = request.getNoteReceivableInfosAsArray();
        AvaiableQuery avaiable = new AvaiableQuery();
        // Availability check for business code BC07, the same code sent later as busCod. A null
        // map means the note was not reported as endorsable, so packing stops.
        Map flag = avaiable.getmsg(receivableInfos[0].getDrawerAccNo(),"BC07",receivableInfos[0].getBillNo(),receivableInfos[0].getStartNo(),receivableInfos[0].getEndNo());
        if (flag == null){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回此票据不能背书","EndorseNoteReceivableImpl_1", "ebg-note-banks-cmb-opa"));
        }
        JSONObject body=new JSONObject();

        JSONArray array1=new JSONArray();
        JSONObject qryHdr=new JSONObject();
        // The customer number comes from the bank parameter lgnnam; if it is empty, no request is
        // sent.
        String cltNbr = RequestContextUtils.getBankParameterValue("lgnnam");
        if(!StringUtils.isEmpty(cltNbr)){
            qryHdr.put("cltNbr",cltNbr);
        }else{
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("企业客户号为空，请在前置机配置页面维护","EndorseNoteReceivableImpl_2", "ebg-note-banks-cmb-opa"));
        }
        // qryHdr goes into the array by reference, so the flwCod added to it below still ends up
        // under trxHdr.
        array1.add(qryHdr);
        body.put("trxHdr",array1);


        JSONArray array2=new JSONArray();
        JSONObject cltTrsDetailEdcInpDto=new JSONObject();
        // The bank batch sequence id links this request to the later status query.
        cltTrsDetailEdcInpDto.put("cnlRef",receivableInfos[0].getBankBatchSeqId());
        cltTrsDetailEdcInpDto.put("flwTyp","ND0010");

        // The business mode is looked up per drawer account; an empty value aborts packing.
        String flwCod = BankBusinessConfig.getBusMod(receivableInfos[0].getDrawerAccNo());
        if (!StringUtils.isEmpty(flwCod)){
            qryHdr.put("flwCod",flwCod);
        }else{
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("背书转让申请endorsement业务模式编号为空，请在前置机配置页面维护","EndorseNoteReceivableImpl_3", "ebg-note-banks-cmb-opa"));
        }
        cltTrsDetailEdcInpDto.put("busTyp","DB");
        cltTrsDetailEdcInpDto.put("busSty","01");
        cltTrsDetailEdcInpDto.put("busTrs","OUT");
        cltTrsDetailEdcInpDto.put("busStr",receivableInfos[0].getDraftType());
        // The operation date is today, formatted by DateUtil.
        cltTrsDetailEdcInpDto.put("oprDat", DateUtil.formatDate(new Date()));
        cltTrsDetailEdcInpDto.put("sndEac",receivableInfos[0].getDrawerAccNo());
        cltTrsDetailEdcInpDto.put("ccyNbr","10");
        cltTrsDetailEdcInpDto.put("addMap","NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
        cltTrsDetailEdcInpDto.put("bchCnt","1");
        cltTrsDetailEdcInpDto.put("bchTyp","OPR");
        array2.add(cltTrsDetailEdcInpDto);
        body.put("batchBusOprX1",array2);
        JSONArray array6=new JSONArray();
        JSONObject busOprIpt=new JSONObject();
        // The same detail object sits in batchBusOprX1 and, wrapped under busOprIpt, in
        // batchDetail, so any change to it shows up in both places.
        busOprIpt.put("busOprIpt",cltTrsDetailEdcInpDto);
        array6.add(busOprIpt);
        body.put("batchDetail",array6);

        JSONArray array7=new JSONArray();
        JSONObject sceneDataMap=new JSONObject();
        array7.add(sceneDataMap);
        // The note detail list is attached to the busOprIpt wrapper, not to the shared detail
        // object.
        busOprIpt.put("ComReplyDtlX1",array7);

        sceneDataMap.put("bilNbr",receivableInfos[0].getBillNo());
        sceneDataMap.put("bilSbs",receivableInfos[0].getStartNo());
        sceneDataMap.put("bilSbe",receivableInfos[0].getEndNo());
        sceneDataMap.put("bilAmt",receivableInfos[0].getAmount());
        sceneDataMap.put("cltRef",receivableInfos[0].getBankBatchSeqId());

        JSONArray array8=new JSONArray();
        JSONObject ComReplyBchX1=new JSONObject();
        array8.add(ComReplyBchX1);


        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();
        // The applicant account is taken from the request context's account, not from the note.
        ComReplyBchX1.put("appEac",acnt.getAccNo());

        // Counterparty fields come from the note's payee: name, bank CNAPS code and account.
        ComReplyBchX1.put("opcNam",receivableInfos[0].getPayeeAccName());
        ComReplyBchX1.put("opcBrd",receivableInfos[0].getPayeeBankCnaps());
        ComReplyBchX1.put("opcEac",receivableInfos[0].getPayeeAccNo());
        ComReplyBchX1.put("appSrc","CS02");
        ComReplyBchX1.put("busCod","BC07");
        ComReplyBchX1.put("busDat", DateUtil.formatDate(new Date()));
        ComReplyBchX1.put("busCnl","EDC");
        ComReplyBchX1.put("prxApp","PS01");
        ComReplyBchX1.put("busCcy","10");
        ComReplyBchX1.put("busAmt",receivableInfos[0].getAmount());
        ComReplyBchX1.put("busCnt",1);
        ComReplyBchX1.put("busCnt",receivableInfos[0].getOtherInfo());

        body.put("EndorseApplyX1",array8);
        // The head carries the biz code and a fresh sequence. JsonUtil joins it with the body, and
        // MsgPacker turns the result into the string to post.
        JSONObject head = JsonUtil.getHead("endorsement", Sequence.genSequence());
        JSONObject result = JsonUtil.getrequest(head,body);
        return  MsgPacker.getSendMsg(result,logger,"endorsement");
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String rsp) {
        // parsePay updates the given notes in place, so the list returned is the request's own
        // list.
        ParserReceivable.parsePay(request.getNoteReceivableInfos(), rsp);
        return request.getNoteReceivableInfos();

    }

}
