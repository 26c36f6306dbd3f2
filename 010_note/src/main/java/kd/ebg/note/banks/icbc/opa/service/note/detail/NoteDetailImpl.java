/*
 * Queries the bank for notes waiting to be signed for one account and turns them into Detail
 * records. doBiz rejects the "hold" subtype, maps the requested transaction type to a bank
 * business type, and then pages through the bank API. It keeps calling until the response carries
 * an empty next tag, passing each page to parseInfo. parseInfo converts every returned record and
 * fetches endorsement side info for the whole page in a single EndorseInfoImpl call.
 * getFirstPageTag, getNextPageTag and isLastPage hold the paging protocol.
 */
package kd.ebg.note.banks.icbc.opa.service.note.detail;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillQsigdtbillRequestV1;
import com.icbc.api.response.MybankEnterpriseBillQsigdtbillResponseV1;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.EndorseInfoImpl;
import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.EndorseRequestInfo;
import kd.ebg.note.banks.icbc.opa.service.note.util.GetStore;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;
import kd.ebg.note.common.framework.utils.ParserUtils;

/**
 * @description: 票据信息查询实现类
 */
public class NoteDetailImpl extends AbstractNoteDetailImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteDetailImpl.class);

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return ResManager.loadKDString("1.1..87 票据查询-查询多笔票据概要信息（421101）","NoteDetailImpl_0","ebg-note-banks-icbc-opa",new Object[0]);
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据信息查询","NoteDetailImpl_1","ebg-note-banks-icbc-opa",new Object[0]);
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        //直接调用，不需要匹配
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public String pack(BankNoteDetailRequest bankNoteDetailRequest, String s) {
        return null;
    }



    @Override
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String s) {
        return null;
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        // The base URL and client both come from GetStore.
        String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();
        //tip:1. NextTag 是透传的，即下一页需要传递上一页中返回的值。
        //tip:2. FSeqNo 查询中需要唯一值。
        String subBizType = request.getHeader().getSubBizType();
        // Holding-note queries are refused before any request is built or sent.
        if("hold".equals(subBizType)){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("该银行暂不支持持票查询","NoteDetailImpl_2","ebg-note-banks-icbc-opa",new Object[0]));
        }
        // This path is appended directly to BASE_URL with no separator, so the configured base URL
        // must end with a slash.
        final String URI = "mybank/enterprise/bill/qsigdtbill/V1";
        try {
            // A single Date feeds both the date and time fields, so they describe the same
            // instant.
            Date date = new Date();

            MybankEnterpriseBillQsigdtbillRequestV1.MybankEnterpriseBillQsigdtbillRequestBizV1 bizContent = new MybankEnterpriseBillQsigdtbillRequestV1.MybankEnterpriseBillQsigdtbillRequestBizV1(); //封装请求参数
            MybankEnterpriseBillQsigdtbillRequestV1 bankRequest = new MybankEnterpriseBillQsigdtbillRequestV1();
            bizContent.setTransCode("QSIGDTBILL");
            bizContent.setTranDate(DateTimeUtils.format(date,"yyyyMMdd"));
            bizContent.setTranTime(DateTimeUtils.format(date,"HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            // fSeqNo is generated once per query, and the same bizContent is reused for every
            // page.
            bizContent.setfSeqNo(Sequence.gen18Sequence());//用自带的sequence生成
            // Paging starts from tag "0"; later pages carry the tag echoed back by the previous
            // response.
            bizContent.setNextTag(getFirstPageTag());
            bizContent.setSignAcctNo(request.getAcnt().getAccNo());
            bizContent.setBillType("AC01");
            //映射交易编号与银行要求的编号
            String code = request.getBody().getTranType();
            // The transaction type maps to a bank business type, for example "10" to "NES_ED_02".
            // Any unlisted code throws, but that happens inside the try, so the caller sees the
            // generic query error from the catch instead.
            String transCode = "";
            if ("02".equals(code)) {
                transCode = "NES_AC_02";
            } else if ("03".equals(code)) {
                transCode = "NES_RB_02";
            } else if ("10".equals(code)) {
                transCode = "NES_ED_02";
            } else if ("18".equals(code)) {
                transCode = "NES_PD_02";
            } else if ("20".equals(code)) {
                transCode = "CPR_PS_02";
            }else{
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("暂未支持的业务类型","NoteDetailImpl_3","ebg-note-banks-icbc-opa",new Object[0]));
            }
            bizContent.setBusiType(transCode);
            // The due-date window bounds which notes the bank returns.
            bizContent.setDueBeginDate(LocalDateUtil.formatDate(request.getBody().getStartDueDate()));
            bizContent.setDueEndDate(LocalDateUtil.formatDate(request.getBody().getEndDueDate()));

            //请求加组
            bankRequest.setServiceUrl(BASE_URL + URI);
            bankRequest.setBizContent(bizContent);

            MybankEnterpriseBillQsigdtbillResponseV1 response = null;
            // Holds the records from all pages in the order they arrive.
            List<Detail> result = new ArrayList<>(16);
            // The do-while makes at least one call. For example, if page one returns next tag "X"
            // and page two returns an empty tag, exactly two calls are made and both pages are
            // merged.
            do {
                response = client.execute(bankRequest);
                result.addAll(parseInfo(request, response));
                //重新组包
                bizContent.setNextTag(getNextPageTag(response));
            } while (!isLastPage(response));

            return new EBBankDetailResponse(result);


        } catch (Exception e) {
            // Every failure is collapsed into this one message and the caught exception e is not
            // passed on, including service exceptions raised by the mapping or by parseInfo.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询代签收票据出错","NoteDetailImpl_4","ebg-note-banks-icbc-opa",new Object[0]));
        }


    }


    /**
     * Converts one page. An unsuccessful response throws before any record is read.
     */
    public List<Detail> parseInfo(BankNoteDetailRequest request,MybankEnterpriseBillQsigdtbillResponseV1 response) {
        if (!response.isSuccess()) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询代签收票据银行返回信息错误","NoteDetailImpl_5","ebg-note-banks-icbc-opa",new Object[0]));
        }
        List<MybankEnterpriseBillQsigdtbillResponseV1.MybankEnterpriseBillQsigdtbillResponseRdV1> rds = response.getRd();
        List<Detail> result = new ArrayList<>(rds.size());
        List<EndorseRequestInfo> endorseRequestInfos = new ArrayList<>(rds.size());
        // Each record yields a Detail and an EndorseRequestInfo at the same index, and the loop at
        // 397 depends on that pairing.
        for (MybankEnterpriseBillQsigdtbillResponseV1.MybankEnterpriseBillQsigdtbillResponseRdV1 rd : rds) {
            EndorseRequestInfo info = new EndorseRequestInfo();
            Detail detail = new Detail();
            detail.setDraftType(rd.getBillType());
            detail.setDrawerAccName(rd.getDrawerAcctName());//出票人名称
            detail.setNoteNo(rd.getCdNo());
            detail.setTransferFlag(rd.getNotNegotiableFlag());
            detail.setStartNo(rd.getRangeBgn());
            detail.setEndNo(rd.getRangeEnd());
            detail.setAcceptorBankName(rd.getAcceptBankName());
            // An empty amount string becomes "0"; otherwise it is converted by
            // ParserUtils.convertCentStr2Yuan.
            String billAmt = rd.getBillAmt().toString();
            if(StringUtils.isEmpty(billAmt)){
                detail.setAmount("0");
            }else{
                detail.setAmount(String.valueOf(ParserUtils.convertCentStr2Yuan(billAmt)));
            }
            detail.setDueDate(rd.getBillDueDate());//票据到期日
            detail.setApplicantAcName(rd.getApplyName());//申请人
            detail.setAcceptorAccNo(rd.getApplyAcctNo());
            detail.setApplicationDate(rd.getApplyDate());
            detail.setRemark(rd.getApplyRemark());

            // The endorsement lookup uses the queried account number, not any account taken from
            // the record.
            info.setAccNo(request.getAcnt().getAccNo());//账号
            info.setBillNo(detail.getNoteNo());//票据号码
            info.setStartNo(detail.getStartNo());//票据起始号码
            info.setEndNo(detail.getEndNo());//票据截至号码
            endorseRequestInfos.add(info);
            result.add(detail);

        }

        // One batched call covers the whole page. Its result must list side info in input order
        // with at least rds.size() entries, or the indexed get below fails.
        ArrayList<List<NoteSidesInfo>> list = EndorseInfoImpl.getMessage(endorseRequestInfos);
        for (int i = 0; i < rds.size(); i++) {
            result.get(i).setNoteSidesInfo(list.get(i));
        }

        return result;
    }


    /**
     * The bank expects "0" as the tag for the first page.
     */
    public String getFirstPageTag() {
        return "0";
    }

    /**
     * The returned tag is passed through unchanged as the next page's request tag.
     */
    public String getNextPageTag(MybankEnterpriseBillQsigdtbillResponseV1 rspStr) {

        return rspStr.getNextTag();
    }

    public boolean isLastPage(MybankEnterpriseBillQsigdtbillResponseV1 rspStr) {
        // An empty next tag marks the last page, which ends the do-while in doBiz.
        if(StringUtils.isEmpty(rspStr.getNextTag()))
        {
            return true;
        }
        return false;
    }
}
