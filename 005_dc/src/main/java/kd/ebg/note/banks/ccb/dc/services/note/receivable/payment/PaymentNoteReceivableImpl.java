/*
 * Builds and submits prompt-payment requests for receivable notes and reads the bank's reply. For
 * two or more notes, pack writes a pipe-delimited text file, one line per note under a column
 * header line, and hands it to BatchUtil.uploadFile6WH055. For one note it builds a 6WH011 XML
 * message with a single detail entry. Both forms carry the same fields in the same order, taking
 * the applicant's name, account number and bank code from the request's account. parse chooses
 * between two NoteCommonParser methods by note count, and QueryPaymentNoteReceivableImpl is named
 * as the status query class.
 */
package kd.ebg.note.banks.ccb.dc.services.note.receivable.payment;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.banks.ccb.dc.services.note.BatchUtil;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonPacker;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonParser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class PaymentNoteReceivableImpl extends AbstractNoteReceivableImpl {
    /**
     * Field delimiter for the batch file. Every field, including the last on each line, is
     * followed by it, as in the header line.
     */
    private static final String SEPERATOR = "|";
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentNoteReceivableImpl.class);

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPaymentNoteReceivableImpl.class;
    }
    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag)
    {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        BankAcnt acnt = request.getAcnt();
        if(receivableInfos.size()>1){
            StringBuilder sBuffer = new StringBuilder();
            // The header names, in order: bill number, amount, application date, overdue reason,
            // clearing method, remark, applicant type, applicant name, account number, opening
            // bank code and receiving bank code. The appends below must keep this column order.
            sBuffer.append(ResManager.loadKDString(
                    "#电子票据号码|提示付款金额|提示付款申请日期|逾期原因说明|清算方式|提示付款人备注|提示付款人类别|提示付款人名称|提示付款人账号|提示付款人开户行行号|提示付款人承接行行号|",
                    "PaymentNoteReceivableImpl_0", "ebg-note-banks-ccb-dc", new Object[0]));
            sBuffer.append("\r\n");
            for(int i=0;i<receivableInfos.size();i++){
                NoteReceivableInfo info = receivableInfos.get(i);
                sBuffer.append(info.getBillNo()).append(SEPERATOR);
                sBuffer.append(info.getAmount().toString()).append(SEPERATOR);
                // Read once per note; a non-empty TEST_DATE bank parameter replaces the computed
                // application date on every line.
                String signDate4Test = RequestContextUtils.getBankParameterValue("TEST_DATE");
                if (StringUtils.isNotEmpty(signDate4Test)) {
                    sBuffer.append(signDate4Test).append(SEPERATOR);
                }else {
                    String appdate = DateTimeUtils.format(new Date(), "yyyyMMdd");
                    LocalDate nowLocal = info.getDueDate();
                    // The due date is taken as midnight at UTC+8. When DateTimeUtils.dayAfter
                    // holds for it against the current time, the application date is written empty
                    // instead of today's yyyyMMdd date.
                    Date succ = java.util.Date.from(nowLocal.atStartOfDay(ZoneOffset.ofHours(8)).toInstant());
                    if(DateTimeUtils.dayAfter(succ,new Date())) {
                        appdate = "";
                    }
                    sBuffer.append(appdate).append(SEPERATOR);
                }
                // The explanation fills both the overdue reason column and the remark column, with
                // an empty clearing method column between them.
                sBuffer.append(info.getExplanation()).append(SEPERATOR);
                sBuffer.append("").append(SEPERATOR);
                sBuffer.append(info.getExplanation()).append(SEPERATOR);
                // RC01 fills the applicant type column.
                sBuffer.append("RC01").append(SEPERATOR);
                sBuffer.append(acnt.getAccName()).append(SEPERATOR);
                sBuffer.append(acnt.getAccNo()).append(SEPERATOR);
                sBuffer.append(acnt.getCnaps()).append(SEPERATOR);
                // The receiving bank code is left empty, then CRLF ends the line.
                sBuffer.append("").append(SEPERATOR);
                sBuffer.append("\r\n");
            }
            String fileContent = sBuffer.toString();
            // Code 0004 is passed with the file content and the note list to the upload helper,
            // whose returned string is the request.
            return BatchUtil.uploadFile6WH055(fileContent,receivableInfos,"0004");
        }
        Element root;
        NoteReceivableInfo info = receivableInfos.get(0);
        root = CCB_DC_Packer.createTransactionHeader("6WH011",info.getBankBatchSeqId());
        Element txBody = NoteCommonPacker.createTransactionBody(root, "",info.getBankBatchSeqId());
        // In this branch the list holds exactly one note, since get(0) succeeded and the size is
        // not above one. So BkNum1 is always 1, and BkAmt9 equals that note's amount.
        JDomUtils.addChild(txBody, "BkNum1", receivableInfos.size()+"");
        JDomUtils.addChild(txBody, "BkAmt9", info.getAmount().toString());
        Element detaillist=JDomUtils.addChild(txBody,"DETAILLIST");
        Element detailinfo=JDomUtils.addChild(detaillist,"DETAILINFO");
        JDomUtils.addChild(detailinfo,"BkListNo1",info.getBillNo());
        JDomUtils.addChild(detailinfo,"BkAmt2",info.getAmount().toString());
        // 配置了测试日期时优先使用
        String signDate4Test = RequestContextUtils.getBankParameterValue("TEST_DATE");
        if (StringUtils.isNotEmpty(signDate4Test)) {
            JDomUtils.addChild(detailinfo, "Bk8Date2",signDate4Test);
        }else {
            String appdate = DateTimeUtils.format(new Date(), "yyyyMMdd");
            LocalDate nowLocal = info.getDueDate();
            // Same rule as the batch file: the due date is taken at midnight UTC+8, and Bk8Date2
            // is empty when dayAfter holds.
            Date succ = java.util.Date.from(nowLocal.atStartOfDay(ZoneOffset.ofHours(8)).toInstant());
            if(DateTimeUtils.dayAfter(succ,new Date())) {
                appdate = "";
            }
            JDomUtils.addChild(detailinfo, "Bk8Date2",appdate);
        }
        // BkDetail2 and BkDetail1 both carry the explanation, mirroring the overdue reason and
        // remark columns. BkFlag3 and BkBrchNo2 stay empty like the clearing method and receiving
        // bank columns.
        JDomUtils.addChild(detailinfo, "BkDetail2",info.getExplanation());
        JDomUtils.addChild(detailinfo,"BkFlag3","");
        JDomUtils.addChild(detailinfo, "BkDetail1",info.getExplanation());
        JDomUtils.addChild(detailinfo, "BkRole","RC01");
        JDomUtils.addChild(detailinfo, "Bk60Name1",acnt.getAccName());
        JDomUtils.addChild(detailinfo, "BkAcctNo1",acnt.getAccNo());
        JDomUtils.addChild(detailinfo, "BkBrchNo1",acnt.getCnaps());
        JDomUtils.addChild(detailinfo, "BkBrchNo2","");
        return NoteCommonPacker.root2StringSafeMod(root);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        // Exactly one note goes to parsePayMayFail. Any other count, including an empty list, goes
        // to parsePay.
        if(receivableInfos.size()==1){
            NoteCommonParser.parsePayMayFail(receivableInfos,responseStr);
        }else {
            NoteCommonParser.parsePay(receivableInfos,responseStr);
        }
        return receivableInfos;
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
        return ResManager.loadKDString("提示付款",
                "PaymentNoteReceivableImpl_1", "ebg-note-banks-ccb-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }
}
