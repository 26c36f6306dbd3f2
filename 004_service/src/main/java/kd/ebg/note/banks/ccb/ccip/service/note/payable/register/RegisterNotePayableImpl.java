/*
 * Submits a draft-issue request as an uploaded pipe-separated file followed by an XML transaction
 * that names that file. pack writes a header row and one line per request item, choosing the file
 * name and the column layout from the first item's draft type. It uploads the file and only then
 * builds the XML, which carries the file name and the digest reported by the file node. parse sets
 * every item to SUBMITED with the returned BkListNo1 as batch number when the bank reports
 * success, and to UNKNOWN when it does not. The outcome is later read by
 * QueryRegisterNotePayableImpl, which is returned as the default query class.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.payable.register;

import java.time.format.DateTimeFormatter;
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

public class RegisterNotePayableImpl extends AbstractNotePayableImpl {


    private final EBGLogger logger = EBGLogger.getInstance().getLogger(RegisterNotePayableImpl.class);

    /**
     * Every field, including the last one, is followed by this separator, so each data line ends
     * with "|" before the CRLF.
     */
    private static final String SEPERATOR = "|";


    /**
     * 同批次支付的时间间隔
     */
    @Override
    public long getBankInterval() {
        return 0L;
    }


    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // After submission, status is looked up through this class, whose parse matches returned
        // rows by paper or electronic bill number.
        return QueryRegisterNotePayableImpl.class;
    }


    /**
     * 开发者工号
     */
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "P1ECDS221";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票申请","RegisterNotePayableImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    /**
     * The first item's draft type decides the file name and layout for the whole list, so every
     * item is written in that layout. An empty list makes get(0) throw.
     */
    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        NotePayableInfo paymentInfo = infos.get(0);
        String datestr = DateUtil.formatDate(new Date());
        String custid = RequestContextUtils.getBankParameterValue("custid");
        // The name is built as "05" + the formatted current date + a type digit + the custid bank
        // parameter + ".txt". The digit defaults to 4 and is replaced by 1 for AC02, so custid C1
        // with AC02 gives "05" + date + "1C1.txt".
        String fileName = "05" + datestr + "4"+ custid +".txt";
        StringBuilder sBuffer = new StringBuilder();
        if ("AC02".equals(paymentInfo.getDraftType())) {
            fileName = "05" + datestr + "1"+ custid +".txt";
            // The header row is a localized string that starts with "#" and ends with "|",
            // followed by CRLF before the first data line.
            sBuffer.append(ResManager.loadKDString(
                    "#票据种类|票据金额|出票日期|到期日|不得转让标记|出票人名称|出票人账号|出票人开户行行号|出票人开户行名称|" +
                            "出票人信用等级|出票人评级机构|出票人评级到期日|出票人承诺|出票人备注|承兑人名称|承兑人账号|承兑人开户行行号|承兑人开户行名称|" +
                            "收款人名称|收款人账号|收款人开户行行号|收款人开户行名称|备注2|出票流程标记|", "RegisterNotePayableImpl_1", "ebg-note-banks-ccb-ccip", new Object[0])).append("\r\n");
            for (int i = 0; i < infos.size(); i++) {
                NotePayableInfo info = infos.get(i);
                sBuffer.append("AC02").append(SEPERATOR); // 票据种类
                sBuffer.append(info.getAmount()).append(SEPERATOR);//票据金额
                sBuffer.append(info.getIssueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"))).append(SEPERATOR);//出票日期(yyyyMMdd)
                sBuffer.append(info.getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"))).append(SEPERATOR);//到期日 (yyyyMMdd)
                sBuffer.append("EM00").append(SEPERATOR);       //是否可转让 EM00可转让 EM01不可转让
                sBuffer.append(info.getDrawerAccName()).append(SEPERATOR);//出票人名称
                sBuffer.append(info.getDrawerAccNo()).append(SEPERATOR);//出票人账号
                sBuffer.append(info.getDrawerBankCnaps()).append(SEPERATOR);//出票人开户行行号
                sBuffer.append(info.getDrawerBankName()).append(SEPERATOR);//出票人开户行名称
                sBuffer.append("").append(SEPERATOR);                       //出票人信用等级 （暂不提交）
                sBuffer.append("").append(SEPERATOR);                       //出票人评级机构  （暂不提交）
                sBuffer.append("").append(SEPERATOR);                       //出票人评级到期日  （暂不提交）
                sBuffer.append("").append(SEPERATOR);                       //出票人承诺  （暂不提交）
                // Objects.toString writes an empty field for a null explanation. Other getters go
                // straight into StringBuilder.append, so a null from them is written as the text
                // "null".
                sBuffer.append(Objects.toString(info.getExplanation(), "")).append(SEPERATOR);//出票备注
                sBuffer.append(info.getAcceptorAccName()).append(SEPERATOR);//承兑人名称
                sBuffer.append(info.getAcceptorAccNo()).append(SEPERATOR);//承兑人账号
                sBuffer.append(info.getAcceptorBankCnaps()).append(SEPERATOR);//承兑人开户行行号
                sBuffer.append(info.getAcceptorBankName()).append(SEPERATOR);//承兑人开户行名称
                sBuffer.append(info.getPayeeAccName()).append(SEPERATOR);//收款人名称
                sBuffer.append(info.getPayeeAccNo()).append(SEPERATOR);//收款人账号
                sBuffer.append(info.getPayeeBankCnaps()).append(SEPERATOR);//收款人开户行行号
                sBuffer.append(info.getPayeeBankName()).append(SEPERATOR);//收款人开户行名称
                sBuffer.append("0001").append(SEPERATOR);

                sBuffer.append("\r\n");
            }
        } else {
            // For any draft type other than AC02, each line holds, in order: bill number, contract
            // number, two empty fields, issue date, due date, explanation and transfer flag, each
            // followed by "|".
            sBuffer.append(ResManager.loadKDString("#电子票据号码|回复人名称|回复人账号|回复人开户行行号|回复标记|原ECDS平台日期|原ECDS平台流水|回复人备注|", "RegisterNotePayableImpl_2", "ebg-note-banks-ccb-ccip", new Object[0])).append("\r\n");
            for (int i = 0; i < infos.size(); i++) {
                NotePayableInfo info = infos.get(i);
                sBuffer.append(info.getBillNo()).append(SEPERATOR);
                sBuffer.append(info.getContractNo()).append(SEPERATOR);
                sBuffer.append("").append(SEPERATOR);
                sBuffer.append("").append(SEPERATOR);
                sBuffer.append(info.getIssueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"))).append(SEPERATOR);
                sBuffer.append(info.getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"))).append(SEPERATOR);
                sBuffer.append(Objects.toString(info.getExplanation(), "")).append(SEPERATOR);
                sBuffer.append(info.getTransferFlag()).append(SEPERATOR);
                sBuffer.append("\r\n");
            }

        }
        // The XML below is built only after a successful upload. Any upload exception becomes a
        // service exception with the original as its cause, so no transaction string is returned.
        String fileContent = sBuffer.toString();
        NoteFileUtils fileUtils = new NoteFileUtils();
        FileInfoNode fileInfoNode = fileUtils.getFileInfoNodes(fileContent, fileName);
        try {
            this.logger.info("支付请求文件上传开始:文件名=" + fileInfoNode.getFileName());
            fileUtils.uploadFile(fileInfoNode);
            this.logger.info("支付请求文件上传成功.文件内容：");
            this.logger.info(fileInfoNode.getFileContent());
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("生成支付请求文件上传文件失败", "RegisterNotePayableImpl_3", "ebg-note-banks-ccb-ccip", new Object[0]), e);
        }
        // 具体交易xml拼装
        Element root = new Element("Transaction");
        Element body = JDomUtils.addChild(root, "Transaction_Body");
        // The header uses the same code that getBizCode returns. The header, the common entity and
        // BkElctSgn each get their own generated sequence.
        Element headr = CommonPacker.packCommonHeader("P1ECDS221", Sequence.genSequence());
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");
        JDomUtils.addChild(body, common);
        root.addContent(headr);
        // FILE_NUM is 1 because exactly one file was uploaded. FILE_NAME repeats the name used for
        // the upload, and the same digest is written to both Msg_Smy and BkDetail1.
        Element file = JDomUtils.addChild(common, "FILE_LIST_PACK");
        JDomUtils.addChild(file, "FILE_NUM", "1");
        Element fileInfo = JDomUtils.addChild(file, "FILE_INFO");
        JDomUtils.addChild(fileInfo, "FILE_NAME", fileName);
        JDomUtils.addChild(fileInfo, "Msg_Smy", fileInfoNode.getMd5());
        JDomUtils.addChild(common, "BkInstNo", ""); //开户机构号
        JDomUtils.addChild(common, "BkElctSgn", Sequence.genSequence());
        JDomUtils.addChild(common, "BkNum1", "1");
        JDomUtils.addChild(common, "BkType", "0001");
        // BkType2 carries the first item's draft type, the same value that chose the file layout.
        JDomUtils.addChild(common, "BkType2", paymentInfo.getDraftType());
        JDomUtils.addChild(common, "BkDetail1", fileInfoNode.getMd5());

        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * If the front-end reply fails, a service exception is thrown with its code and message. If
     * the bank status fails, every item is set to UNKNOWN instead of throwing.
     */
    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(responseStr);
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s", "RegisterNotePayableImpl_6", "ebg-note-banks-ccb-ccip", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        responseStr = rsp.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(responseStr);
        if (!bankResp.isSuccess()) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, bankResp.getResponseCode(), bankResp.getResponseMessage());
        } else {
            Element root = JDomExtUtils.string2Root(responseStr, RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body, "response");
            // JDOM's getChildText returns null when BkListNo1 is absent, and that null is then
            // stored as every item's batch number. The SUBMITED message is the bank's message
            // inserted into a localized template.
            String BkListNo1 = response.getChildText("BkListNo1");
            EBGNotePayableUtils.setBatchNo(notePayableInfos, BkListNo1);
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, bankResp.getResponseCode(), String.format(ResManager.loadKDString("%s提交银行成功","RegisterNotePayableImpl_7", "ebg-note-banks-ccb-ccip", new Object[0]), bankResp.getResponseMessage()));
        }
        return notePayableInfos;
    }

}
