/*
 * Sends a cancellation request to the bank for the first receivable note in a request. pack maps
 * the note's operation code to a bank business code and asks AvaiableCancleQuery whether the note
 * can be cancelled. It then builds a JSON body with a client-number header, an operation block and
 * two cancellation blocks, and packs it under getBizCode() through JsonUtil and MsgPacker. doBiz
 * posts the message, and parse updates the request's notes via ParserReceivable.parsePay.
 * defaultQueryClass links this business to QueryCancleNoteReceivableImpl, which looks up the
 * result by the same bank batch sequence id.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.cancle;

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
import kd.ebg.note.banks.cmb.opa.service.note.util.AvaiableCancleQuery;
import kd.ebg.note.banks.cmb.opa.service.note.util.JsonUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserReceivable;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class CancleNoteReceivableImpl extends AbstractNoteReceivableImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(CancleNoteReceivableImpl.class);

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // pack reads only the first note, which matches a batch size of one.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // The query class needs the drawer account and bank batch sequence id that pack puts into
        // the message.
        return QueryCancleNoteReceivableImpl.class;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        //http头加上去
        factory.setHttpHeader("Content-Type","application/x-www-form-urlencoded");
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // This code is used both in the message head and in MsgPacker, because pack calls
        // getBizCode() for both.
        return "combuscancel";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应收票据申请撤回", "CancleNoteReceivableImpl_0", "ebg-note-banks-cmb-opa");
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        try {
            String rqstStr = pack(request, null) ;
            String rspStr = PostUtil.sendMsg( rqstStr);
            List<NoteReceivableInfo> infos = parse(request, rspStr);
            return new EBBankNoteReceivableResponse( infos);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        NoteReceivableInfo[] receivableInfos=request.getNoteReceivableInfosAsArray();
        // 操作码映射为银行业务代码
       String code=receivableInfos[0].getOperationCode();
        // Four operation codes are mapped, for example "11" becomes "BC08" and "20" becomes
        // "BC13". Any other value, including null, reaches the else branch and throws with the
        // code in the message.
        if("10".equals(code)){
            code="BC07";
        }else if("11".equals(code)){
            code="BC08";
        }else if("18".equals(code)){
            code="BC11";
        }else if("20".equals(code)){
            code="BC13";
        }else {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("暂不支持票据类型信息查询：%s", "CancleNoteReceivableImpl_1", "ebg-note-banks-cmb-opa"), code));
        }
        AvaiableCancleQuery avaiable=new AvaiableCancleQuery();
        // The mapped code, drawer account, bill number and start/end numbers drive the
        // availability lookup. Its map supplies busSeq, innNbr and busCod for the second
        // cancellation block.
        Map<String,String> flag=avaiable.getmsg( receivableInfos[0].getDrawerAccNo(),code,receivableInfos[0].getBillNo(), receivableInfos[0].getStartNo(),  receivableInfos[0].getEndNo());
        // A null map means the bank reported the note as not cancellable, so no request is built.
        if(flag==null){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回此票据不能撤销","CancleNoteReceivableImpl_2","ebg-note-banks-cmb-opa"));
        }
        logger.info("通用撤销");
        JSONObject body=new JSONObject();
        JSONArray array1= new JSONArray();
        JSONObject qryHdr=new JSONObject();
        // An empty client number from bank parameter "lgnnam" sends control to the else branch,
        // which throws.
        String cltNbr= RequestContextUtils.getBankParameterValue("lgnnam");
        if(!StringUtils.isEmpty(cltNbr)){
            qryHdr.put("cltNbr",cltNbr);
            array1.add(qryHdr);
            body.put("trxHdr",array1);
            JSONArray array2=new JSONArray();
            JSONObject cltTrsDetailEdcInpDto=new JSONObject();
            // cnlRef holds the bank batch sequence id, the key QueryCancleNoteReceivableImpl later
            // uses to fetch this request's result.
            cltTrsDetailEdcInpDto.put("cnlRef",receivableInfos[0].getBankBatchSeqId());
            cltTrsDetailEdcInpDto.put("flwTyp","ND0010");
            cltTrsDetailEdcInpDto.put("busTyp","PB");
            cltTrsDetailEdcInpDto.put("busSty","03");
            cltTrsDetailEdcInpDto.put("busTrs","OUT");
            cltTrsDetailEdcInpDto.put("busStr",receivableInfos[0].getDraftType());
            // The operation date is the current date when the message is packed.
            cltTrsDetailEdcInpDto.put("oprDat",DateUtil.formatDate(new Date()));
            cltTrsDetailEdcInpDto.put("sndEac",receivableInfos[0].getDrawerAccNo());
            cltTrsDetailEdcInpDto.put("ccyNbr","10");
            cltTrsDetailEdcInpDto.put("addMap","NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
            cltTrsDetailEdcInpDto.put("bchCnt","1");
            cltTrsDetailEdcInpDto.put("bchTyp","OPR");
            array2.add(cltTrsDetailEdcInpDto);
            body.put("batchBusOprX1",array2);

            JSONArray array6=new JSONArray();
            JSONObject busOprIpt=new JSONObject();
            // The operation block placed in batchBusOprX1 is the same object nested here, so it is
            // serialized in both places.
            busOprIpt.put("busOprIpt",cltTrsDetailEdcInpDto);
            array6.add(busOprIpt);
            body.put("batchDetail",array6);
            JSONArray array7=new JSONArray();
            // sceneDataMap is added to array7 before its fields are set. Because the JSON holds
            // references, the fields put below are still sent.
            JSONObject sceneDataMap=new JSONObject();
            array7.add(sceneDataMap);
            busOprIpt.put("BusinessCancelApplyX1",array7);
            // The applicant is identified by the drawer's bank CNAPS code and the drawer account.
            sceneDataMap.put("appBrd",receivableInfos[0].getDrawerBankCnaps());
            sceneDataMap.put("appEac",receivableInfos[0].getDrawerAccNo());
            sceneDataMap.put("appSrc","CS02");
            sceneDataMap.put("busCnl","0");

            JSONArray array8=new JSONArray();
            // The second cancellation block joins the availability results with the note's bill
            // number. A key absent from the map yields null here.
            JSONObject BusinessCancelApplyX2=new JSONObject();
            array8.add(BusinessCancelApplyX2);
            busOprIpt.put("BusinessCancelApplyX2",array8);
            BusinessCancelApplyX2.put("orgBus",flag.get("busSeq"));
            BusinessCancelApplyX2.put("innNbr",flag.get("innNbr"));
            BusinessCancelApplyX2.put("bilNbr",receivableInfos[0].getBillNo());
            BusinessCancelApplyX2.put("busCod",flag.get("busCod"));

        }else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("企业客户号为空，请在前置机配置页面维护",
                    "CancleNoteReceivableImpl_3", "ebg-note-banks-cmb-opa"));
        }
        JSONObject head= JsonUtil.getHead(getBizCode(), Sequence.genSequence());
        JSONObject result=JsonUtil.getrequest(head,body);
        return MsgPacker.getSendMsg(result,logger,getBizCode());
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String rsp) {
        // The parser updates the request's note objects in place, and the same list getter
        // supplies the return value.
        ParserReceivable.parsePay(request.getNoteReceivableInfos(),rsp);
        return request.getNoteReceivableInfos();
    }
}
