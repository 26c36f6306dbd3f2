/*
 * Submits a note discount application to the bank for the first note of a request, then hands the
 * request's notes back without reading the reply, leaving the outcome to
 * QueryDiscountNoteReceivableImpl as named by defaultQueryClass. doBiz runs pack, PostUtil.sendMsg
 * and parse in that order. pack first checks the note through AvaiableQuery, and needs the bank
 * parameter "lgnnam" and a business mode from BankBusinessConfig. It then builds a JSON body from
 * those values and the note's fields, wraps it with a JsonUtil head carrying a new sequence, and
 * serializes it through MsgPacker.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.discount;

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
import kd.ebg.note.banks.cmb.opa.service.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.util.AvaiableQuery;
import kd.ebg.note.banks.cmb.opa.service.note.util.JsonUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class DiscountNoteReceivableImpl extends AbstractNoteReceivableImpl {
    /**
     * Passed to MsgPacker when the request is serialized in pack.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(CancleNoteReceivableImpl.class);

    public long getBankInterval() {
        return 0;
    }

    /**
     * One note per batch matches pack, which reads only the note at index 0.
     */
    public int getBatchSize() {
        return 1;
    }

    /**
     * The query class reads the discount result later, since parse here returns the notes
     * untouched.
     */
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryDiscountNoteReceivableImpl.class;
    }

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "discount";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("票据贴现","DiscountNoteReceivableImpl_0","ebg-note-banks-cmb-opa", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Set after the parent configuration on each connection; the query class sets the same
        // header.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        try {
            String rqstStr = pack(request, null);
            String rspStr = PostUtil.sendMsg(rqstStr);
            List<NoteReceivableInfo> infos = parse(request, rspStr);
            return new EBBankNoteReceivableResponse(infos);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public String pack(BankNoteReceivableRequest request, String pageTag) {
        // Needs at least one note: with an empty array the index 0 reads below throw
        // ArrayIndexOutOfBoundsException, which doBiz wraps.
        NoteReceivableInfo[] receivableInfos = request.getNoteReceivableInfosAsArray();

        // 先向银行确认该票据可以贴现
        AvaiableQuery avaiable = new AvaiableQuery();
        // The check uses the drawer account, business type "BC08" (the same busTyp later put into
        // DiscountApplyX1), the bill number and the start and end sub-numbers. Only a null map
        // stops the request; the contents of a non-null map are not read.
        Map flag = avaiable.getmsg(receivableInfos[0].getDrawerAccNo(), "BC08", receivableInfos[0].getBillNo(), receivableInfos[0].getStartNo(), receivableInfos[0].getEndNo());
        if (flag == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回此票据不能贴现", "DiscountNoteReceivableImpl_1", "ebg-note-banks-cmb-opa", new Object[0]));
        }
        JSONObject body = new JSONObject();
        JSONArray array1 = new JSONArray();
        JSONObject qryHdr = new JSONObject();
        // An empty value skips the whole build and throws the customer-number exception at the
        // final else.
        String cltNbr = RequestContextUtils.getBankParameterValue("lgnnam");
        if (!StringUtils.isEmpty(cltNbr)) {
            qryHdr.put("cltNbr", cltNbr);
            // qryHdr is added to trxHdr before it is complete; because the array holds the same
            // object, the flwCod put further down still reaches the sent header.
            array1.add(qryHdr);
            body.put("trxHdr", array1);

            JSONArray array2 = new JSONArray();
            JSONObject cltTrsDetailEdcInpDto = new JSONObject();
            // The note's bank batch sequence id is the same value the query class passes to
            // QueryResult.packQuery together with the drawer account.
            cltTrsDetailEdcInpDto.put("cnlRef", receivableInfos[0].getBankBatchSeqId());
            cltTrsDetailEdcInpDto.put("flwTyp", "ND0010");
            // The business mode is looked up per drawer account; when it is empty nothing more is
            // built and the configuration exception in the inner else is thrown.
            String flwCod = BankBusinessConfig.getBusMod(receivableInfos[0].getDrawerAccNo());
            if (!StringUtils.isEmpty(flwCod)) {
                qryHdr.put("flwCod", flwCod);

                cltTrsDetailEdcInpDto.put("busTyp", "FA");
                cltTrsDetailEdcInpDto.put("busSty", "02");
                cltTrsDetailEdcInpDto.put("busTrs", "OUT");
                cltTrsDetailEdcInpDto.put("busStr", receivableInfos[0].getDraftType());
                // The operation date and busDat below both use the current time at packing,
                // formatted by DateUtil.formatDate.
                cltTrsDetailEdcInpDto.put("oprDat", DateUtil.formatDate(new Date()));
                cltTrsDetailEdcInpDto.put("sndEac", receivableInfos[0].getDrawerAccNo());
                cltTrsDetailEdcInpDto.put("ccyNbr", "10");
                cltTrsDetailEdcInpDto.put("addMap", "NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
                array2.add(cltTrsDetailEdcInpDto);
                body.put("busOprX1", array2);

                JSONArray array3 = new JSONArray();
                // Like qryHdr, this object goes into its array and the body first and is filled
                // afterwards through the same reference.
                JSONObject DiscountApplyX1 = new JSONObject();
                array3.add(DiscountApplyX1);
                body.put("DiscountApplyX1", array3);

                // The applying account comes from the request context account, while sndEac above
                // takes the note's drawer account.
                BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();
                DiscountApplyX1.put("appEac", acnt.getAccNo());
                DiscountApplyX1.put("opcNam", receivableInfos[0].getPayeeBankName());
                DiscountApplyX1.put("opcBrd", receivableInfos[0].getPayeeBankCnaps());
                DiscountApplyX1.put("appSrc", "CS02");
                DiscountApplyX1.put("busTyp", "BC08");
                DiscountApplyX1.put("busDat", DateUtil.formatDate(new Date()));
                DiscountApplyX1.put("prxApp", "PS01");
                DiscountApplyX1.put("busCcy", "10");
                // busAmt and subAmt both take the full note amount, and bilSbs and bilSbe carry
                // the note's start and end numbers, so the whole range is applied for as one item
                // with busCnt 1.
                DiscountApplyX1.put("busAmt", receivableInfos[0].getAmount());
                DiscountApplyX1.put("busCnt", 1);
                DiscountApplyX1.put("bilShp", "E");
                DiscountApplyX1.put("bilTyp", receivableInfos[0].getDraftType());
                DiscountApplyX1.put("trfFlg", "EM00");
                DiscountApplyX1.put("dvpFlg", "DSC0");
                DiscountApplyX1.put("accEac", receivableInfos[0].getAcceptorAccNo());
                DiscountApplyX1.put("accBrd", receivableInfos[0].getAcceptorBankCnaps());
                // The discount rate is passed through from the note as it is.
                DiscountApplyX1.put("dscInr", receivableInfos[0].getDisCountRate());
                DiscountApplyX1.put("dscTyp", "RM00");
                DiscountApplyX1.put("pinPct", "0");
                DiscountApplyX1.put("bilSbs", receivableInfos[0].getStartNo());
                DiscountApplyX1.put("bilSbe", receivableInfos[0].getEndNo());
                DiscountApplyX1.put("subAmt", receivableInfos[0].getAmount());

                JSONArray array4 = new JSONArray();
                JSONObject DiscountApplyX2 = new JSONObject();
                array4.add(DiscountApplyX2);
                body.put("DiscountApplyX2", array4);
                DiscountApplyX2.put("bilNbr", receivableInfos[0].getBillNo());
                DiscountApplyX2.put("bilNbr", receivableInfos[0].getBillNo());

                // The head uses the "discount" code and a fresh Sequence value.
                // JsonUtil.getrequest joins it with the body, and MsgPacker turns the result into
                // the string that doBiz posts.
                JSONObject head = JsonUtil.getHead("discount", Sequence.genSequence());
                JSONObject result = JsonUtil.getrequest(head, body);
                return MsgPacker.getSendMsg(result, logger, "discount");
            } else {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("普通贴现申请discount业务模式编号为空，请在前置机配置页面维护", "DiscountNoteReceivableImpl_3", "ebg-note-banks-cmb-opa", new Object[0]));
            }
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("企业客户号为空，请在前置机配置页面维护", "DiscountNoteReceivableImpl_2", "ebg-note-banks-cmb-opa", new Object[0]));
        }
    }

    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        // The notes go back unread (a null list made the task fail the submitted discount); the query class reads the result.
        return request.getNoteReceivableInfos();
    }
}
