/*
 * Submits note-issuing requests to the bank in one of three forms and leaves response parsing to a
 * shared parser. For more than 30 notes, pack writes the batch as a pipe-delimited text file,
 * uploads it, resolves the stored file name and sends transaction 6WH020 that refers to it. For up
 * to 30 notes, the first note's draft type decides: "AC01" sends all notes inline under 6WH002,
 * and "AC02" allows one note, sent under 6WH003. Status follow-up goes to
 * QueryRegisterNotePayableImpl, named as the default query class.
 */
package kd.ebg.note.banks.ccb.dc.services.note.payable.register;

import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonPacker;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonParser;
import kd.ebg.note.banks.ccb.dc.services.note.payable.register.FileUtil.CCB_DCFileUtil;
import kd.ebg.note.banks.ccb.dc.services.note.payable.register.FileUtil.UploadFileImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.utils.PropertiesConstantsUtils;

import org.jdom2.Element;

public class RegisterNotePayableImpl extends AbstractNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(RegisterNotePayableImpl.class);
    /**
     * Field delimiter of the upload file; every field, the last one included, is followed by it.
     */
    private static final String SEPERATOR = "|";

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        return 200;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryRegisterNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "6WH002,6WH002";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票，30笔以内6WH002，30以上，200笔以内6WH002", "RegisterNotePayableImpl_0", "ebg-note-banks-ccb-dc",
                new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // The split at 30 uses the size of this request's list, while the query side compares the
        // first note's total count with the same threshold.
        if (notePayableInfos.size() > 30) {
            CCB_DCFileUtil fileUtil = new CCB_DCFileUtil();
            String datestr = DateUtil.formatDate(new Date());
            String custid = RequestContextUtils.getBankParameterValue("CUST_ID");
            // The file name is "05", today's date from DateUtil.formatDate, "4" and the CUST_ID
            // bank parameter, followed by ".txt".
            String fileName = "05" + datestr + "4" + custid + ".txt";
            //构建报文:
            StringBuilder sBuffer = new StringBuilder();
            // The first line is the header text held in the ccbRegister property, ended by CRLF;
            // after it, each note becomes one CRLF-ended line of eight fields.
            sBuffer.append(PropertiesConstantsUtils.getValue("ccbRegister"));
            sBuffer.append("\r\n");
            for (int i = 0; i < notePayableInfos.size(); i++) {
                NotePayableInfo info = notePayableInfos.get(i);
                sBuffer.append(info.getBillNo()).append(SEPERATOR);  //票号
                sBuffer.append(info.getContractNo()).append(SEPERATOR);//合同号
                // Contract amount and currency are left empty but keep their delimiters, so the
                // later fields stay in position.
                sBuffer.append("").append(SEPERATOR);//贸易合同金额
                sBuffer.append("").append(SEPERATOR);//贸易合同币别
                // Both dates are written as yyyyMMdd, so every note must have a booking date and a
                // due date set.
                sBuffer.append(info.getBookingDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"))).append(SEPERATOR);//交易日期
                sBuffer.append(info.getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"))).append(SEPERATOR);//汇票到期日
                sBuffer.append(info.getExplanation()).append(SEPERATOR);//用途
                sBuffer.append(info.getTransferFlag()).append(SEPERATOR);//是否可转让
                sBuffer.append("\r\n");
            }
            String fileContent = sBuffer.toString();
            //调用上传接口
            Map<String, String> map = fileUtil.uploadFileMD5(fileName, fileContent);
            if (map == null) {
                logger.info("上传文件失败");
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("批量出票上传文件失败",
                        "RegisterNotePayableImpl_2", "ebg-note-banks-ccb-dc", new Object[0]));
            }
            String absoluteFileName = map.get("fileName");
            String MD5 = map.get("MD5");
            logger.info("fileName：" + fileName);
            logger.info("MD5：" + MD5);
            if (StringUtils.isEmpty(absoluteFileName) || StringUtils.isEmpty(MD5)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("文件上传异常，获取不到数据",
                        "RegisterNotePayableImpl_3", "ebg-note-banks-ccb-dc", new Object[0]));
            } else {
                UploadFileImpl filename = new UploadFileImpl();
                // getinfo turns the uploaded path into the name sent as SEND_FILE, and an empty
                // result also aborts packing.
                String finalName = filename.getinfo(absoluteFileName);
                logger.info("finalName：" + finalName);
                //调用6WH020
                if (StringUtils.isEmpty(finalName)) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("文件上传调用失败,文件名为空",
                            "RegisterNotePayableImpl_4", "ebg-note-banks-ccb-dc", new Object[0]));
                }
                Element header = CCB_DC_Packer.createTransactionHeader("6WH020",
                        notePayableInfos.get(0).getBankBatchSeqId());
                // The 6WH020 header carries the first note's bank batch id, and its body carries
                // the platform batch id.
                Element txBody = NoteCommonPacker.createTransactionBody(header, "",
                        notePayableInfos.get(0).getBatchSeqId());
                // The count equals the number of detail lines written to the file.
                JDomUtils.addChild(txBody, "BkNum1", (notePayableInfos.size()) + "");  //笔数
                JDomUtils.addChild(txBody, "BkType1", "0001");
                JDomUtils.addChild(txBody, "BkType2", "AC01");//AC01:纸质
                JDomUtils.addChild(txBody, "BkDetail1", MD5);//MD5码
                JDomUtils.addChild(txBody, "BkListNo2", notePayableInfos.get(0).getContractNo());//分支行NO
                JDomUtils.addChild(txBody, "BkLevel1");//上送优先级
                JDomUtils.addChild(txBody, "Bk60Name2");//回调地址
                JDomUtils.addChild(txBody, "Bk8Date3");//反馈日期
                JDomUtils.addChild(txBody, "SEND_FILE", finalName);//文件名
                return NoteCommonPacker.root2StringSafeMod(header);
            }
        }
        // Only the first note's draft type is checked, so every note in the request is treated as
        // that type.
        String DraftType = notePayableInfos.get(0).getDraftType();
        if ("AC01".equals(DraftType)) {//纸质
            Element header = CCB_DC_Packer.createTransactionHeader("6WH002",
                    notePayableInfos.get(0).getBankBatchSeqId());
            Element txBody = NoteCommonPacker.createTransactionBody(header, "", "");
            JDomUtils.addChild(txBody, "BkListNo1", notePayableInfos.get(0).getContractNo());//分支行NO
            JDomUtils.addChild(txBody, "BkLevel1");//上送优先级
            JDomUtils.addChild(txBody, "Bk60Name2");//回调地址
            JDomUtils.addChild(txBody, "Bk8Date3");//反馈日期
            // BkNum1 is the list size, and one DETAILINFO follows for each note, in list order.
            JDomUtils.addChild(txBody, "BkNum1", String.valueOf(notePayableInfos.size()));
            Element DETAILLIST = JDomUtils.addChild(txBody, "DETAILLIST");
            for (int i = 0; i < notePayableInfos.size(); i++) {
                Element DETAILINFO = JDomUtils.addChild(DETAILLIST, "DETAILINFO");
                NotePayableInfo info = notePayableInfos.get(i);
                JDomUtils.addChild(DETAILINFO, "BkListNo2", info.getBillNo());//票据号
                JDomUtils.addChild(DETAILINFO, "BkListNo3", info.getContractNo());//合同号
                JDomUtils.addChild(DETAILINFO, "BkListNo4");//贸易合同金额
                JDomUtils.addChild(DETAILINFO, "BkEcdBatchNo", info.getBankDetailSeqId());//明细批次号
                JDomUtils.addChild(DETAILINFO, "Bk8Date1", info.getBookingDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));//签发日
                JDomUtils.addChild(DETAILINFO, "Bk8Date2", info.getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));//汇票到期日
                // The usage text has the note's bank detail sequence id appended directly, with no
                // separator.
                JDomUtils.addChild(DETAILINFO, "BkDetail2", info.getExplanation() + info.getBankDetailSeqId());//用途
                JDomUtils.addChild(DETAILINFO, "BkType1", info.getTransferFlag());//是否可转让
            }
            return NoteCommonPacker.root2StringSafeMod(header);
        } else if ("AC02".equals(DraftType)) {      //电票
            // AC02 requests are limited to one note, and a larger list is rejected before anything
            // is packed.
            if (notePayableInfos.size() > 1) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("电票出票每批只能提交一笔",
                        "RegisterNotePayableImpl_5", "ebg-note-banks-ccb-dc", new Object[0]));
            }
            return pack(notePayableInfos);
        }
        return null;
    }

    /**
     * Builds a 6WH003 request from the first note only; the issue date is today's date rather than
     * the note's booking date, while the due date comes from the note.
     */
    public String pack(List<NotePayableInfo> notePayableInfos) {
        Element header = CCB_DC_Packer.createTransactionHeader("6WH003",
                notePayableInfos.get(0).getBankBatchSeqId());
        Element txBody = NoteCommonPacker.createTransactionBody(header, "",
                notePayableInfos.get(0).getBankBatchSeqId());
        JDomUtils.addChild(txBody, "BkAmt1", notePayableInfos.get(0).getAmount().toString());//汇票金额
        JDomUtils.addChild(txBody, "Bk8Date1", DateUtil.formatDate(new Date()));//出票日期
        JDomUtils.addChild(txBody, "Bk8Date2", notePayableInfos.get(0).getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));//到期日期
        JDomUtils.addChild(txBody, "BkType2", notePayableInfos.get(0).getTransferFlag());//可转让标志AC01:可转让；AC02:不可转让
        JDomUtils.addChild(txBody, "Bk60Name1", notePayableInfos.get(0).getDrawerAccName());//出票人名称
        JDomUtils.addChild(txBody, "BkAcctNo1", notePayableInfos.get(0).getDrawerAccNo());//出票人账号
        JDomUtils.addChild(txBody, "BkBrchNo1", notePayableInfos.get(0).getDrawerBankCnaps());//出票人开户行行号
        // Priority, callback, receive date and both remarks are sent as empty elements.
        JDomUtils.addChild(txBody, "BkLevel1");//上送优先级
        JDomUtils.addChild(txBody, "Bk60Name2");
        JDomUtils.addChild(txBody, "Bk8Date3");//接收日期
        JDomUtils.addChild(txBody, "BkDetail1");//备注信息1
        JDomUtils.addChild(txBody, "BkDetail2");//备注信息2
        JDomUtils.addChild(txBody, "Bk60Name3", notePayableInfos.get(0).getAcceptorAccName());//承兑人全称
        JDomUtils.addChild(txBody, "BkAcctNo3", notePayableInfos.get(0).getAcceptorAccNo());//承兑人账号
        JDomUtils.addChild(txBody, "BkBrchNo3", notePayableInfos.get(0).getAcceptorBankCnaps());//承兑人开户行行号
        JDomUtils.addChild(txBody, "Bk60Name4", notePayableInfos.get(0).getPayeeAccName());//收款人全称
        JDomUtils.addChild(txBody, "BkAcctNo4", notePayableInfos.get(0).getPayeeAccNo());//收款人账号
        JDomUtils.addChild(txBody, "BkBrchNo4", notePayableInfos.get(0).getPayeeBankCnaps());//收款人开户行行号
        JDomUtils.addChild(txBody, "BkDetail3", notePayableInfos.get(0).getExplanation());//用途说明
        return NoteCommonPacker.root2StringSafeMod(header);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        // The shared parser works on the request's own notes and that same list is returned, so
        // any state it sets on them is what the caller receives.
        NoteCommonParser.parsePayable(request.getNotePayableInfoList(), responseStr);
        return request.getNotePayableInfoList();
    }
}
