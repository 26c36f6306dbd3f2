/*
 * Submits an acceptance prompt for payable notes by file upload. pack writes the notes as a
 * delimited text file, uploads it, and then builds a Transaction XML message under biz code
 * P1ECDS224 that names the file and carries its MD5 digest. parse checks the front-end reply first
 * and then the bank reply inside it. On success every note in the request gets the returned batch
 * number and the SUBMITED state; a bank-level failure marks them all UNKNOWN. Later status checks
 * go through QueryAcceptNotePayableImpl.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.payable.accept;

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

public class AcceptNotePayableImpl extends AbstractNotePayableImpl {
    private static final String SEPERATOR = "|";
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AcceptNotePayableImpl.class);

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // Names the class the framework uses to poll the outcome of notes submitted here.
        return QueryAcceptNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "P1ECDS224";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示承兑 ", "AcceptNotePayableImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // return true, it won't filter any data.
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {

        // An empty list still yields a header-only file and an upload, and then fails at
        // infos.get(0) when BkType2 is filled in.
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        StringBuilder sBuffer = new StringBuilder();
        // The localized header line starts with '#' and is followed by CRLF, the same line ending
        // each data row uses.
        sBuffer.append(ResManager.loadKDString("#电子票据号码|出票人备注|订单号|", "AcceptNotePayableImpl_1", "ebg-note-banks-ccb-ccip", new Object[0]));
        sBuffer.append("\r\n");
        for (int i = 0; i < infos.size(); i++) {
            NotePayableInfo info = infos.get(i);
            // Each row has ten pipe-terminated fields, each followed by the separator, including
            // the last. A null getter is written as an empty field.
            sBuffer.append(Objects.toString(info.getBillNo(), "")).append(SEPERATOR);
            // The second and seventh fields are fixed literals (CC00, RC01), and the third to
            // fifth are always empty; only the note-specific fields vary per row.
            sBuffer.append("CC00").append(SEPERATOR);
            sBuffer.append("").append(SEPERATOR);
            sBuffer.append("").append(SEPERATOR);
            sBuffer.append("").append(SEPERATOR);
            sBuffer.append(Objects.toString(info.getExplanation(), "")).append(SEPERATOR);
            sBuffer.append("RC01").append(SEPERATOR);
            sBuffer.append(Objects.toString(info.getDrawerAccName(), "")).append(SEPERATOR);
            sBuffer.append(Objects.toString(info.getDrawerAccNo(), "")).append(SEPERATOR);
            sBuffer.append(Objects.toString(info.getDrawerBankCnaps(), "")).append(SEPERATOR);
            sBuffer.append("\r\n");
        }
        String fileContent = sBuffer.toString();
        // The file name is "05" + the formatted current date + "7" + custid + ".txt", so a date
        // string D and custid C give "05D7C.txt". A missing custid is concatenated as the text
        // "null".
        String datestr = DateUtil.formatDate(new Date());
        String custid = RequestContextUtils.getBankParameterValue("custid");
        String fileName = "05" + datestr + "7" + custid + ".txt";
        NoteFileUtils fileUtils = new NoteFileUtils();
        // The returned node holds the name, content and MD5 digest. That digest is later written
        // twice into the message (Msg_Smy and BkDetail1), so it must describe the exact bytes
        // uploaded.
        FileInfoNode fileInfoNode = fileUtils.getFileInfoNodes(fileContent, fileName);
        // The upload happens before any XML is built. A failure is rethrown as a service
        // exception, so pack returns no message at all.
        try {
            logger.info("支付请求文件上传开始:文件名=" + fileInfoNode.getFileName());
            fileUtils.uploadFile(fileInfoNode);

            logger.info("支付请求文件上传成功.文件内容：");
            logger.info(fileInfoNode.getFileContent());
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("生成支付请求文件上传文件失败", "AcceptNotePayableImpl_2", "ebg-note-banks-ccb-ccip", new Object[0]), e);
        }

        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");

        // Two separate sequence numbers are drawn, one for the common header and one for the
        // common entity.
        Element headr = CommonPacker.packCommonHeader(getBizCode(), Sequence.genSequence());
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");

        JDomUtils.addChild(body, common);
        root.addContent(headr);
        // FILE_LIST_PACK sits inside the common entity and declares exactly one file, which
        // matches the single upload above.
        Element file = JDomUtils.addChild(common, "FILE_LIST_PACK");
        {
            JDomUtils.addChild(file, "FILE_NUM", "1");
            Element fileInfo = JDomUtils.addChild(file, "FILE_INFO");
            {
                JDomUtils.addChild(fileInfo, "FILE_NAME", fileName);
                JDomUtils.addChild(fileInfo, "Msg_Smy", fileInfoNode.getMd5());
            }
        }

        JDomUtils.addChild(common, "BkInstNo", "");
        JDomUtils.addChild(common, "BkNum1", "1");
        JDomUtils.addChild(common, "BkType", "0002");
        // The draft type is read from the first note only and applies to the whole file.
        JDomUtils.addChild(common, "BkType2", infos.get(0).getDraftType());
        JDomUtils.addChild(common, "BkDetail1", fileInfoNode.getMd5());
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();

        // Failure at the front-end layer is thrown as an exception. Failure reported by the bank
        // is instead recorded on the notes as UNKNOWN.
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(responseStr);
        if (!rsp.isSuccess()){
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s", "AcceptNotePayableImpl_5", "ebg-note-banks-ccb-ccip", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        // responseStr is replaced by the inner bank message, so the bank-level check and the XML
        // parsing below both read the bank's own reply.
        responseStr = rsp.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(responseStr);
        if (!bankResp.isSuccess()) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN,
                    bankResp.getResponseCode(), bankResp.getResponseMessage());
        } else {
            Element root = JDomExtUtils.string2Root(responseStr, RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body, "response");
            // getChildText yields null if BkListNo1 is absent, and that null is then stored as the
            // batch number of every note.
            String BkListNo1 = response.getChildText("BkListNo1");
            EBGNotePayableUtils.setBatchNo(notePayableInfos,BkListNo1);
            EBGNotePayableUtils.setPaymentState(notePayableInfos,PaymentState.SUBMITED,bankResp.getResponseCode(),String.format(ResManager.loadKDString("%s提交银行成功", "AcceptNotePayableImpl_6", "ebg-note-banks-ccb-ccip", new Object[0]),bankResp.getResponseMessage()));
        }
        return notePayableInfos;
    }
}
