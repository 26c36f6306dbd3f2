/*
 * Sends a sign-in or reply instruction for one receivable note to the bank, then reads the
 * immediate reply. pack maps the record's operation code to a bank business code and checks the
 * required settings, failing before any network call. It then builds nested JSON blocks from the
 * first record, the bank parameters and the request-context account, and wraps them as a
 * "combusreply" message. doBiz posts the message and passes the reply to
 * ParserReceivable.parsePay. Final results are polled later through QuerySigninNoteReceivableImpl,
 * which looks them up by the same bank batch sequence id.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.signin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;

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
import kd.ebg.note.banks.cmb.opa.service.note.util.JsonUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserReceivable;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 票据签收
 */
public class SigninNoteReceivableImpl extends AbstractNoteReceivableImpl {

    /**
     * The logger is passed to MsgPacker when the outgoing message is built.
     */
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SigninNoteReceivableImpl.class);

    public long getBankInterval() {
        return 0L;
    }

    public int getBatchSize() {
        // A batch size of one matches pack, which reads only the first record.
        return 1;
    }

    /**
     * 设置默认轮循查询类
     */
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // The polling class queries by drawer account and bank batch sequence id. These are the
        // same values sent here as sndEac and cnlRef/busRef.
        return QuerySigninNoteReceivableImpl.class;
    }

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("\u7968\u636e\u7b7e\u6536","SigninNoteReceivableImpl_0","ebg-note-banks-cmb-opa",new Object[0]);
    }

    /**
     * 设置企业银行连接属性
     */
    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        super.configFactory(connectionFactory);
        connectionFactory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest noteReceivableRequest) {
        try {
            // pack
            String req = pack(noteReceivableRequest, null);
            // post
            String rs = PostUtil.sendMsg(req);
            // parse
            List<NoteReceivableInfo> list = parse(noteReceivableRequest, rs);
            return new EBBankNoteReceivableResponse(list);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String otherInfo) {
        NoteReceivableInfo[] receivableInfo = bankNoteReceivableRequest.getNoteReceivableInfosAsArray();
        // 操作类型映射为银行业务码
        String code = receivableInfo[0].getOperationCode();
        if ("10".equals(code)) {
            code = "BC07";
        } else if ("03".equals(code)) {
            code = "BC03";
        } else if ("02".equals(code)) {
            code = "BC02";
        } else if ("20".equals(code)) {
            code = "BC13";
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("\u6682\u4e0d\u652f\u6301\u7b7e\u6536\u7c7b\u578b\uff1a%s","SigninNoteReceivableImpl_1","ebg-note-banks-cmb-opa",new Object[0]),code));
        }

        JSONObject req = new JSONObject();
        JSONArray array1 = new JSONArray();

        JSONObject qryHdr = new JSONObject();
        // The client number comes from the bank parameter "lgnnam". If it is empty, pack aborts
        // before any message is built or sent.
        String cltNbr = RequestContextUtils.getBankParameterValue("lgnnam");
        if (StringUtils.isEmpty(cltNbr)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("\u4f01\u4e1a\u5ba2\u6237\u53f7\u4e3a\u7a7a\uff0c\u8bf7\u5728\u524d\u7f6e\u673a\u914d\u7f6e\u9875\u9762\u7ef4\u62a4","SigninNoteReceivableImpl_2","ebg-note-banks-cmb-opa",new Object[0]));
        }
        qryHdr.put("cltNbr", cltNbr);
        array1.add(qryHdr);
        req.put("trxHdr", array1);


        JSONArray array2 = new JSONArray();
        JSONObject cltTrsDetailEdcInpDto = new JSONObject();
        cltTrsDetailEdcInpDto.put("cnlRef", receivableInfo[0].getBankBatchSeqId());// 渠道业务流水号
        cltTrsDetailEdcInpDto.put("flwTyp", "ND0010");//业务模式类型 	ND0010
        // The business mode number is looked up by the drawer account. It must be non-empty or
        // pack stops here.
        String flwCod = BankBusinessConfig.getBusMod(receivableInfo[0].getDrawerAccNo());
        if (StringUtils.isEmpty(flwCod)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("\u4e1a\u52a1\u6a21\u5f0f\u7f16\u53f7\u4e3a\u7a7a\uff0c\u8bf7\u5728\u524d\u7f6e\u673a\u914d\u7f6e\u9875\u9762\u7ef4\u62a4","SigninNoteReceivableImpl_3","ebg-note-banks-cmb-opa",new Object[0]));
        }
        // qryHdr was already added to trxHdr, so adding flwCod to this shared object still puts it
        // in the trxHdr entry, not in the detail block.
        qryHdr.put("flwCod", flwCod);
        cltTrsDetailEdcInpDto.put("busTyp", "DB");// busTyp,PCSBusinesstype 	票据业务
        cltTrsDetailEdcInpDto.put("busSty", "01");//业务细分类型     	PCSBusinesssubtype

        cltTrsDetailEdcInpDto.put("busTrs", "OUT");// 交易方向		OUT,IN
        cltTrsDetailEdcInpDto.put("busStr", receivableInfo[0].getDraftType());//子产品号  	B 电票  P 商票  C 纸票

        cltTrsDetailEdcInpDto.put("oprDat", DateUtil.formatDate(new Date()));// 交易日期
        cltTrsDetailEdcInpDto.put("sndEac", receivableInfo[0].getDrawerAccNo());// 付款账号
        cltTrsDetailEdcInpDto.put("ccyNbr", "10");// 币种，境内：10-人民币 境外：具体的国际标准货币名称的缩写  必输

        cltTrsDetailEdcInpDto.put("addMap", "NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");// 必输入项

        cltTrsDetailEdcInpDto.put("bchCnt", "1");
        cltTrsDetailEdcInpDto.put("bchTyp", "OPR");
        array2.add(cltTrsDetailEdcInpDto);
        req.put("batchBusOprX1", array2);

        JSONArray array6 = new JSONArray();
        JSONObject busOprIpt = new JSONObject();
        // The same detail object now sits in both batchBusOprX1 and batchDetail. Any later change
        // to it appears in both places.
        busOprIpt.put("busOprIpt", cltTrsDetailEdcInpDto);
        array6.add(busOprIpt);
        req.put("batchDetail", array6);

        JSONArray array7 = new JSONArray();
        JSONObject sceneDataMap = new JSONObject();
        array7.add(sceneDataMap);
        // sceneDataMap is attached while still empty and filled in further down. This works
        // because the array holds a reference to it.
        busOprIpt.put("ComReplyDtlX1", array7);

        String refKey = receivableInfo[0].getBankRefKey();
        if (StringUtils.isEmpty(refKey)){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("\u4e1a\u52a1\u53c2\u8003\u53f7\u4e0d\u80fd\u4e3a\u7a7a","SigninNoteReceivableImpl_4","ebg-note-banks-cmb-opa",new Object[0]));
        }
        // The reference key is split on a literal pipe and must yield at least three parts. For
        // example, "A|B|C" gives busSeq A, innNbr B and prdIst C. Trailing empty parts are dropped
        // by split, so "A|B|" yields only two and index 2 fails.
        String[] refKeys = refKey.split("\\|");
        // 业务场景信息
        sceneDataMap.put("busSeq", refKeys[0]);// 业务流水号
        sceneDataMap.put("busCod", code);// ComBusinessCode
        sceneDataMap.put("prdIst", refKeys[2]);// 票据场景类型
        sceneDataMap.put("innNbr", refKeys[1]);// 行内支付协议号
        sceneDataMap.put("bilNbr", receivableInfo[0].getBillNo());// 票据号码
        sceneDataMap.put("bilSbs", receivableInfo[0].getStartNo());// 票据起始子区间号
        sceneDataMap.put("bilSbe", receivableInfo[0].getEndNo());// 票据结束子区间号
        sceneDataMap.put("bilTyp", receivableInfo[0].getDraftType());// 票据类型 PCSDraftType
        sceneDataMap.put("bilCcy", "10");// 币种，境内：10-人民币 境外：具体的国际标准货币名称的缩写  必
        sceneDataMap.put("bilAmt", receivableInfo[0].getAmount());// 票据出票/签收金额     N
        sceneDataMap.put("busRef", receivableInfo[0].getBankBatchSeqId());// 经办人/业务参考号
        // Refusal fields are added only when otherInfo is "SU01". If the explanation is empty, a
        // localized default text is used instead.
        if ("SU01".equals(receivableInfo[0].getOtherInfo())){
            sceneDataMap.put("rfsCod", "CP07");// 拒绝原因码
            if (StringUtils.isEmpty(receivableInfo[0].getExplanation())){
                sceneDataMap.put("rfsTxt", ResManager.loadKDString("\u62d2\u7edd\u7b7e\u6536","SigninNoteReceivableImpl_5","ebg-note-banks-cmb-opa",new Object[0]));// 拒绝说明
            }else {
                sceneDataMap.put("rfsTxt", receivableInfo[0].getExplanation());// 拒绝说明
            }
        }

        JSONArray array8 = new JSONArray();
        JSONObject ComReplyBchX1 = new JSONObject();
        array8.add(ComReplyBchX1);
        // The client account comes from the request context, not from the note record.
        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();
        ComReplyBchX1.put("cltEac", acnt.getAccNo());//客户账号
        ComReplyBchX1.put("reqSrc", "CS02");//来源方式，CS02，默认
        ComReplyBchX1.put("cnlCod", "EDC");//渠道代码，默认
        // ansCod carries the same otherInfo value that decided whether refusal fields were added
        // above.
        ComReplyBchX1.put("ansCod", receivableInfo[0].getOtherInfo());//签收标识
        ComReplyBchX1.put("prxAns", "PS01");//是否代理签收
        // Unlike rfsTxt, cltRem takes the explanation as it is, even when it is empty.
        ComReplyBchX1.put("cltRem", receivableInfo[0].getExplanation());//客户声明 拒绝说明
        req.put("ComReplyBchX1", array8);
        // A fresh sequence is generated on every call, so a resent instruction carries a new
        // header sequence.
        JSONObject head = JsonUtil.getHead("combusreply", Sequence.genSequence());
        JSONObject reqMsg = JsonUtil.getrequest(head, req);
        return MsgPacker.getSendMsg(reqMsg, logger, "combusreply");
    }

    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rsp) {
        ParserReceivable.parsePay(bankNoteReceivableRequest.getNoteReceivableInfos(),rsp);
        // The returned list is the request's own list, holding whatever parsePay recorded from the
        // reply.
        return bankNoteReceivableRequest.getNoteReceivableInfos();
    }

}
