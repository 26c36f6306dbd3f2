/*
 * Issues a batch of notes through a bank file upload and then reads the bank's acknowledgement.
 * pack writes one pipe-delimited text row per note, uploads that file, and wraps the file name and
 * MD5 in an XML Transaction message. parse checks the front-end wrapper first and the bank reply
 * inside it, then stamps the batch number and payment state on every note of the request. The
 * first note's draft type decides the file name, the column layout and the header code for the
 * whole batch, so a batch is expected to share one draft type.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.payable.register;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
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

public class RegisterImpl extends AbstractNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(RegisterImpl.class);

    /**
     * Reports a batch limit of 200 notes; pack writes one numbered file row for each note it
     * receives.
     */
    public int getBatchSize() {
        return 200;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // Status follow-up for notes submitted here is handled by QueryRegisterImpl.
        return QueryRegisterImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "P1CPEN002";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票申请", "RegisterImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]);
    }


    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Returns false for every note, whatever its content.
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String extra) {
        // Element 0 is read for the file name, draft type and contract number, so an empty batch
        // fails with ArrayIndexOutOfBoundsException before anything is uploaded.
        NotePayableInfo[] notePayableInfos = bankNotePayableRequest.getNotePayableInfosAsArray();
        //files txt介质文件制作部分
        String datestr = DateUtil.formatDate(new Date());
        RequestContextUtils.getBankParameterValue("custid");
        // The name is "05", the formatted current date, a type digit and the batch id; with date D
        // and batch id B a paper batch gets "05D4B.txt", and an AC02 batch switches the digit to
        // 1, giving "05D1B.txt".
        String fileName = "05" + datestr + "4" + notePayableInfos[0].getBankBatchSeqId() + ".txt";
        StringBuilder sBuffer = new StringBuilder();
        // 换电票
        if ("AC02".equals(notePayableInfos[0].getDraftType())) {
            fileName = "05" + datestr + "1" + notePayableInfos[0].getBankBatchSeqId() + ".txt";
            // Header row of 25 columns; each row below must write its fields in this same order,
            // every field followed by '|' including the last.
            sBuffer.append(ResManager.loadKDString("#序号|票据种类|票据金额|出票日期|到期日|不得转让标记|能否分包标记|出票人名称|出票人账号|出票人开户行行号|出票人开户行名称|出票人承诺|出票人备注|承兑人名称|承兑人账号|承兑人开户行行号|承兑人开户行名称|收款人名称|收款人账号|收款人开户行行号|收款人开户行名称|自动承兑处理|备注2|业务批次号|其他处理意见|",
                    "RegisterImpl_1", "ebg-note-banks-ccb-ccip"));
            sBuffer.append("\r\n");
            for (int i = 0; i < notePayableInfos.length; i++) {
                NotePayableInfo info = notePayableInfos[i];
                // Row numbers start at 1, matching the first column of the header.
                sBuffer.append(i + 1).append('|');
                // Field 2 票据种类
                sBuffer.append("AC02").append('|');
                // Field 3 票据金额
                sBuffer.append(info.getAmount()).append('|');
                // Field 4 出票日期
                sBuffer.append(LocalDateUtil.formatDate(notePayableInfos[i].getIssueDate())).append('|');
                // Field 5 到期日
                sBuffer.append(LocalDateUtil.formatDate(notePayableInfos[i].getDueDate())).append('|');
                // Field 6 不得转让标记
                sBuffer.append("EM00").append('|');
                // Field7 能否分包标记  可分包的分包份数 不可分包的默认0
                String grdBag = info.getGrdBag();
                // A null or empty split count is written as 0, meaning the note cannot be split.
                if (StringUtils.isEmpty(grdBag)) {
                    sBuffer.append("0").append('|');
                } else {
                    sBuffer.append(grdBag).append('|');
                }
                //  Field8 出票人名称
                sBuffer.append(info.getDrawerAccName()).append('|');
                //  Field9 出票人账号
                sBuffer.append(info.getDrawerAccNo()).append('|');
                //  Field10 出票人开户行行号
                sBuffer.append(info.getDrawerBankCnaps()).append('|');
                //  Field11 出票人开户行名称
                sBuffer.append(info.getDrawerBankName()).append('|');
                //  Field12 出票人承诺
                sBuffer.append(ResManager.loadKDString("本汇票请予以承兑，到期无条件付款", "RegisterImpl_2", "ebg-note-banks-ccb-ccip")).append('|');
                //  Field13 出票人备注
                sBuffer.append(Objects.toString(info.getExplanation(), "")).append('|');
                //  Field14 承兑人名称
                sBuffer.append(info.getAcceptorAccName()).append('|');
                //  Field15 承兑人账号
                sBuffer.append(info.getAcceptorAccNo()).append('|');
                //  Field16 承兑人开户行行号
                sBuffer.append(info.getAcceptorBankCnaps()).append('|');
                //  Field17 承兑人开户行名称
                sBuffer.append(info.getAcceptorBankName()).append('|');
                //  Field18 收款人名称
                sBuffer.append(info.getPayeeAccName()).append('|');
                //  Field19 收款人账号
                sBuffer.append(info.getPayeeAccNo()).append('|');
                //  Field20 收款人开户行行号
                sBuffer.append(info.getPayeeBankCnaps()).append('|');
                //  Field21 收款人开户行名称
                sBuffer.append(info.getPayeeBankName()).append('|');
                //  Field22 自动承兑处理
                sBuffer.append("0001").append('|');
                // Field23 备注2
                sBuffer.append("").append('|');
                //  Field24 业务批次号
                sBuffer.append(info.getBankBatchSeqId()).append('|');
                //  Field25 其他处理意见
                sBuffer.append("").append('|');
                // Rows end with CRLF, as the header line does.
                sBuffer.append("\r\n");
            }


            // 传纸
        } else {
            // Paper branch: any draft type other than AC02 uses this 10-column layout, keyed by
            // the existing note number instead of party details.
            sBuffer.append(ResManager.loadKDString("#序号|CLPM票据号码|票据出票日|票据到期日|出票类型|分包标识|不得转让标记|出票人备注|业务批次号|其他处理意见|",
                    "RegisterImpl_3", "ebg-note-banks-ccb-ccip"));
            sBuffer.append("\r\n");
            for (int i = 0; i < notePayableInfos.length; i++) {
                NotePayableInfo info = notePayableInfos[i];
                // Same 1-based numbering as the electronic branch.
                sBuffer.append(i + 1).append('|');
                // Field 2 CLPM票据号码
                sBuffer.append(info.getBillNo()).append('|');
                // Field 3 票据出票日
                sBuffer.append(LocalDateUtil.formatDate(notePayableInfos[i].getIssueDate())).append('|');
                // Field 4 票据到期日
                sBuffer.append(LocalDateUtil.formatDate(notePayableInfos[i].getDueDate())).append('|');
                // Field 5 出票类型 传纸传1
                sBuffer.append("1").append('|');
                // Field 6 分包标识
                String grdBag = info.getGrdBag();
                // Null or empty split count becomes 0, as in the electronic branch.
                if (StringUtils.isEmpty(grdBag)) {
                    sBuffer.append("0").append('|');
                } else {
                    sBuffer.append(grdBag).append('|');
                }
                // Field 7 不得转让标记
                sBuffer.append(info.getTransferFlag()).append('|');
                // Field8 出票人备注
                sBuffer.append(Objects.toString(info.getExplanation(), "")).append('|');
                // Field9 业务批次号
                sBuffer.append(info.getBankBatchSeqId()).append('|');
                // Field10 其他处理意见
                sBuffer.append("").append('|');
                // CRLF ends each row, as in the electronic branch.
                sBuffer.append("\r\n");
            }
        }

        // 正文
        String fileContent = sBuffer.toString();
        NoteFileUtils fileUtils = new NoteFileUtils();
        // The returned node holds the file name, the content and its MD5; the MD5 is written twice
        // into the XML below, so the file must not change after this point.
        FileInfoNode fileInfoNode = fileUtils.getFileInfoNodes(fileContent, fileName);
        try {
            logger.info("支付请求文件上传开始:文件名=" + fileInfoNode.getFileName());
            fileUtils.uploadFile(fileInfoNode);
            logger.info("支付请求文件上传成功.文件内容：");
            logger.info(fileInfoNode.getFileContent());
        } catch (Exception e) {
            // Any upload failure ends pack here with a service exception, so no XML message is
            // returned for a file the bank did not receive.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("生成支付请求文件上传文件失败", "RegisterImpl_4", "ebg-note-banks-ccb-ccip"));
        }
        //报文拼装部分
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        // P1CPEN020 is the default header code; an AC02 batch replaces it with P1CPEN021 before it
        // is attached.
        Element headr = CommonPacker.packCommonHeader("P1CPEN020", Sequence.genSequence());
        // 换电票
        if ("AC02".equals(notePayableInfos[0].getDraftType())) {
            headr = CommonPacker.packCommonHeader("P1CPEN021", Sequence.genSequence());
        }
        // The common entity goes under Transaction_Body, while the header is appended directly to
        // root after the body.
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");
        JDomUtils.addChild(body, common);
        root.addContent(headr);
        Element file = JDomExtUtils.addChild(common, "FILE_LIST_PACK");
        // FILE_NUM is fixed at 1 because each batch produces exactly one file.
        JDomExtUtils.addChildCDData(file, "FILE_NUM", "1");
        Element fileInfo = JDomExtUtils.addChild(file, "FILE_INFO");
        JDomExtUtils.addChildCDData(fileInfo, "FILE_NAME", fileName);
        JDomExtUtils.addChildCDData(fileInfo, "Msg_Smy", fileInfoNode.getMd5());
        // Only AC01 takes this branch; AC02 and every other type fall to the else branch, which
        // also sends the draft type itself as ExgBill_Plc_Bl_CtCd.
        if ("AC01".equals(notePayableInfos[0].getDraftType())) {
            JDomExtUtils.addChildCDData(common, "Bl_Rmtr_Unn_Id_No", "");
            JDomExtUtils.addChildCDData(common, "Bl_Prtc_SgnSl_MtdCd", "PS01");
            JDomExtUtils.addChildCDData(common, "Bl_Prtc_Elc_Sgn", "");
            // Txn_Tdnum is the note count, so a batch of 3 notes sends "3", matching the 3 data
            // rows in the file.
            JDomExtUtils.addChildCDData(common, "Txn_Tdnum", notePayableInfos.length + "");
            // The contract number comes from the first note only and stands for the whole batch.
            JDomExtUtils.addChildCDData(common, "Bl_Acpt_Agrm_ID_Inf", notePayableInfos[0].getContractNo());
            JDomExtUtils.addChildCDData(common, "MD5_Val", fileInfoNode.getMd5());

        } else {
            // Non-AC01 batches send batch type 0001 in place of the contract number.
            JDomExtUtils.addChildCDData(common, "Btch_Txn_Tp", "0001");
            JDomExtUtils.addChildCDData(common, "Txn_Tdnum", notePayableInfos.length + "");
            JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", notePayableInfos[0].getDraftType());
            JDomExtUtils.addChildCDData(common, "Bl_Rmtr_Unn_Id_No", "");
            JDomExtUtils.addChildCDData(common, "Bl_Prtc_SgnSl_MtdCd", "PS01");
            JDomExtUtils.addChildCDData(common, "Bl_Prtc_Elc_Sgn", "");
            JDomExtUtils.addChildCDData(common, "MD5_Val", fileInfoNode.getMd5());
        }
        // Serialized with the context charset, the same charset parse uses to read the bank reply.
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        // The reply has two layers: the front-end wrapper checked here, and the bank message
        // carried inside it and checked next.
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(rspStr);
        if (!rsp.isSuccess()) {
            // A front-end failure throws without touching the notes, so their state stays as it
            // was before sending.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s",
                    "RegisterImpl_5", "ebg-note-banks-ccb-ccip"), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        rspStr = rsp.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        if (!bankResp.isSuccess()) {
            // A bank-level rejection marks every note UNKNOWN with the bank's code and message
            // instead of throwing, leaving the outcome to the follow-up query.
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, bankResp.getResponseCode(), bankResp.getResponseMessage());
        } else {
            // Only a successful bank reply is parsed as XML; the batch number is read from
            // Transaction_Body/response/Btch_No.
            Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body, "response");
            String BkListNo1 = response.getChildText("Btch_No");
            // The same bank batch number is assigned to every note in the list.
            EBGNotePayableUtils.setBatchNo(notePayableInfos, BkListNo1);
            // All notes become SUBMITED, and the message is the bank's message followed by the
            // localized submitted-to-bank text.
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, bankResp.getResponseCode(),
                    String.format(ResManager.loadKDString("%s提交银行成功", "RegisterImpl_6", "ebg-note-banks-ccb-ccip"), bankResp.getResponseMessage()));
        }
        // Returns the same list taken from the request, now carrying the states and batch number
        // set above.
        return notePayableInfos;
    }

}
