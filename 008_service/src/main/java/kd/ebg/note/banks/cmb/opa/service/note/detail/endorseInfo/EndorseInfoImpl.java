/*
 * Fetches the endorsement (back side) entries of one note from the bank and maps each one to a
 * NoteSidesInfo. getmessage is the entry point: packNoteInfoRequest builds a "bilinfqry" request,
 * PostUtil.sendMsgForPay sends it, and parserNoteInfoResponse turns the JSON reply into a list. A
 * client number from the "lgnnam" bank parameter is required before any request can be built.
 */
package kd.ebg.note.banks.cmb.opa.service.note.detail.endorseInfo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cmb.opa.service.BankBusinessConfig;
import kd.ebg.note.banks.cmb.opa.service.note.util.JsonUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgParser;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

public class EndorseInfoImpl {


    private static EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseInfoImpl.class);

    /**
     * Builds a body with two one-element arrays, qryHdr and BillQueryEdcInpDto, wraps it with a
     * head that carries a fresh sequence, and packs it through MsgPacker under the same
     * "bilinfqry" code. The flow code for the account is added only when BankBusinessConfig
     * returns a non-empty value.
     */
    public String packNoteInfoRequest(Detail info, BankAcnt ancAcnt) {
        JSONObject body = new JSONObject();
        String busCod = BankBusinessConfig.getBusMod(ancAcnt.getAccNo());
        //交易请求头
        JSONArray array1 = new JSONArray();
        JSONObject qryHdr = new JSONObject();
        qryHdr.put("flwTyp", "ND0010");
        if (!StringUtils.isEmpty(busCod)) {
            qryHdr.put("flwCod", busCod);//流程代码
        }
        // The client number is mandatory: when "lgnnam" is empty, no request is built and a
        // service exception asks for it to be maintained on the front-end configuration page.
        String cltNbr = RequestContextUtils.getBankParameterValue("lgnnam");
        if (!StringUtils.isEmpty(cltNbr)) {
            qryHdr.put("cltNbr", cltNbr);
            array1.add(qryHdr);
            body.put("qryHdr", array1);


            JSONArray array2 = new JSONArray();
            JSONObject BillQueryEdcInpDto = new JSONObject();
            BillQueryEdcInpDto.put("cltNbr", cltNbr);
            BillQueryEdcInpDto.put("cltEac", ancAcnt.getAccNo());
            // The note number together with the start and end sub-ticket numbers identifies the
            // note range being queried.
            BillQueryEdcInpDto.put("bilNbr", info.getNoteNo());//票据号码
            BillQueryEdcInpDto.put("bilSbs", info.getStartNo());//开始票号
            BillQueryEdcInpDto.put("bilSbe", info.getEndNo());//结束票号
            array2.add(BillQueryEdcInpDto);
            body.put("BillQueryEdcInpDto", array2);



            JSONObject head = JsonUtil.getHead("bilinfqry", Sequence.genSequence());
            JSONObject request = JsonUtil.getrequest(head, body);

            return MsgPacker.getSendMsg(request, logger, "bilinfqry");

        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString(
                    "企业客户号为空，请在前置机配置页面维护", "EndorseInfoImpl_0", "ebg-note-banks-cmb-opa", new Object[0]));
        }
    }

    /**
     * Any failure in packing, sending or parsing, including the service exceptions thrown by the
     * other two methods, is rethrown through EBExceiptionUtil.serviceException. On success, the
     * initial empty list is replaced by the parsed one.
     */
    public List<NoteSidesInfo> getmessage(Detail info, BankAcnt ancAcnt) {
        List<NoteSidesInfo> list = new ArrayList<>(16);
        try {
            String rqstStr = packNoteInfoRequest(info,ancAcnt);
           String rspStr = PostUtil.sendMsgForPay(rqstStr);
            list = parserNoteInfoResponse(rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        return list;
    }

    public List<NoteSidesInfo> parserNoteInfoResponse(String rspStr) {
        List<NoteSidesInfo> result = new ArrayList<>(16);
        BankResponse response = MsgParser.getResponse(rspStr, logger);
        // Any response code other than "SUC0000" raises an exception that carries the bank's
        // message, before the body is read.
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("银行返回异常：%s", "EndorseInfoImpl_1", "ebg-note-banks-cmb-opa", new Object[0]),
                            response.getResponseMessage()));
        }
        // The raw string is parsed a second time to reach response.body, because BankResponse is
        // only used here for the code and the message.
        JSONObject request = JSONObject.parseObject(rspStr);
        JSONObject resp = request.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONArray BillQueryEdcOutDto = body.getJSONArray("BillQueryEdcOutDto");
        // A missing or empty output array gives an empty list, not an error.
        if (BillQueryEdcOutDto == null || BillQueryEdcOutDto.size() == 0) {
            return result;
        }
        // Only the first output entry is read. Its billBehindInfoEdcDto array holds one element
        // per endorsement, kept in bank order.
        JSONObject object = BillQueryEdcOutDto.getJSONObject(0);
        JSONArray billBehindInfoEdcDto = object.getJSONArray("billBehindInfoEdcDto");
        if (billBehindInfoEdcDto == null) {
            return result;
        }
        // The counter is advanced inside the loop body, at setResv1, not in the for header.
        for (int i = 0; i < billBehindInfoEdcDto.size();) {
            JSONObject obiect = billBehindInfoEdcDto.getJSONObject(i);
            NoteSidesInfo detail = new NoteSidesInfo();
            String sndAcc = obiect.getString("sndAcc");
            detail.setInitiatorAcNo(sndAcc);
            String sndAcn = obiect.getString("sndAcn");
            detail.setInitiatorName(sndAcn);
            String rcvAcc = obiect.getString("rcvAcc");
            detail.setOpponentAcNo(rcvAcc);
            String rcvAcn = obiect.getString("rcvAcn");
            detail.setOpponentName(rcvAcn);
            String edrDat = obiect.getString("edrDat");
            detail.setSignDate(edrDat);
            // The post-increment stores the current index and then advances it, so resv1 holds the
            // zero-based position. For example, three endorsements get "0", "1" and "2".
            detail.setResv1((i++)+"");
            result.add(detail);
        }

        logger.info("获取到的背面数量：" + result.size());
        return result;
    }


}
