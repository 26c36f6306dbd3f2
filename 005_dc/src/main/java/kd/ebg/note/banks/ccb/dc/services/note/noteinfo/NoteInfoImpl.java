/*
 * Builds and reads the bank's discount trial-calculation exchange under transaction code 6WH050.
 * pack turns each NoteInfoDetail of the request body into a run of fields under a single LIST
 * element and serialises the whole tree. parse reads one result per DETAILINFO back into new
 * NoteInfoDetail objects. It reuses the request's own body object as the response body and
 * replaces its details, so the caller's request is changed as a side effect. When the response
 * code is anything other than 000000, the body comes back with an empty detail list rather than an
 * error.
 */
package kd.ebg.note.banks.ccb.dc.services.note.noteinfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonPacker;
import kd.ebg.note.business.noteinfo.atomic.AbstractNoteInfoImpl;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoBody;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoRequest;
import kd.ebg.note.business.noteinfo.bank.EBBankNoteInfoResponse;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoDetail;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest;

import org.jdom2.Element;

/**
 * 贴现试算
 */
public class NoteInfoImpl extends AbstractNoteInfoImpl {
    @Override
    public String pack(BankNoteInfoRequest bankRequest) {
        // The header carries the transaction code and a freshly generated 16-digit sequence turned
        // into a string, and the body is created under it with both extra arguments empty.
        Element root = CCB_DC_Packer.createTransactionHeader("6WH050", Sequence.gen16NumSequence() + "");
        Element txBody = NoteCommonPacker.createTransactionBody(root, "", "");
        bankRequest.getBody();
        // Every note's fields are appended as siblings under this one LIST element, with no
        // per-note wrapper. Two notes therefore give two BkListNo1 children in order, and each
        // note's other fields follow its own BkListNo1.
        Element list = JDomUtils.addChild(txBody, "LIST");
        List<NoteInfoDetail> NoteInfoDetails = bankRequest.getBody().getDetails();
        for(NoteInfoDetail infoDetail : NoteInfoDetails){
            JDomUtils.addChild(list,"BkListNo1",infoDetail.getNoteNo());//票据编号
            JDomUtils.addChild(list,"BkAmt1",infoDetail.getAmount());// 票据面额
            JDomUtils.addChild(list,"Bk10Date2",infoDetail.getDueDate());//到期日
            JDomUtils.addChild(list,"BkType1","RM00");//电票项目种类编号
            JDomUtils.addChild(list,"BkRate1",infoDetail.getDiscountRate());//票据利率
            JDomUtils.addChild(list,"Bk10Date1", DateUtil.formatDate(new Date()));  //系统当前时间
            // Pay rate types 2 and 1 each send their own code with an empty BkAmt2. Any other
            // value, including null, falls to code 3 and sends the increase rate, e.g. type 0 with
            // rate 0.5 gives BkType2 3 and BkAmt2 0.5.
            if("2".equals(infoDetail.getPayRateType())){
                JDomUtils.addChild(list,"BkType2","2");//上浮方式
                JDomUtils.addChild(list,"BkAmt2","");//方式1（固定金额）
            }
            else if("1".equals(infoDetail.getPayRateType())){
                JDomUtils.addChild(list,"BkType2","1");//不上浮
                JDomUtils.addChild(list,"BkAmt2","");//方式1（固定金额）
            }
            else {
                JDomUtils.addChild(list,"BkType2","3");//方式2（浮动比例）
                JDomUtils.addChild(list,"BkAmt2",infoDetail.getIncreaseRate());
            }
            JDomUtils.addChild(list,"BkHvpBrchNo",infoDetail.getPayeeCnapsCode());//收款人开户行行号

        }

        return NoteCommonPacker.root2StringSafeMod(root);
    }

    @Override
    public EBBankNoteInfoResponse parse(BankNoteInfoRequest bankRequest, String responseStr) {

        Element root = CCB_DC_Parser.parseString2Root(responseStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        String rspCode = response.getResponseCode();
        BankNoteInfoBody body = bankRequest.getBody();
        List<NoteInfoDetail> noteInfoDetails = new ArrayList<>();
        // Only the 000000 code reads details. TX_INFO, DETAILLIST and DETAILINFO are walked in
        // that order, and each DETAILINFO becomes one new detail.
        if ("000000".equals(rspCode)) {
            Element txBody = JDomUtils.getChildElement(root, "TX_INFO");
            Element detaillist = JDomUtils.getChildElement(txBody,"DETAILLIST");
            List<Element> detailLists =detaillist.getChildren("DETAILINFO");
            for (Element detail : detailLists){
                /**
                 * 响应字段：BkListNo1   票据编号
                 *          BkAmt3      贴现金额
                 *          BkNum2      贴现天数调整
                 *          BkNum3      计息天数
                 *          BkAmt1      应收利息
                 */
                NoteInfoDetail detail1 = new NoteInfoDetail();
                String  billNo = JDomUtils.getChildText(detail, "BkListNo1");
                detail1.setNoteNo(billNo);
                String  amountStr = JDomUtils.getChildText(detail, "BkAmt3");
                detail1.setDiscountAmount(amountStr);
                String  BkNum2 = JDomUtils.getChildText(detail, "BkNum2");
                detail1.setIntDaysAdjust(BkNum2);
                String  BkNum3 = JDomUtils.getChildText(detail, "BkNum3");
                detail1.setIntDays(BkNum3);
                String  BkAmt1 = JDomUtils.getChildText(detail, "BkAmt1");
                detail1.setRecInt(BkAmt1);
                noteInfoDetails.add(detail1);
            }
        }
        EBBankNoteInfoResponse response1 = new EBBankNoteInfoResponse();
        // The parsed list replaces the request body's details, and that same body object becomes
        // the response body.
        body.setDetails(noteInfoDetails);
        response1.setBody(body);
        return response1;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "6WH050";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("贴现试算","NoteInfoImpl_0","ebg-note-banks-ccb-dc",new Object[0]);
    }

    @Override
    public boolean match(NoteInfoRequest noteInfoRequest) {
        // Every note-info request is accepted by this implementation.
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // Ten is the batch size reported to the framework, and pack places all notes of a batch
        // into the one LIST element.
        return 10;
    }
}
