/*
 * Queries a note's back-side history with request code P1CPEQ503 and, on request, its face data
 * with P1CPEQ502, merging both into one `Detail`. `pack` always builds the back-side request.
 * `parse` checks the reply, turns each ET05 history group into a `NoteSidesInfo` with a running
 * chain index, and wraps the list in a `Detail`. If the request header's sub-type is "info",
 * `parse` makes a second round trip through `doBussiness`, and `parse4Info` fills face fields on
 * that same `Detail`. `match` returns false for every request.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.detail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CCBHCBankResponse;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonPacker;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonParser;
import kd.ebg.note.common.core.utils.JDomExtUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

/**
 * 票面信息查询
 */
public class BillInfoImpl extends AbstractNoteDetailImpl {
    /**
     * One logger per instance; it is used only to report how many back-side records were kept.
     */
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(BillInfoImpl.class);

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        // Always false, whatever the request holds.
        return false;
    }

    /**
     * `extra` is ignored. Both the first call and any sub-type produce the P1CPEQ503 back-side
     * request.
     */
    public String pack(BankNoteDetailRequest bankNoteDetailRequest, String extra) {
        return pack4SideInfo(bankNoteDetailRequest);
    }

    /**
     * Builds a Transaction root whose first child is Transaction_Body, with the common header
     * appended after it. The body holds a common entity carrying the bill number and the sub-bill
     * range start and end as CDATA.
     */
    public String pack4SideInfo(BankNoteDetailRequest bankNoteDetailRequest) {
        BankNoteDetailRequestBody info = bankNoteDetailRequest.getBody();
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        //公共请求域
        Element headr = CommonPacker.packCommonHeader("P1CPEQ503", Sequence.genSequence());
        root.addContent(headr);
        // A second sequence value is generated here, separate from the one passed to the header.
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");
        JDomExtUtils.addChild(body, common);
        JDomExtUtils.addChildCDData(common, "Bill_No", info.getNoteNo());
        JDomExtUtils.addChildCDData(common, "SbBll_Rng_Strt_SN", info.getStartNo());
        JDomExtUtils.addChildCDData(common, "SbBll_Rng_End_SN", info.getEndNo());
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * Same layout as `pack4SideInfo`, differing only in the transaction code P1CPEQ502. `parse`
     * uses it for the follow-up face query.
     */
    public String pack4Info(BankNoteDetailRequest bankNoteDetailRequest) {
        BankNoteDetailRequestBody info = bankNoteDetailRequest.getBody();
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        //公共请求域
        Element headr = CommonPacker.packCommonHeader("P1CPEQ502", Sequence.genSequence());
        root.addContent(headr);
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");
        JDomExtUtils.addChild(body, common);
        JDomExtUtils.addChildCDData(common, "Bill_No", info.getNoteNo());
        JDomExtUtils.addChildCDData(common, "SbBll_Rng_Strt_SN", info.getStartNo());
        JDomExtUtils.addChildCDData(common, "SbBll_Rng_End_SN", info.getEndNo());
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String rspStr) {
        // Holds exactly one `Detail`, whether or not any back-side records match.
        List<Detail> res = new ArrayList<>(1);
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        // Stops before any XML parsing. The service exception carries the bank's response code and
        // message.
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询背面信息银行返回失败。%1$s %2$s", "BillInfoImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]), bankResp.getResponseCode(), bankResp.getResponseMessage()));
        }
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");
        List<Element> detailLists = response.getChildren("BkPjxx_GRP");
        List<NoteSidesInfo> result = new ArrayList<NoteSidesInfo>(16);
        // Counts only the kept ET05 records, so the chain numbers have no gaps. For example,
        // groups typed ET01, ET05, ET05 give resv1 values "0" and "1".
        int i = 0;
        for (Element detail: detailLists) {
            String type = JDomUtils.getChildTextTrim(detail,"EBill_Hist_Bhvr_TpCd");
            // Groups of any other history type are skipped entirely and do not advance the
            // counter.
            if ("ET05".equals(type)) {
                NoteSidesInfo infoDetail = new NoteSidesInfo();
                String bl_ansr_dt = detail.getChildTextTrim("Bl_Ansr_Dt");
                infoDetail.setSignDate(bl_ansr_dt);
                //不得转让标记
                String transflag = detail.getChildTextTrim("EBillFrbdTrsferMarkCd");
                infoDetail.setTransferFlag(transflag);
                //债权人统一识别号
                String bl_aply_psn_unn_id_no = detail.getChildTextTrim("Bl_Aply_Psn_Unn_Id_No");
                infoDetail.setInitiatorORG(bl_aply_psn_unn_id_no);
                //债权人
                String bl_aply_psn_accNm = detail.getChildTextTrim("Bl_Aply_Psn_AccNm");
                infoDetail.setInitiatorName(bl_aply_psn_accNm);
                //债权人账号
                String aply_psn_accNo = detail.getChildTextTrim("Aply_Psn_AccNo");
                infoDetail.setInitiatorAcNo(aply_psn_accNo);
                //债权人开户行号
                String aply_psn_depBnk_brNo = detail.getChildTextTrim("Aply_Psn_DepBnk_BrNo");
                infoDetail.setInitiatorBankCnaps(aply_psn_depBnk_brNo);
                //债务人
                String blSignToAcptPnUnnIdNo = detail.getChildTextTrim("BlSignToAcptPnUnnIdNo");
                infoDetail.setOpponentORG(blSignToAcptPnUnnIdNo);
                //债务人名称
                String blSignToAcptPsn_accNm = detail.getChildTextTrim("BlSignToAcptPsn_AccNm");
                infoDetail.setOpponentName(blSignToAcptPsn_accNm);
                //债务人账号
                String signToAcpt_psn_accNo = detail.getChildTextTrim("SignToAcpt_Psn_AccNo");
                infoDetail.setOpponentAcNo(signToAcpt_psn_accNo);
                // 拒付代码
                String bl_ansr_idCd = detail.getChildTextTrim("Bl_Ansr_IDCd");
                // The refusal code is read only when the answer code is SU01. For any other answer
                // it stays unset, while the reply code below is stored in every case.
                if ("SU01".equals(bl_ansr_idCd)){
                    String refuseCode = detail.getChildTextTrim("ExgBillPlcUBAnrRsltCd");
                    infoDetail.setDefaultFPCode(refuseCode);
                }
                // 应答代码
                infoDetail.setReplyCode(bl_ansr_idCd);
                //应答说明
                String reply_psn_rmrk = detail.getChildTextTrim("Reply_Psn_Rmrk");
                infoDetail.setRemark(reply_psn_rmrk);
                //链号
                infoDetail.setResv1(i+"");
                //业务代码
                infoDetail.setBusinessCode("10");
                i++;
                result.add(infoDetail);
            }
        }
        logger.info("获取到的背面数量："+result.size());
        //第一步处理完毕 将结果数据塞回detailList
        Detail temp = new Detail();
        temp.setNoteSidesInfo(result);
        //根据入参类型判断是否需要调取P1CPEQ502 即全票查询
        if (bankNoteDetailRequest.getHeader().getSubBizType().equals("info")){
            String packed = pack4Info(bankNoteDetailRequest);
            // The face query is sent here, during parsing of the first reply, so one `parse` call
            // can make a second bank exchange.
            String rsp = doBussiness(packed);
            //解析 并获取此前pack好的详情信息
            parse4Info(temp,rsp);
        }
        res.add(temp);
        return res;
    }

    /**
     * 全票信息查询之后的parse
     * @param info 需要填充的Info
     * @param rspStr 银行返回报文
     */
    public void parse4Info(Detail info,String rspStr) {
        // A failed face query throws here, using message key BillInfoImpl_1, after the back-side
        // records were already parsed; nothing is returned in that case.
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询票面信息银行返回失败。%1$s %2$s", "BillInfoImpl_1", "ebg-note-banks-ccb-ccip", new Object[0]), bankResp.getResponseCode(), bankResp.getResponseMessage()));
        }
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");
        //票据类型
        String exgBill_plc_bl_ctCd = response.getChildTextTrim("ExgBill_Plc_Bl_CtCd");
        info.setDraftType(exgBill_plc_bl_ctCd);
        //票据金额
        String exgBill_plc_bl_amt = response.getChildTextTrim("ExgBill_Plc_Bl_Amt");
        info.setAmount(exgBill_plc_bl_amt);
        //出票日
        String issuOfPpr_dt = response.getChildTextTrim("IssuOfPpr_Dt");
        info.setIssueDate(issuOfPpr_dt);
        //到期日
        String bill_exDat = response.getChildTextTrim("Bill_ExDat");
        info.setDueDate(bill_exDat);
        //当前票据状态
        String eBill_bl_stCd = response.getChildTextTrim("EBill_Bl_StCd");
        info.setNoteStatus(eBill_bl_stCd);

        //子票状态
        String cirstatus = response.getChildTextTrim("EBill_Bl_Crcl_IndCd");
        info.setCirStatus(cirstatus);
        //不得转让标记
        String transferflag = response.getChildTextTrim("EBillFrbdTrsferMarkCd");
        info.setTransferFlag(transferflag);
        //是否允许分包流通
        String grdflag = response.getChildTextTrim("BlGrdBagCrcl_Prmt_Ind");
        info.setGrdBag(grdflag);
        //出票人账号
        String outNo = response.getChildTextTrim("Bl_Rmtr_Unn_Id_No");
        info.setDrawerAccNo(outNo);
        //出票人名称
        String bl_rmtr_accNm = response.getChildTextTrim("Bl_Rmtr_AccNm");
        info.setDrawerAccName(bl_rmtr_accNm);
        //出票人开户行行号
        String outCnaps = response.getChildTextTrim("Rmtr_DepBnk_BrNo");
        info.setDrawerCnapsCode(outCnaps);
        //出票人开户行名称
        String outBankName = response.getChildTextTrim("Bl_Rmtr_DpBkNm");
        info.setDrawerBankName(outBankName);
        //票据承兑人账号
        String acceptNo = response.getChildTextTrim("Bl_Acptr_Unn_Id_No");
        // As with the drawer, the acceptor account number comes from the Unn_Id_No element.
        info.setAcceptorAccNo(acceptNo);
        //票据承兑人名称
        String acceptName = response.getChildTextTrim("Bl_Acptr_AccNm");
        info.setAcceptorAccName(acceptName);
        //票据承兑人开户行行号
        String acceptBankNo = response.getChildTextTrim("Acptr_DepBnk_BrNo");
        info.setAcceptorCnapsCode(acceptBankNo);
        //票据承兑人开户行名称
        String acceptBankName = response.getChildTextTrim("Acptr_DpBkNm");
        info.setAcceptorBankName(acceptBankName);
        //持票人帐号
        String payeeNo = response.getChildTextTrim("RcvPymtPs_AccNo");
        info.setPayeeAccNo(payeeNo);
        //持票人名称
        String payeeName = response.getChildTextTrim("Bl_RcvPymtPs_AccNm");
        info.setPayeeAccName(payeeName);
        //持票人开户行行号
        String payeeBankNo = response.getChildTextTrim("RPPDBnk_BrNo");
        info.setPayeeCnapsCode(payeeBankNo);
        //持票人开户行名称
        String payeeBankName = response.getChildTextTrim("Bl_RPPDBnk_Nm");
        info.setPayeeBankName(payeeBankName);
    }
}
