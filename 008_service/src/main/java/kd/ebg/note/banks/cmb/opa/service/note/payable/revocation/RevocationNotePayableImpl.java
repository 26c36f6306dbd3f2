/*
 * Sends a payable-note revocation to the bank for the first note in a request. pack first calls
 * AvaiableQuery with code "BC19" and takes busSeq, innNbr and busCod from the returned map. It
 * then builds a JSON body with a client-number header, an operation block and a detail block, and
 * packs it through JsonUtil and MsgPacker under "billdestruction". doBiz posts the message and
 * parse fills the request's notes via ParserPayable.parsePay. defaultQueryClass links this
 * business to QueryRevocationNotePayableImpl, which queries by the same batch sequence id.
 */
package kd.ebg.note.banks.cmb.opa.service.note.payable.revocation;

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
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cmb.opa.service.note.util.AvaiableQuery;
import kd.ebg.note.banks.cmb.opa.service.note.util.JsonUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserPayable;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class RevocationNotePayableImpl extends AbstractNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(RevocationNotePayableImpl.class);

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // The query class reads drawer account and bank batch sequence id, so both must be present
        // on notes sent through this class.
        return QueryRevocationNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {

        return "";
    }

    @Override
    public String getBizCode() {
        // The same literal is passed to JsonUtil.getHead and MsgPacker in pack, so changing the
        // code means changing it there too.
        return "billdestruction";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤票", "RevocationNotePayableImpl_0", "ebg-note-banks-cmb-opa");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        try {
            String rqstStr = pack(request, null) ;
            String rspStr = PostUtil.sendMsg( rqstStr);
            List<NotePayableInfo> infos = parse(request, rspStr);
            return new EBBankNotePayableResponse( infos);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        NotePayableInfo[] infos = request.getNotePayableInfosAsArray();
        AvaiableQuery avaiable=new AvaiableQuery();
        // The availability lookup uses the first note's drawer account, bill number and start/end
        // numbers. Its map supplies the original business sequence, inner number and business code
        // used further down.
        Map flag=avaiable.getmsg(infos[0].getDrawerAccNo(), "BC19",infos[0].getBillNo(),infos[0].getStartNo(),infos[0].getEndNo());
        // A null map means the bank reported the note as not revocable, so packing stops before
        // any message is built.
        if(flag==null){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回此票据不能撤票","RevocationNotePayableImpl_1","ebg-note-banks-cmb-opa"));
        }
        JSONObject body = new JSONObject();
        JSONArray array1 = new JSONArray();
        JSONObject qryHdr = new JSONObject();
        // The client number comes from the bank parameter "lgnnam". If it is empty, control goes
        // to the else branch and throws, so no body is sent without a header.
        String cltNbr = RequestContextUtils.getBankParameterValue("lgnnam");
        if (!StringUtils.isEmpty(cltNbr)) {
            qryHdr.put("cltNbr", cltNbr);
            array1.add(qryHdr);
            body.put("trxHdr", array1);
            JSONArray array2 = new JSONArray();
            JSONObject cltTrsDetailEdcInpDto = new JSONObject();
            // cnlRef carries the bank batch sequence id. QueryRevocationNotePayableImpl later
            // sends the same value to find this request's result.
            cltTrsDetailEdcInpDto.put("cnlRef",infos[0].getBankBatchSeqId());
            cltTrsDetailEdcInpDto.put("flwTyp", "ND0010");
            cltTrsDetailEdcInpDto.put("busTyp", "PB");
            cltTrsDetailEdcInpDto.put("busSty", "03");
            cltTrsDetailEdcInpDto.put("busTrs", "OUT");
            cltTrsDetailEdcInpDto.put("busStr",infos[0].getDraftType());
            // The operation date is the current date at pack time, formatted by
            // DateUtil.formatDate.
            cltTrsDetailEdcInpDto.put("oprDat", DateUtil.formatDate(new Date()));
            cltTrsDetailEdcInpDto.put("sndEac",infos[0].getDrawerAccNo());
            cltTrsDetailEdcInpDto.put("ccyNbr", "10");
            cltTrsDetailEdcInpDto.put("addMap","NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
            cltTrsDetailEdcInpDto.put("bchCnt", "1");
            cltTrsDetailEdcInpDto.put("bchTyp", "OPR");
            // This same JSONObject is also nested under batchDetail below, so later edits to it
            // appear in both places.
            array2.add(cltTrsDetailEdcInpDto);
            body.put("batchBusOprX1",array2);
            JSONArray array6=new JSONArray();
            JSONObject busOprIpt=new JSONObject();
            busOprIpt.put("busOprX1",cltTrsDetailEdcInpDto);
            array6.add(busOprIpt);
            body.put("batchDetail",array6);
            JSONArray array7=new JSONArray();
            // array7 is attached before it is filled. The JSON structure holds references, so the
            // entry added at the end of the branch is still serialized.
            busOprIpt.put("sceneDataMap",array7);
            JSONObject DestructionApplyX2=new JSONObject();
            // orgBus, innNbr and busCod come straight from the availability map. Missing keys put
            // null into the request.
            DestructionApplyX2.put("orgBus",flag.get("busSeq"));
            DestructionApplyX2.put("innNbr",flag.get("innNbr"));
            DestructionApplyX2.put("bilNbr",infos[0].getBillNo());
            DestructionApplyX2.put("busCod",flag.get("busCod"));
            array7.add(DestructionApplyX2);
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("企业客户号为空，请在前置机配置页面维护",
                    "RevocationNotePayableImpl_2", "ebg-note-banks-cmb-opa"));
        }
        // Each call generates a new sequence for the message head.
        JSONObject head = JsonUtil.getHead("billdestruction", Sequence.genSequence());
        JSONObject result = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(result,logger,"billdestruction");
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        // parsePay handles the submission response, while the query class uses parsePayResult for
        // the later result.
        ParserPayable.parsePay(infos,responseStr);
        return infos;
    }
}
