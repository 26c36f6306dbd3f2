/*
 * Builds a CCB DC XML request that asks for one note's details by draft type, note number and
 * sub-bill range, and turns the bank's reply into a single Detail. pack creates a transaction
 * header, fills its TX_INFO block with paging values, the customer number and the request body
 * fields, and serializes it. parse reads the reply, stops on any non-success code, copies amount,
 * dates and transfer flag from TX_INFO, and then collects only the ET05 entries of the BkPjxx_GRP
 * groups as the note's side information.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.detail.endorseInfo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonPacker;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

/**
 * 前手背书信息查询
 */
public class NoteInfosImpl extends AbstractNoteDetailImpl {
    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "6WH224";
    }

    public String getBizDesc() {
        return "info query";
    }

    /**
     * Declines every request, whatever its content.
     */
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return false;
    }

    /**
     * The second parameter is not read; the header sequence is a fresh 16-digit number, turned
     * into a String by concatenating it with an empty string.
     */
    public String pack(BankNoteDetailRequest bankNoteDetailRequest, String unused) {
        BankNoteDetailRequestBody info = bankNoteDetailRequest.getBody();
        Element header = CCB_DC_Packer.createTransactionHeader("6WH004", Sequence.gen16NumSequence() + "");
        Element tx = JDomUtils.addChild(header, "TX_INFO");
        // Asks for page 1 with up to 200 records per page.
        JDomUtils.addChild(tx, "PAGE_JUMP", "1");
        JDomUtils.addChild(tx, "REC_IN_PAGE", "200");
        // STS_TRACE_ID and, further down, Bl_Sign_AccNo are sent as empty elements.
        JDomUtils.addChild(tx, "STS_TRACE_ID");
        // The customer number is taken from the CUST_ID bank parameter of the current request
        // context, not from the request body.
        JDomUtils.addChild(tx, "CHNL_CUST_NO", RequestContextUtils.getBankParameterValue("CUST_ID"));
        JDomUtils.addChild(tx, "ExgBill_Plc_Bl_CtCd",info.getDraftType());
        JDomUtils.addChild(tx, "Bill_No", info.getNoteNo());
        JDomUtils.addChild(tx, "SbBll_Rng_Strt_SN",info.getStartNo());
        JDomUtils.addChild(tx, "SbBll_Rng_End_SN",info.getEndNo());
        JDomUtils.addChild(tx, "Bl_Sign_AccNo");
        return NoteCommonPacker.root2StringSafeMod(header);
    }

    /**
     * Only the response code 000000 is accepted; any other code raises a service exception whose
     * message carries that code, and a null code fails at the equals call with a
     * NullPointerException.
     */
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String responseStr) {
        Element root = CCB_DC_Parser.parseString2Root(responseStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        if (!response.getResponseCode().equals("000000")) {   //交易未成功
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询背面信息银行返回状态码异常：%s", "QueryPayableImpl_1", "ebg-note-banks-boc-net"), response.getResponseCode()));
        }

        Detail detail = new Detail();
        // If the reply has no TX_INFO element, tx_info is null and the reads below throw a
        // NullPointerException.
        Element tx_info = root.getChild("TX_INFO");
        String amt = tx_info.getChildTextTrim("ExgBill_Plc_Bl_Amt");
            detail.setAmount(amt);
        String issuedate = tx_info.getChildTextTrim("IssuOfPpr_Dt");
        detail.setIssueDate(issuedate);
        String endate = tx_info.getChildTextTrim("Bill_ExDat");
        detail.setDueDate(endate);
        String flag = tx_info.getChildTextTrim("EBillFrbdTrsferMarkCd");//票据流通标志
        detail.setTransferFlag(flag);

        // Only groups whose EBill_Hist_Bhvr_TpCd is ET05 are kept, in reply order; for example,
        // groups coded ET02, ET05, ET05 give two entries, and a group without that element makes
        // the equals call throw.
        List<Element> infos = tx_info.getChildren("BkPjxx_GRP");
        List<NoteSidesInfo> sideInfos = new ArrayList(infos.size());
        for (Element info : infos) {
            if (info.getChildTextTrim("EBill_Hist_Bhvr_TpCd").equals("ET05")) {
                NoteSidesInfo res = new NoteSidesInfo();
                // Every kept entry gets the fixed business code 10.
                res.setBusinessCode("10");//业务代码
                res.setReplyCode(info.getChildTextTrim("Bl_Ansr_IDCd"));//回复代码
                res.setSignDate(info.getChildTextTrim("Bl_Ansr_Dt"));//签收日期

                String EBillFrbdTrsferMarkCd = info.getChildTextTrim("EBillFrbdTrsferMarkCd");//票据流通标志
                res.setTransferFlag(EBillFrbdTrsferMarkCd);
                String Bl_Aply_Psn_AccNm = info.getChildTextTrim("Bl_Aply_Psn_AccNm");//申请人/保证人名称
                res.setInitiatorName(Bl_Aply_Psn_AccNm);

                String aply_psn_accNo = info.getChildTextTrim("Aply_Psn_AccNo");//申请人账号
                res.setInitiatorAcNo(aply_psn_accNo);

                String aply_psn_depBnk_brNo = info.getChildTextTrim("Aply_Psn_DepBnk_BrNo");//申请人计账行号
                res.setInitiatorBankCnaps(aply_psn_depBnk_brNo);

                String signToAcpt_psn_accNo = info.getChildTextTrim("SignToAcpt_Psn_AccNo");//被背书人账号
                res.setOpponentAcNo(signToAcpt_psn_accNo);

                String BlSignToAcptPsn_AccNm = info.getChildTextTrim("BlSignToAcptPsn_AccNm");//被背书人名称
                res.setOpponentName(BlSignToAcptPsn_AccNm);


                String bl_aply_psn_rmrk = info.getChildTextTrim("Bl_Aply_Psn_Rmrk");//申请人备注
                res.setRemark(bl_aply_psn_rmrk);

                sideInfos.add(res);
            }
        }
        // When no group matches, an empty list is set rather than null.
        detail.setNoteSidesInfo(sideInfos);

        // The result always holds exactly one Detail.
        List<Detail> result = new ArrayList(1);
        result.add(detail);

        return result;
    }

}
