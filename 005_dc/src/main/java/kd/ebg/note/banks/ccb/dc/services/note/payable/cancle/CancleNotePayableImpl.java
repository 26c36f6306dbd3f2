/*
 * Sends the payable-note cancellation, transaction 6WH015, for one note per request and hands
 * status follow-up to QueryCancleNotePayableImpl. pack first looks up the previous transaction's
 * date and log number for the bill through QueryCancelInfoImpl. It then writes them into the body
 * together with the account and bill fields. parse delegates to NoteCommonParser.parsePayable and
 * returns the request's own list.
 */
package kd.ebg.note.banks.ccb.dc.services.note.payable.cancle;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonPacker;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonParser;
import kd.ebg.note.banks.ccb.dc.services.note.payable.cancle.queryinfo.QueryCancelInfoImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class CancleNotePayableImpl extends AbstractNotePayableImpl {

    @Override
    public int getBatchSize() {
        // A batch size of one matches pack, which reads only the first NotePayableInfo.
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryCancleNotePayableImpl.class;
    }

    @Override
    public String pack(BankNotePayableRequest bankRequest, String pageTag) {
        List<NotePayableInfo> notePayableInfos = bankRequest.getNotePayableInfoList();
        /**
         * 根据票据号码BkListNo1 查询得到的BkOldPlatDate（上笔流水日期）和BkOldSeq(上笔流水号)
         */
        QueryCancelInfoImpl queryCancelInfo = new QueryCancelInfoImpl();
        // The lookup must run before packing because the cancel body needs BkOldPlatDate and
        // BkOldSeq from the earlier transaction. A missing key yields null from the map.
        Map<String, String> map = queryCancelInfo.getinfo(notePayableInfos);
        BankAcnt acnt = bankRequest.getAcnt();
        NotePayableInfo info = notePayableInfos.get(0);
        // The first note's bank batch sequence id is passed to both the header and the body.
        Element root = CCB_DC_Packer.createTransactionHeader("6WH015", info.getBankBatchSeqId());
        Element txBody = NoteCommonPacker.createTransactionBody(root, "", info.getBankBatchSeqId());
        JDomUtils.addChild(txBody, "BkListNo1", info.getBillNo());//票据号码
        JDomUtils.addChild(txBody, "BkType1", "0002");           //电票撤销
        // The account holder is sent in the payee role, with the request account's name, number
        // and CNAPS code as the payee details.
        JDomUtils.addChild(txBody, "BkRole", "RC01");           //RC01  收款人
        JDomUtils.addChild(txBody, "Bk60Name1", acnt.getAccName());  //收款人信息
        JDomUtils.addChild(txBody, "BkAcctNo1", acnt.getAccNo());   //资金账号
        JDomUtils.addChild(txBody, "BkBrchNo1", acnt.getCnaps());//网点号
        JDomUtils.addChild(txBody, "BkBrchNo2", "");//上笔交易分行代码留空
        JDomUtils.addChild(txBody, "BkOldPlatDate",map.get("BkOldPlatDate")); // 上笔交易所属日期
        JDomUtils.addChild(txBody, "BkOldSeq", map.get("BkOldSeq"));// 上笔交易日志号
        JDomUtils.addChild(txBody, "BkDetail1", "");//票据查询要求
        JDomUtils.addChild(txBody, "BkDetail2", info.getExplanation());  //业务关联信息

        return NoteCommonPacker.root2StringSafeMod(root);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankRequest, String responseStr) {
        // The list given to parsePayable is the one returned, so whatever state it records on
        // those objects is what the caller receives.
        NoteCommonParser.parsePayable(bankRequest.getNotePayableInfoList(), responseStr);
        return bankRequest.getNotePayableInfoList();
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "6WH015";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应付票据撤销交易", "CancleNotePayableImpl_0", "ebg-note-banks-ccb-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }
}
