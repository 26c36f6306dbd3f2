/*
 * Cancels a payable-note business operation at the bank. doBiz calls pack, which first asks
 * AvaiableCancleQuery whether the note can be cancelled and takes the original business serial,
 * inner code and business kind from its answer. pack then builds a "combuscancel" request, which
 * is sent with PostUtil.sendMsg. parse writes the outcome into the request's own NotePayableInfo
 * objects. The batch size is one, so only infos[0] is read, and later status checks go through
 * QueryCancleNotePayableImpl.
 */
package kd.ebg.note.banks.cmb.opa.service.note.payable.cancle;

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
import kd.ebg.note.banks.cmb.opa.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.util.AvaiableCancleQuery;
import kd.ebg.note.banks.cmb.opa.service.note.util.JsonUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserPayable;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class CancleNotePayableImpl extends AbstractNotePayableImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(RegisterNotePayableImpl.class);

    /**
     * Zero means no wait is configured between bank calls.
     */
    @Override
    public long getBankInterval() {
        return 0L;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }


    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // This class is the one returned as the query implementation for checking how a
        // cancellation turned out.
        return QueryCancleNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "combuscancel";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤销", "CancleNotePayableImpl_0", "ebg-note-banks-cmb-opa", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Requests are sent with a form-urlencoded content type, added after the parent factory
        // configuration.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        try {
            String rqstStr = pack(request, null);
            String rspStr = PostUtil.sendMsg(rqstStr);
            List<NotePayableInfo> infos = parse(request, rspStr);
            return new EBBankNotePayableResponse(infos);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }


    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // This implementation accepts every payable info.
        return true;
    }

    public String pack(BankNotePayableRequest request, String pageTag) {
        NotePayableInfo[] infos = request.getNotePayableInfosAsArray();
        // 先进行查询可否撤销的接口
        AvaiableCancleQuery avaiable = new AvaiableCancleQuery();
        // This pre-check uses the drawer account, the "BC03" code, the bill number and the
        // start/end numbers. A null map means the bank reports that the note cannot be cancelled.
        // Otherwise, its busSeq, innNbr and busCod values are copied into BusinessCancelApplyX2
        // below.
        Map<String,String> flag = avaiable.getmsg(infos[0].getDrawerAccNo(), "BC03",infos[0].getBillNo(),infos[0].getStartNo(),infos[0].getEndNo());
        if (flag == null) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("银行返回此票据不能撤销", "CancleNotePayableImpl_1", "ebg-note-banks-cmb-opa", new Object[0]));
        } else {
            logger.info("通用撤销");
            JSONObject body = new JSONObject();
            //交易请求头
            JSONArray array1 = new JSONArray();
            JSONObject qryHdr = new JSONObject();
            // Without the "lgnnam" client number the request is not built, and the else branch at
            // the end throws instead.
            String cltNbr = RequestContextUtils.getBankParameterValue("lgnnam");
            if (!StringUtils.isEmpty(cltNbr)) {
                qryHdr.put("cltNbr", cltNbr);
                array1.add(qryHdr);
                body.put("trxHdr", array1);//交易请求头组装

                //BatchBusOprIptDtoX1.busOprIpt.cltTrsDetailEdcInpDto
                JSONArray array2 = new JSONArray();
                JSONObject cltTrsDetailEdcInpDto = new JSONObject();
                // The bank batch sequence id sent as cnlRef is the same value that
                // QueryCancleNotePayableImpl uses to look up the result.
                cltTrsDetailEdcInpDto.put("cnlRef", infos[0].getBankBatchSeqId());//批次号
                cltTrsDetailEdcInpDto.put("flwTyp", "ND0010");//交易流程编号
                cltTrsDetailEdcInpDto.put("busTyp", "PB");//交易类别
                cltTrsDetailEdcInpDto.put("busSty", "03");//交易子类
                cltTrsDetailEdcInpDto.put("busTrs", "OUT");//商业银行内外部交易标识
                cltTrsDetailEdcInpDto.put("busStr", infos[0].getDraftType());//商业银行内多种业务类型标识
                cltTrsDetailEdcInpDto.put("oprDat", DateUtil.formatDate(new Date()));//操作日期
                cltTrsDetailEdcInpDto.put("sndEac", infos[0].getDrawerAccNo());//付款方账号
                cltTrsDetailEdcInpDto.put("ccyNbr", "10");//交易币种
                cltTrsDetailEdcInpDto.put("addMap", "NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
                // A count of "1" matches the batch size of one note per request.
                cltTrsDetailEdcInpDto.put("bchCnt", "1");//业务笔数
                cltTrsDetailEdcInpDto.put("bchTyp", "OPR");//批量业务提交模式
                array2.add(cltTrsDetailEdcInpDto);
                body.put("batchBusOprX1", array2);//交易请求体

                //BatchBusOprIptDtoX1.batchDetail

                JSONArray array6 = new JSONArray();
                // The wrapper holds cltTrsDetailEdcInpDto under "busOprIpt", so the same object
                // appears both in batchBusOprX1 and inside batchDetail. BusinessCancelApplyX1 and
                // X2 are added to this wrapper as siblings of that key.
                JSONObject busOprIpt = new JSONObject();
                busOprIpt.put("busOprIpt", cltTrsDetailEdcInpDto);
                array6.add(busOprIpt);
                body.put("batchDetail", array6);//交易请求体

                //BatchBusOprIptDtoX1.batchDetail.BatchBusOprIptDtoX1.busOprIpt.BusinessCancelApplyX1
                JSONArray array7 = new JSONArray();
                JSONObject sceneDataMap = new JSONObject();
                // The object is filled after it is added to the array. This works because the
                // array keeps a reference, so the fields are present when the request is
                // serialized.
                array7.add(sceneDataMap);
                busOprIpt.put("BusinessCancelApplyX1", array7);
                sceneDataMap.put("appBrd", infos[0].getDrawerBankCnaps());//申请人开户银行联行号
                sceneDataMap.put("appEac", infos[0].getDrawerAccNo());//申请人账号
                sceneDataMap.put("appSrc", "CS02");//申请来源
                sceneDataMap.put("busCnl", "0");//业务渠道

                //BatchBusOprIptDtoX1.batchDetail.BatchBusOprIptDtoX1,busOprIpt.BusinessCancelApplyX2
                JSONArray array8 = new JSONArray();
                JSONObject BusinessCancelApplyX2 = new JSONObject();
                array8.add(BusinessCancelApplyX2);
                busOprIpt.put("BusinessCancelApplyX2", array8);
                BusinessCancelApplyX2.put("orgBus", flag.get("busSeq"));//原商业银行业务流水号
                BusinessCancelApplyX2.put("innNbr", flag.get("innNbr"));//内部业务类型代码(撤销场景代码)
                BusinessCancelApplyX2.put("bilNbr", infos[0].getBillNo());//票据号码
                BusinessCancelApplyX2.put("busCod", flag.get("busCod"));// 业务种类


                // The head carries the "combuscancel" code and a fresh sequence, and the same code
                // is passed to MsgPacker.
                JSONObject head = JsonUtil.getHead("combuscancel", Sequence.genSequence());
                JSONObject result = JsonUtil.getrequest(head, body);
                return MsgPacker.getSendMsg(result, logger, "combuscancel");

            } else {
                throw EBExceiptionUtil.serviceException(
                        ResManager.loadKDString("企业客户号为空，请在前置机配置页面维护", "CancleNotePayableImpl_2", "ebg-note-banks-cmb-opa", new Object[0]));
            }


        }
    }


    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        // parsePay updates the request's info objects in place, and the same list is then returned
        // unchanged.
        ParserPayable.parsePay(request.getNotePayableInfoList(), responseStr);
        return request.getNotePayableInfoList();
    }
}
