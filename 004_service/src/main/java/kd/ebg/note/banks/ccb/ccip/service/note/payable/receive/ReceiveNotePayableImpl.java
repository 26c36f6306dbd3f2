/*
 * Submits prompt-receipt instructions as a file. pack writes the request records into a
 * pipe-delimited text file, uploads it, and only then builds a Transaction XML that names the file
 * and carries its MD5 digest. parse unwraps the front-end and bank replies and, on success, stores
 * the returned BkListNo1 as every record's batch number and marks the records submitted. The final
 * outcome is left to QueryReceiveNotePayableImpl, which defaultQueryClass names as the follow-up
 * query.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.payable.receive;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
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

/**
 * b2e0108以文件形式批量提交提示收票业务
 */
public class ReceiveNotePayableImpl extends AbstractNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiveNotePayableImpl.class);
    /**
     * Field delimiter written after every column of the upload file, including the last one.
     */
    private static final String SEPERATOR = "|";

    @Override
    public long getBankInterval() {
        return 0L;
    }

    @Override
    public int getBatchSize() {
        // One record per batch; pack takes the draft type from the first record only.
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // The follow-up query that resolves the SUBMITED state set by parse into a final result.
        return QueryReceiveNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Returned as the business code, although the XML header built in pack carries P1ECDS224.
        return "b2e0108";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示收票(b2e0108)", "ReceiveNotePayableImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        // 1.拼出字符串
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        StringBuilder sBuffer = new StringBuilder();
        // Header row naming the three columns, loaded as a localized resource and ended with CRLF.
        sBuffer.append(ResManager.loadKDString("#电子票据号码|出票人备注|订单号|", "ReceiveNotePayableImpl_1", "ebg-note-banks-ccb-ccip", new Object[0])).append("\r\n");
        for (int i = 0; i < notePayableInfos.size(); i++) {
            NotePayableInfo info = notePayableInfos.get(i);
            // Each row holds the bill number, the explanation and an empty order number, each
            // followed by the separator, and ends with CRLF. For example, bill 123 with no
            // explanation gives 123|||.
            sBuffer.append(info.getBillNo()).append(SEPERATOR);
            sBuffer.append(Objects.toString(info.getExplanation(), "")).append(SEPERATOR);
            sBuffer.append("").append(SEPERATOR);
            sBuffer.append("\r\n");
        }
        String fileContent = sBuffer.toString();
        String datestr = DateUtil.formatDate(new Date());
        String custid = RequestContextUtils.getBankParameterValue("custid");
        // The file name joins a fixed prefix, the current date, a fixed digit and the custid bank
        // parameter; the same name goes into FILE_NAME below.
        String fileName = "05" + datestr + "6" + custid + ".txt";
        NoteFileUtils fileUtils = new NoteFileUtils();
        // Built from the content and name, and supplies the MD5 digest used twice in the XML.
        FileInfoNode fileInfoNode = fileUtils.getFileInfoNodes(fileContent, fileName);
        try {
            logger.info("支付请求文件上传开始:文件名=" + fileInfoNode.getFileName());
            fileUtils.uploadFile(fileInfoNode);
            logger.info("支付请求文件上传成功.文件内容：");
            logger.info(fileInfoNode.getFileContent());
        } catch (Exception e) {
            // Any upload failure aborts pack with a service exception, so no XML request is
            // returned for a file that was not uploaded.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("生成支付请求文件上传文件失败", "ReceiveNotePayableImpl_2", "ebg-note-banks-ccb-ccip", new Object[0]), e);
        }
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        // The header uses transaction code P1ECDS224, not the value of getBizCode.
        Element headr = CommonPacker.packCommonHeader("P1ECDS224", Sequence.genSequence());
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");
        JDomUtils.addChild(body, common);
        root.addContent(headr);
        Element file = JDomUtils.addChild(common, "FILE_LIST_PACK");
        JDomUtils.addChild(file, "FILE_NUM", "1");//文件个数
        Element fileInfo = JDomUtils.addChild(file, "FILE_INFO");
        JDomUtils.addChild(fileInfo, "FILE_NAME", fileName);
        // The same MD5 digest is also written to BkDetail1 below.
        JDomUtils.addChild(fileInfo, "Msg_Smy", fileInfoNode.getMd5());
        //具体明细:
        JDomUtils.addChild(common, "BkInstNo", ""); // 银行内部计息票据机构号(空)
        JDomUtils.addChild(common, "BkNum1", "1");//文件个数
        JDomUtils.addChild(common, "BkType", "0001");//指令类型:0001-接收
        // An empty record list would still yield a file with only the header row, but get(0) here
        // would then throw.
        JDomUtils.addChild(common, "BkType2", notePayableInfos.get(0).getDraftType());//票据种类
        JDomUtils.addChild(common, "BkDetail1", fileInfoNode.getMd5());
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(responseStr);
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("示例前置机返回异常。%1$s %2$s", "ReceiveNotePayableImpl_5", "ebg-note-banks-ccb-ccip", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        // The inner bank message replaces responseStr before the bank status check and the XML
        // parsing.
        responseStr = rsp.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(responseStr);
        if (!bankResp.isSuccess()) {
            // 1、设置交易状态&业务凭证号&失败原因
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, bankResp.getResponseCode(), bankResp.getResponseMessage());
        } else {
            Element root = JDomExtUtils.string2Root(responseStr, RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body, "response");
            // JDOM's getChildText returns null when BkListNo1 is absent, and that null is then
            // stored as the batch number.
            String BkListNo1 = response.getChildText("BkListNo1");
            //回填支付流水号
            EBGNotePayableUtils.setBatchNo(notePayableInfos, BkListNo1);
            // Success here means the bank accepted the file. The records stay SUBMITED, and the
            // response code and message are kept on them until the query class reports a result.
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, bankResp.getResponseCode(), String.format(ResManager.loadKDString("%s提交银行成功", "ReceiveNotePayableImpl_6", "ebg-note-banks-ccb-ccip", new Object[0]), bankResp.getResponseMessage()));
        }
        return notePayableInfos;

    }

}
