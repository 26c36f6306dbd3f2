/*
 * Submits a batch of payable notes for acceptance in two stages. pack first writes one
 * pipe-delimited text line per record and uploads the text as a file through NoteFileUtils; only
 * then does it build the Transaction message that names the uploaded file and carries its MD5.
 * parse unwraps the front-machine layer, whose failure throws, and then the bank layer. A
 * bank-layer failure marks all records UNKNOWN; a success stores the returned Btch_No as their
 * batch number and marks them SUBMITED. QueryAcceptImpl is the paired status query and sends its
 * key in a field also named Btch_No.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.payable.accept;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CCBHCBankResponse;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonPacker;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonParser;
import kd.ebg.note.banks.ccb.ccip.service.note.util.FileInfoNode;
import kd.ebg.note.common.core.utils.JDomExtUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.NoteFileUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class AcceptImpl extends AbstractNotePayableImpl {
    /**
     * Traces the file upload inside pack, including the full file content once the upload
     * succeeds.
     */
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AcceptImpl.class);

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryAcceptImpl.class;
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
        return null;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String extra) {
        NotePayableInfo[] notePayableInfos = bankNotePayableRequest.getNotePayableInfosAsArray();

        // 生成票据文件内容
        StringBuilder sBuffer = new StringBuilder();
        // The first line is a localized column header starting with '#'. Every data line after it
        // must keep the same nine '|'-terminated columns in the same order.
        sBuffer.append(ResManager.loadKDString("#序号|票据（包）号|申请人名称|申请人账号|申请人开户行行号|到期无条件支付委托|出票人备注|业务批次号|其他处理意见|","AcceptImpl_0","ebg-note-banks-ccb-ccip", new Object[0]));
        sBuffer.append("\r\n");
        for (int i = 0; i < notePayableInfos.length; i++) {
            NotePayableInfo info = notePayableInfos[i];
            // Sequence numbers come from the array index plus one, so the third record is numbered
            // 3.
            sBuffer.append(i + 1).append('|');
            sBuffer.append(info.getBillNo()).append('|');
            sBuffer.append(info.getDrawerAccName()).append('|');
            sBuffer.append(info.getDrawerAccNo()).append('|');
            sBuffer.append(info.getDrawerBankCnaps()).append('|');
            sBuffer.append("CC00").append('|');
            // A null explanation becomes an empty column instead of the text "null" that
            // StringBuilder would append for a null object.
            sBuffer.append(Objects.toString(info.getExplanation(), "")).append('|');
            sBuffer.append(info.getBankBatchSeqId()).append('|');
            // The ninth column is always empty but is still closed by '|', so every line ends with
            // the separator before CRLF.
            sBuffer.append("").append('|');
            sBuffer.append("\r\n");
        }
        String fileContent = sBuffer.toString();

        //生成文件名称
        String datestr = DateUtil.formatDate(new Date());
        RequestContextUtils.getBankParameterValue("custid");
        // The name is "05", then the formatted current date, then "3", then the first record's
        // bank batch sequence id, then ".txt". For example, id B1 gives "05" + date + "3B1.txt".
        // Only the first record's id is used.
        String fileName = "05" + datestr + "3"+ notePayableInfos[0].getBankBatchSeqId() + ".txt";

        //生成文件上传实体
        NoteFileUtils fileUtils = new NoteFileUtils();
        // The FileInfoNode carries the content, the name and the MD5 digest, and the digest is
        // reused twice in the message below.
        FileInfoNode fileInfoNode = fileUtils.getFileInfoNodes(fileContent, fileName);

        // The upload finishes before the message is built, because the message refers to the file
        // by name. Any exception is wrapped in a service exception, so pack returns no message
        // when the upload fails.
        try {
            logger.info("支付请求文件上传开始:文件名=" + fileInfoNode.getFileName());
            fileUtils.uploadFile(fileInfoNode);
            logger.info("支付请求文件上传成功.文件内容：");
            logger.info(fileInfoNode.getFileContent());
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("生成支付请求文件上传文件失败","AcceptImpl_1","ebg-note-banks-ccb-ccip", new Object[0]), e);
        }
        //生成报文
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");

        // 报文头
        Element headr = CommonPacker.packCommonHeader("P1CPEN021", Sequence.genSequence());
        // 交易体
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "","0","200");
        JDomExtUtils.addChild(body, common);
        root.addContent(headr);
        // FILE_NUM is 1 because the whole batch travels in the single file uploaded above.
        Element file =    JDomExtUtils.addChild(common,"FILE_LIST_PACK");
        JDomExtUtils.addChildCDData(file, "FILE_NUM", "1");
        Element fileInfo = JDomExtUtils.addChild(file,"FILE_INFO");
        JDomExtUtils.addChildCDData(fileInfo, "FILE_NAME", fileName);  //文件名称
        JDomExtUtils.addChildCDData(fileInfo, "Msg_Smy", fileInfoNode.getMd5());

        JDomExtUtils.addChildCDData(common, "Btch_Txn_Tp","0007");
        // Txn_Tdnum is the record count, which equals the number of data lines written to the
        // file.
        JDomExtUtils.addChildCDData(common, "Txn_Tdnum", notePayableInfos.length + "");  //交易总笔数
        // The note type is taken from the first record only, so one message carries one type.
        JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", notePayableInfos[0].getDraftType());  //票据种类
        JDomExtUtils.addChildCDData(common, "Bl_Rmtr_Unn_Id_No", "");
        JDomExtUtils.addChildCDData(common, "Bl_Prtc_SgnSl_MtdCd", "PS01");
        JDomExtUtils.addChildCDData(common, "Bl_Prtc_Elc_Sgn", "");
        // MD5_Val repeats the digest already sent as Msg_Smy under FILE_INFO.
        JDomExtUtils.addChildCDData(common, "MD5_Val", fileInfoNode.getMd5());

        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();

        //Step1: 判断第一层解析返回的报文是否正常
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(rspStr);
        // A front-machine failure throws with the front code and message, and no record is
        // updated.
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("示例前置机返回异常。%1$s %2$s","AcceptImpl_2","ebg-note-banks-ccb-ccip", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        //Step2: 判断第二层解析上送的报文
        rspStr = rsp.getBankMsg();

        CCBHCBankResponse bankResp= CommonParser.getBankPreResponse(rspStr);
        // A bank-layer failure sets every record to UNKNOWN with the bank's code and message.
        if (!bankResp.isSuccess()) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, bankResp.getResponseCode(), bankResp.getResponseMessage());
        }else{
            Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body, "response");
            // JDOM's getChildText returns null when Btch_No is absent, so every record would then
            // receive a null batch number.
            String BkListNo1  =    response.getChildText("Btch_No");
            EBGNotePayableUtils.setBatchNo(notePayableInfos, BkListNo1);
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, bankResp.getResponseCode(), String.format(ResManager.loadKDString("%s提交银行成功","AcceptImpl_3","ebg-note-banks-ccb-ccip", new Object[0]), bankResp.getResponseMessage()));
        }
        // Returns the request's own list, updated in place (the task saves what parse returns).
        return notePayableInfos;
    }
}
