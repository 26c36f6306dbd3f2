/*
 * Builds the bank request text for registering payable notes, choosing among three request shapes
 * by batch size and draft type. More than 30 bills are written to a pipe-separated file, uploaded,
 * and then referenced by a 6WH218 request that carries only the file's MD5. Up to 30 bills of
 * draft type AC01 go into one 6WH200 XML with a repeated group per bill. Any other type is
 * accepted only as a single bill and becomes a 6WH201 XML. The batch and file routes copy each
 * bill number into reserved1 while packing. Responses are handed to a shared parser that works on
 * the request's own info list.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.payable.register;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.banks.ccb.dc.services.codeless.CommonParser;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonPacker;
import kd.ebg.note.banks.ccb.dc.services.note.payable.register.FileUtil.CCB_DCFileUtil;
import kd.ebg.note.banks.ccb.dc.services.note.payable.register.FileUtil.UploadFileImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.utils.PropertiesConstantsUtils;

import org.jdom2.Element;

public class CodelessRegisterImpl extends AbstractNotePayableImpl {
    private static final EBGLogger loggers = EBGLogger.getInstance().getLogger(CodelessRegisterImpl.class);
    private static final String SEPERATOR = "|";

    @Override
    public int getBatchSize() {
        return 200;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return CodelessQueryRegister.class;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {

        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        int size = infos.size();
        // more than 30 bills are submitted as an uploaded file
        if (size > 30) {
            return pack4File(infos);
        }
        // Only the first bill's draft type is checked, so a mixed batch of up to 30 bills is
        // packed as 6WH200 whenever the first bill is AC01.
        if (infos.get(0).getDraftType().equals("AC01")) {
            String custid = RequestContextUtils.getBankParameterValue("CUST_ID");
            Element header = CCB_DC_Packer.createTransactionHeader("6WH200", infos.get(0).getBankBatchSeqId());
            Element tx_info = JDomUtils.addChild(header, "TX_INFO");
            JDomUtils.addChild(tx_info, "Bl_Prtc_SgnSl_MtdCd", "PS01");
            // The electronic signature is the CUST_ID bank parameter joined directly to the
            // batch's bank sequence id, with no separator between them.
            JDomUtils.addChild(tx_info, "Bl_Prtc_Elc_Sgn", custid + infos.get(0).getBankBatchSeqId());
            // The acceptance agreement id and the sequence id come from the first bill only, so
            // they apply to the whole batch.
            JDomUtils.addChild(tx_info, "Bl_Acpt_Agrm_ID_Inf", infos.get(0).getContractNo());
            JDomUtils.addChild(tx_info, "Txn_Tdnum", String.valueOf(infos.size()));
            JDomUtils.addChild(tx_info, "CHNL_CUST_NO", RequestContextUtils.getBankParameterValue("QD_ID"));
            JDomUtils.addChild(tx_info, "Bl_Rmtr_Unn_Id_No");
            for (NotePayableInfo info : infos) {
                Element grp = JDomUtils.addChild(tx_info, "Bkqryccpsq_GRP");
                LocalDate issueDate = info.getBookingDate();

                // Both dates are needed before any group fields are written. A null date on a
                // later bill throws after earlier groups have already been built, so no request is
                // returned.
                if (issueDate == null) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取到的出票日期为空", "CodelessRegisterImpl_0", "ebg-note-banks-ccb-dc", new Object[0]));
                }

                LocalDate dueDate = info.getDueDate();
                if (dueDate == null) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取到的结束日期为空", "CodelessRegisterImpl_1", "ebg-note-banks-ccb-dc", new Object[0]));
                }
                JDomUtils.addChild(grp, "Bl_Acpt_Agrm_Bl_No", info.getBillNo());
                // Bill numbers are copied into reserved1 here and in pack4File, but not in the
                // single-bill pack(request).
                info.setReserved1(info.getBillNo());
                JDomUtils.addChild(grp, "IssuOfPpr_Dt", issueDate.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                JDomUtils.addChild(grp, "Bill_ExDat", dueDate.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                JDomUtils.addChild(grp, "New_Stm_IssuOfPpr_Ind", "1");
                JDomUtils.addChild(grp, "BlGrdBagCrcl_Prmt_Ind", info.getGrdBag());
                JDomUtils.addChild(grp, "EBillFrbdTrsferMarkCd", info.getTransferFlag());
                JDomUtils.addChild(grp, "EBillExpUCndEntrst_Cd", "CC00");
            }
            return NoteCommonPacker.root2StringSafeMod(header);
        }
        if (size > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("建行商票接口不支持批量出票，请拆分成单笔重新提交。", "CodelessRegisterImpl_2", "ebg-note-banks-ccb-dc", new Object[0]));
        }
        return pack(request);
    }

    /**
     * Writes the bills as CRLF-separated text under a header line taken from the ccbRegister
     * property, then uploads it. Each row has eight fields, each followed by "|": bill no,
     * contract no, two empty fields, issue date, due date, explanation and transfer flag. A bill
     * B1 with contract C1 therefore gives "B1|C1|||" + dates + explanation + flag + "|", with a
     * trailing separator. Unlike the XML routes, null dates are not checked here. They go straight
     * to LocalDateUtil.formatDate.
     */
    public String pack4File(List<NotePayableInfo> infos) {
        CCB_DCFileUtil fileUtil = new CCB_DCFileUtil();
        String datestr = DateUtil.formatDate(new Date());
        String custid = RequestContextUtils.getBankParameterValue("CUST_ID");
        // The file name is built from the fixed parts "05" and "4", today's formatted date and
        // CUST_ID. Uploads by the same customer on the same day therefore share one name.
        String fileName = "05" + datestr + "4" + custid + ".txt";
        StringBuilder sBuffer = new StringBuilder();
        sBuffer.append(PropertiesConstantsUtils.getValue("ccbRegister"));
        sBuffer.append("\r\n");
        for (int i = 0; i < infos.size(); i++) {
            NotePayableInfo info = infos.get(i);
            sBuffer.append(info.getBillNo()).append(SEPERATOR);
            info.setReserved1(info.getBillNo());
            sBuffer.append(info.getContractNo()).append(SEPERATOR);
            sBuffer.append("").append(SEPERATOR);
            sBuffer.append("").append(SEPERATOR);
            sBuffer.append(LocalDateUtil.formatDate(info.getBookingDate())).append(SEPERATOR);
            sBuffer.append(LocalDateUtil.formatDate(info.getDueDate()))
                    .append(SEPERATOR);
            sBuffer.append(info.getExplanation()).append(SEPERATOR);
            sBuffer.append(info.getTransferFlag()).append(SEPERATOR);
            sBuffer.append("\r\n");
        }
        String fileContent = sBuffer.toString();
        // The upload result must be a map with "fileName" and "MD5" entries. A null map, or an
        // empty fileName entry, ends packing with a service exception.
        Map<String, String> map = fileUtil.uploadFileMD5(fileName, fileContent);
        if (map == null) {
            loggers.info("upload file fail");
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("批量出票上传文件失败", "RegisterNotePayableImpl_2", "ebg-note-banks-ccb-dc", new Object[0]));
        }
        String absoluteFileName = map.get("fileName");
        String MD5 = map.get("MD5");
        loggers.info("fileName：" + fileName);
        loggers.info("MD5：" + MD5);
        if (StringUtils.isEmpty(absoluteFileName)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("文件上传异常，获取不到数据", "RegisterNotePayableImpl_3", "ebg-note-banks-ccb-dc", new Object[0]));
        }
        UploadFileImpl filename = new UploadFileImpl();
        String finalName = filename.getinfo(absoluteFileName);
        loggers.info("finalName：" + finalName);
        if (StringUtils.isEmpty(fileName)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("文件上传调用失败", "BatchUtil_3", "ebg-note-banks-ccb-dc", new Object[0]));
        }
        // The 6WH218 body does not list the bills. It names them only through the count and the
        // uploaded file's MD5, so the bank matches the request to the file by that hash.
        Element header = CCB_DC_Packer.createTransactionHeader("6WH218", infos.get(0).getBankBatchSeqId());
        Element txBody = NoteCommonPacker.createTransactionBody(header, "", infos.get(0).getBatchSeqId());
        JDomUtils.addChild(txBody, "CHNL_CUST_NO", RequestContextUtils.getBankParameterValue("QD_ID"));
        JDomUtils.addChild(txBody, "Bl_Rmtr_Unn_Id_No");
        JDomUtils.addChild(txBody, "Bl_Prtc_SgnSl_MtdCd", "PS01");
        JDomUtils.addChild(txBody, "Bl_Prtc_Elc_Sgn", custid + infos.get(0).getBankBatchSeqId());
        JDomUtils.addChild(txBody, "Txn_Tdnum", String.valueOf(infos.size()));
        JDomUtils.addChild(txBody, "Bl_Acpt_Agrm_ID_Inf", infos.get(0).getContractNo());
        JDomUtils.addChild(txBody, "MD5_Val", MD5);
        return NoteCommonPacker.root2StringSafeMod(header);
    }

    /**
     * Packs only the first bill as a 6WH201 request. The caller, pack(request, pageTag), has
     * already rejected lists with more than one bill of a non-AC01 type. Drawer, acceptor and
     * payee are each sent with account name, account number and CNAPS bank number. Their identity
     * type codes are fixed at DT02 for the acceptor and DT01 for the payee, and the signing method
     * is PS00, where the batch routes use PS01.
     */
    public String pack(BankNotePayableRequest request) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();

        NotePayableInfo info = infos.get(0);

        Element header = CCB_DC_Packer.createTransactionHeader("6WH201", infos.get(0).getBankBatchSeqId());

        Element tx_info = JDomUtils.addChild(header, "TX_INFO");
        LocalDate issueDate = info.getBookingDate();

        if (issueDate == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取到的出票日期为空", "CodelessRegisterImpl_0", "ebg-note-banks-ccb-dc", new Object[0]));
        }

        LocalDate dueDate = info.getDueDate();
        if (dueDate == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取到的结束日期为空", "CodelessRegisterImpl_1", "ebg-note-banks-ccb-dc", new Object[0]));
        }

        JDomUtils.addChild(tx_info, "IssuOfPpr_Dt", issueDate.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(tx_info, "Bill_ExDat", dueDate.format(DateTimeFormatter.ofPattern("yyyyMMdd")));

        JDomUtils.addChild(tx_info, "BlGrdBagCrcl_Prmt_Ind", info.getGrdBag());
        JDomUtils.addChild(tx_info, "EBillFrbdTrsferMarkCd", info.getTransferFlag());

        JDomUtils.addChild(tx_info, "Bl_Rmtr_AccNm", info.getDrawerAccName());
        JDomUtils.addChild(tx_info, "Rmtr_AcNoInf", info.getDrawerAccNo());
        JDomUtils.addChild(tx_info, "Rmtr_DepBnk_BrNo", info.getDrawerBankCnaps());

        JDomUtils.addChild(tx_info, "Bl_Prtc_SgnSl_MtdCd", "PS00");
        JDomUtils.addChild(tx_info, "Bl_Acptr_Id_TpCd", "DT02");
        JDomUtils.addChild(tx_info, "Bl_Acptr_AccNm", info.getAcceptorAccName());
        JDomUtils.addChild(tx_info, "Acptr_AcNoInf", info.getAcceptorAccNo());
        JDomUtils.addChild(tx_info, "Acptr_DepBnk_BrNo", info.getAcceptorBankCnaps());

        JDomUtils.addChild(tx_info, "Bl_RcvPymtPs_Id_TpCd", "DT01");
        JDomUtils.addChild(tx_info, "Bl_RcvPymtPs_AccNm", info.getPayeeAccName());
        JDomUtils.addChild(tx_info, "RcvPymtPs_AccNo", info.getPayeeAccNo());
        JDomUtils.addChild(tx_info, "RPPDBnk_BrNo", info.getPayeeBankCnaps());

        return NoteCommonPacker.root2StringSafeMod(header);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        CommonParser.parsePayable(request.getNotePayableInfoList(), responseStr);
        return request.getNotePayableInfoList();
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "6WH200 & 6WH201";
    }

    @Override
    public String getBizDesc() {
        return null;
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
