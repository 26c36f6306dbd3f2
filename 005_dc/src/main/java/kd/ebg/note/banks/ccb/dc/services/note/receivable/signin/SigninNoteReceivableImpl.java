/*
 * Sends e-note sign-in or rejection replies to the bank and records the immediate outcome; the
 * final result is read later by QuerySigninNoteReceivableImpl, which defaultQueryClass names. pack
 * builds either a pipe-delimited upload file for a batch or a 6WH014 XML message for one bill.
 * parse then marks every info in the request with one shared state, and on success stores the
 * bank's package number so the later query can find the batch.
 */
package kd.ebg.note.banks.ccb.dc.services.note.receivable.signin;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.note.banks.ccb.dc.services.note.BatchUtil;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonPacker;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * @Description: 电票签收
 */
public class SigninNoteReceivableImpl extends AbstractNoteReceivableImpl {
    public int getBatchSize() {
        // Caps each request at 200 bills, the same figure the result query uses as its page size.
        return 200;
    }

    /**
     * Field delimiter of the upload file. Each row ends up with 12 delimiters, matching the header
     * line.
     */
    private static final String SEPERATOR = "|";

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QuerySigninNoteReceivableImpl.class;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        BankAcnt acnt = request.getAcnt();
        // 批量
        if (receivableInfos.size() >= 1) {
            StringBuilder sBuffer = new StringBuilder();
            // The header names eight columns followed by five empty trailing ones. Each data row
            // below must keep the same column order.
            sBuffer.append(ResManager.loadKDString("#电子票据号码|回复人名称|回复人账号|回复人开户行行号|回复标记|原ECDS平台日期|原ECDS平台流水|回复人备注|||||", "SigninNoteReceivableImpl_0", "ebg-note-banks-ccb-dc", new Object[0]));
            sBuffer.append("\r\n");
            for (int i = 0; i < receivableInfos.size(); i++) {
                NoteReceivableInfo info = receivableInfos.get(i);
                sBuffer.append(info.getBillNo()).append(SEPERATOR);
                // The replier name column is always written empty.
                sBuffer.append("").append(SEPERATOR);
                sBuffer.append(acnt.getAccNo()).append(SEPERATOR);
                sBuffer.append(acnt.getCnaps()).append(SEPERATOR);
                // otherInfo fills the reply flag column, the same value that
                // QuerySigninNoteReceivableImpl checks for SU01 to tell a rejection from a
                // sign-in.
                sBuffer.append(info.getOtherInfo()).append(SEPERATOR);
                sBuffer.append(info.getBankRefDate()).append(SEPERATOR);//原ecds平台日期
                sBuffer.append(info.getBankRefKey()).append(SEPERATOR);//原ecds平台流水
                sBuffer.append(info.getExplanation()).append(SEPERATOR);

                // Four extra delimiters after the eight value fields bring the row to 12, aligning
                // it with the trailing empty header columns.
                sBuffer.append(SEPERATOR);
                sBuffer.append(SEPERATOR);
                sBuffer.append(SEPERATOR);
                sBuffer.append(SEPERATOR);
                sBuffer.append("\r\n");
            }
            // fileContent就是文件内容
            String fileContent = sBuffer.toString();
            // The file content, the infos and the fixed type "0002" are handed to BatchUtil, whose
            // returned string becomes the request message.
            return BatchUtil.uploadFile6WH022(fileContent, receivableInfos, "0002");
        }
        // 单笔
        NoteReceivableInfo info = receivableInfos.get(0);
        Element root = CCB_DC_Packer.createTransactionHeader("6WH014", info.getBankBatchSeqId());
        Element txBody = NoteCommonPacker.createTransactionBody(root, "", info.getBankDetailSeqId());
        JDomUtils.addChild(txBody, "BkType1", SignTypeUtil.INSTANCE.convert2Bank(info.getOperationCode()));
        JDomUtils.addChild(txBody, "BkListNo1", info.getBillNo());
        // The role is fixed to RC01 for every reply sent from this class.
        JDomUtils.addChild(txBody, "BkRole", "RC01");
        JDomUtils.addChild(txBody, "BkAcctNo1", acnt.getAccNo());
        JDomUtils.addChild(txBody, "BkBrchNo1", acnt.getCnaps());
        JDomUtils.addChild(txBody, "BkBrchNo2", "");

        // 出票人信用信息
        if ("02".equals(info.getOperationCode())) {
            JDomUtils.addChild(txBody, "BkLevel1", info.getDrawerCreditRatings());//出票人信用等级
            JDomUtils.addChild(txBody, "BkPrtFileName", info.getDrawerCreditRatingsAgency());//出票人信用机构名称
            JDomUtils.addChild(txBody, "Bk8Date1", info.getDrawerCreditRatingsDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));//出票人信用等级到期日，格式为yyyyMMdd
        }
        JDomUtils.addChild(txBody, "BkAddr", "");
        JDomUtils.addChild(txBody, "BkListNo4", info.getContractNo());

        JDomUtils.addChild(txBody, "BkType2", info.getOtherInfo());
        // For an SU01 rejection the explanation is also sent as BkType3. It is sent as BkDetail2
        // in every case.
        if ("SU01".equals(info.getOtherInfo())) {//驳回时附带说明
            JDomUtils.addChild(txBody, "BkType3", info.getExplanation());
        }
        // The original platform date and sequence identify the note event being answered, and they
        // come from bankRefDate and bankRefKey on the info.
        JDomUtils.addChild(txBody, "BkOldPlatDate", info.getBankRefDate());
        JDomUtils.addChild(txBody, "BkOldSeq", info.getBankRefKey());
        JDomUtils.addChild(txBody, "BkDetail1", "");
        JDomUtils.addChild(txBody, "BkDetail2", info.getExplanation());
        return NoteCommonPacker.root2StringSafeMod(root);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        Element root = CCB_DC_Parser.parseString2Root(responseStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);

        // Every info in the request gets the same state. 000000 means the bank accepted the
        // submission, so the state is SUBMITED rather than final.
        if ("000000".equals(response.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, response.getResponseCode(), response.getResponseMessage());
            Element TX_INFO = root.getChild("TX_INFO");
            // The package number returned in TX_INFO is stored on all infos, tying them to the
            // later result query.
            String BkListNo1 = TX_INFO.getChildText("BkListNo1");//电票包编号
            EBGNoteReceivableUtils.setNoteBatchNo(infos, BkListNo1);
        } else if ("YCEECDB63007".equals(response.getResponseCode()) || "0130Z110WH01".equals(response.getResponseCode()) || "YBLECDA10000".equals(response.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, response.getResponseCode(), response.getResponseMessage());
        } else {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, response.getResponseCode(), response.getResponseMessage());
        }
        return infos;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("签收", "SigninNoteReceivableImpl_1", "ebg-note-banks-ccb-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public long getBankInterval() {
        // A zero interval is returned here, and the framework reads it as this service's bank
        // interval.
        return 0;
    }
}
