/*
 * Builds the bank request that endorses one receivable e-note over to a payee, and reads back the
 * bank's reply. Packing takes two bank steps. First SplideUtil packs a note detail query,
 * doBussiness sends it, and the reply is parsed into a map. Then billId and hldrId from that map
 * go into the endorsement body, together with the drawer, payee and amount fields of the first
 * note. The follow-up status check is done by QueryEndorseNoteReceivableImpl, which
 * defaultQueryClass returns.
 */
package kd.ebg.note.banks.pab.dc.service.note.receivable.endorse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.pab.dc.service.note.receivable.SplideUtil;
import kd.ebg.note.banks.pab.dc.service.note.util.PackerUtil;
import kd.ebg.note.banks.pab.dc.service.note.util.ParserUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class EndorseNoteReceivableImpl extends AbstractNoteReceivableImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseNoteReceivableImpl.class);
    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // One note per batch, which is why pack reads only infos[0] and ignores any further
        // entries.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryEndorseNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // The same code is passed to PackerUtil.getPackerResult at the end of pack.
        // PaymentNoteReceivableImpl uses it as well; the transNo inside the body differs between
        // the two.
        return "P70104";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("电票背书(P70104)", "EndorseNoteReceivableImpl_2","ebg-note-banks-pab-dc");
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        NoteReceivableInfo[] infos = request.getNoteReceivableInfosAsArray();

        SplideUtil splideUtil = new SplideUtil();
        // The detail lookup is a separate bank round trip made inside pack, before the endorsement
        // body exists. Its parsed map supplies the billId and hldrId written further down.
        String pack4Split = splideUtil.packNoteDetailRequset(infos, "1", "NES.006.20.00P");
        String res4Split = doBussiness(pack4Split);
        Map<String, String> result = splideUtil.parseNoteInfoDetail(res4Split);

        NoteReceivableInfo info =  infos[0];
        JSONObject root = new JSONObject();
        JSONObject requestDto = new JSONObject();
        requestDto.put("dataSource", "1");
        requestDto.put("batchNumber", Sequence.gen16NumSequence());
        root.put("requestDto", requestDto);
        JSONArray reqInfoList = new JSONArray();
        requestDto.put("reqInfoList", reqInfoList);
        JSONObject object = new JSONObject();
        reqInfoList.add(object);
        object.put("applAcctNo", info.getDrawerAccNo());
        object.put("applBankNo", info.getDrawerBankCnaps());

        //bankRefKey由billId和hldrId组成
        String billId_hldrId = info.getBankRefKey();
        // A null or empty key is rejected here, before split is called on it.
        if(StringUtils.isEmpty(billId_hldrId)){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("bankRefKey不满足条件，无法处理","EndorseNoteReceivableImpl_1","ebg-note-banks-pab-dc"));
        }
        // An underscore-free key such as "ABC" splits into one part and raises a service
        // exception; "A_B" passes. The parts serve only this check, since billId and hldrId come
        // from the detail result.
        String[] bankRefKey = billId_hldrId.split("_");
        if(bankRefKey.length<2){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("bankRefKey不满足条件，无法处理","EndorseNoteReceivableImpl_1","ebg-note-banks-pab-dc"));
        }
        //billId和hldrId取自票据明细查询的结果
        object.put("billId", result.get("billId"));
        object.put("hldrId", result.get("hldrId"));
        object.put("transNo", "NES.006.20.00P");
        // transAmt takes the note's amount as given, with no conversion or formatting here.
        object.put("transAmt", info.getAmount());
        object.put("billNo", info.getBillNo());
        object.put("reserveFlag","0");


        object.put("rmrkByPropsr", info.getExplanation());
        // The endorsee block takes its date from today in yyyyMMdd form. endrseeName and
        // endrseeAcctName are both filled from the payee account name.
        JSONObject endrsmtInfo = new JSONObject();
        object.put("endrsmtInfo", endrsmtInfo);
        //endrsmtDt  背书日期
        endrsmtInfo.put("endrsmtDt", DateTimeUtils.format(new Date(),"yyyyMMdd"));
        //endrseeName  收款人(被背书人)名称
        endrsmtInfo.put("endrseeName",info.getPayeeAccName());
        //endrseeAcctNo  收款人(被背书人)账号
        endrsmtInfo.put("endrseeAcctNo",info.getPayeeAccNo());
        //endrseeBankName  收款人(被背书人)开户行行名
        endrsmtInfo.put("endrseeBankName",info.getPayeeBankName());
        //endrseeAcctName  收款人(被背书人)户名
        endrsmtInfo.put("endrseeAcctName",info.getPayeeAccName());
        //endrseeBankNo  收款人(被背书人)开户行行号
        endrsmtInfo.put("endrseeBankNo",info.getPayeeBankCnaps());
        //banEndrsmtMark  转让标记
        endrsmtInfo.put("banEndrsmtMark",info.getTransferFlag());
        // The JSON body is wrapped by PackerUtil under code P70104 to give the message that is
        // sent.
        return PackerUtil.getPackerResult(root.toJSONString(),"P70104");
    }

    /**
     * Returns the same list it hands to ParserUtil.parsePay, so the outcome reaches the caller
     * only through changes parsePay makes to those entries.
     */
    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        ParserUtil.parsePay(infos,responseStr);
        return infos;
    }
}
