/*
 * Submits a P70104 discount application for one receivable bill, using two bank round trips.
 * First, pack sends a P70102 detail query built by SplideUtil through doBussiness and takes billId
 * and hldrId from the reply. It then builds the discount request from those ids, the first info's
 * accounts and amounts, a new batch number, the current date and fixed discount settings, and
 * wraps it under code P70104. parse lets ParserUtil.parsePay update the request's infos from the
 * discount reply. Because the lookup runs inside pack, a failed lookup throws before any discount
 * message is built.
 */
package kd.ebg.note.banks.pab.dc.service.note.receivable.discount;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.pab.dc.service.note.receivable.SplideUtil;
import kd.ebg.note.banks.pab.dc.service.note.util.PackerUtil;
import kd.ebg.note.banks.pab.dc.service.note.util.ParserUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.framework.utils.ParserUtils;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class DiscountNoteReceivableImpl extends AbstractNoteReceivableImpl {
    @Override
    public long getBankInterval() {
        return 0l;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryDiscountNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "P70104";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("贴现申请(P70104)","DiscountNoteReceivableImpl_0",
                "ebg-note-banks-pab-dc",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Requests for this operation are sent to the /B2EC/E2BServlet path set on the connection
        // factory.
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {

        NoteReceivableInfo[] infos = request.getNoteReceivableInfosAsArray();
        //先上送P70102号报文，在进行打包
        SplideUtil splideUtil = new SplideUtil();
        // The lookup asks for page 1 with transNo NES.007.20.00P, the same transNo that is later
        // put into the discount entry.
        String pack4Split = splideUtil.packNoteDetailRequset(infos,"1","NES.007.20.00P");
        String res4Split = doBussiness(pack4Split);
        // parseNoteInfoDetail throws when retCode is not 000000 or the bill list is empty, so
        // nothing below runs in those cases.
        Map<String, String> result = splideUtil.parseNoteInfoDetail(res4Split);
        //查询成功
        NoteReceivableInfo info = infos[0];
        JSONObject root = new JSONObject();
        JSONObject requestDto = new JSONObject();
        requestDto.put("dataSource","1");
        // A new batch number is drawn on every call, so packing the same info twice gives two
        // different batchNumber values.
        requestDto.put("batchNumber",Sequence.gen16NumSequence());
        root.put("requestDto",requestDto);

        JSONArray reqInfoList = new JSONArray();
        requestDto.put("reqInfoList",reqInfoList);
        JSONObject object = new JSONObject();
        reqInfoList.add(object);
        object.put("applAcctNo",info.getDrawerAccNo());
        object.put("applBankNo",info.getDrawerBankCnaps());


        String billId_hldrId = info.getBankRefKey();
        if (StringUtils.isEmpty(billId_hldrId)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("bankRefKey不满足条件，无法处理","DiscountNoteReceivableImpl_1",
                    "ebg-note-banks-pab-dc",new Object[0]));
        }
        String[] bankRefKey = billId_hldrId.split("_");
        // At least two underscore-separated parts are required: the bill id and the holder id.
        if (bankRefKey.length < 2) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("bankRefKey不满足条件，无法处理","DiscountNoteReceivableImpl_1",
                    "ebg-note-banks-pab-dc",new Object[0]));
        }

        // The ids sent here come from the lookup reply rather than from the split bankRefKey.
        object.put("billId",result.get("billId"));
        object.put("hldrId",result.get("hldrId"));
        // transAmt is the discount amount, while discAmt below is the bill amount from getAmount.
        object.put("transAmt",info.getDisCountAmount());
        object.put("transNo","NES.007.20.00P");
        object.put("reserveFlag","0");
        object.put("rmrkByPropsr",info.getExplanation());
        JSONObject discInfo = new JSONObject();
        object.put("discInfo",discInfo);
        discInfo.put("discType","RM00");
        discInfo.put("rateType","360");
        // Only the rate goes through ParserUtils.convertCentStr2Yuan; the amounts are sent as
        // stored on the info.
        discInfo.put("discRate",ParserUtils.convertCentStr2Yuan(info.getDisCountRate()));
        // The discount date is the current time on this machine, formatted as year, month and day
        // with no separators.
        discInfo.put("discDt",DateTimeUtils.format(new Date(),"yyyyMMdd"));
        discInfo.put("discAmt",info.getAmount());
        discInfo.put("toAcctNo","0");
        // The target bank number and name come from the payee fields, while toAcctNo is fixed at
        // 0.
        discInfo.put("toBankNo",info.getPayeeBankCnaps());
        discInfo.put("toBankName",info.getPayeeBankName());
        // Acceptor account, name and bank number are copied directly from the info.
        discInfo.put("aoAcctNo",info.getAcceptorAccNo());
        discInfo.put("aoAcctName",info.getAcceptorAccName());
        discInfo.put("aoBankNo",info.getAcceptorBankCnaps());
        discInfo.put("sttlmMk","ST01");
        discInfo.put("banEndrsmtMark","EM00");




        return PackerUtil.getPackerResult(root.toJSONString(),"P70104");
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rspStr) {
        // The reply is written onto the request's own list, and that same list is returned.
        List<NoteReceivableInfo> infos = bankNoteReceivableRequest.getNoteReceivableInfos();
        ParserUtil.parsePay(infos,rspStr);
        return infos;
    }
}
