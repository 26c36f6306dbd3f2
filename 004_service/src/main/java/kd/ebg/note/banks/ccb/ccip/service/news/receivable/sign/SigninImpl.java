/*
 * Submits a batch of receivable-note sign replies to the bank in two steps. The pack method writes
 * one pipe-delimited detail line per note to a text file and uploads it. It then builds a
 * P1CPEN023 Transaction packet that names the file and carries its MD5. The parse method reads the
 * reply and updates every note in the request. Batch-wide packet fields such as the answer type
 * and draft type come from the first note, so that note decides them for the whole batch, and
 * follow-up status queries go through QuerySignImpl.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.receivable.sign;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CCBHCBankResponse;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonPacker;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonParser;
import kd.ebg.note.banks.ccb.ccip.service.note.util.FileInfoNode;
import kd.ebg.note.common.core.utils.JDomExtUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.NoteFileUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class SigninImpl extends AbstractNoteReceivableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(SigninImpl.class);

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QuerySignImpl.class;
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
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String content) {
        // The request must hold at least one note: with an empty array the loop writes only the
        // header, and the receivableInfos[0] access below throws an index exception.
        NoteReceivableInfo[] receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfosAsArray();
        // The replier account number, name and CNAPS number on every detail line come from the
        // current request context's account, not from the notes.
        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();
        //生成明细文件
        StringBuilder sBuffer = new StringBuilder();
        // Header line of fourteen column titles, each closed by '|'. Each detail row below writes
        // the same fourteen fields in that order, so adding or moving a field means changing both.
        sBuffer.append(ResManager.loadKDString(
                "#序号|电子票据号码|子票区间开始序号|子票区间结束序号|回复人账号|回复人名称|回复人开户行行号|回复标记|票据通知结果代码|原平台日期|原平台流水|回复人备注|业务批次号|其他处理意见|",
                "SigninImpl_0","ebg-note-banks-ccb-ccip", new Object[0]));
        sBuffer.append("\r\n");
        for (int i = 0; i < receivableInfos.length; i++) {
            NoteReceivableInfo info = receivableInfos[i];
            sBuffer.append(i + 1).append('|');
            sBuffer.append(info.getBillNo()).append('|');
            String grdBag = info.getGrdBag();
            String startNo;
            String endNo;
            // A note with no grdBag value gets the sub-ticket range 0 to 0; otherwise its own
            // startNo and endNo are written. For example, startNo 1 and endNo 100 give "1|100|".
            if (StringUtils.isEmpty(grdBag)) {
                grdBag = "0";
                startNo = "0";
                endNo = "0";
            } else {
                startNo = info.getStartNo();
                endNo = info.getEndNo();
            }

            sBuffer.append(startNo).append('|');
            sBuffer.append(endNo).append('|');
            sBuffer.append(acnt.getAccNo()).append('|');
            sBuffer.append(acnt.getAccName()).append('|');
            sBuffer.append(acnt.getCnaps()).append('|');
            sBuffer.append(info.getOtherInfo()).append('|');
            sBuffer.append("").append('|');
            sBuffer.append(info.getBankRefDate()).append('|');
            sBuffer.append(info.getBankRefKey()).append('|');
            sBuffer.append(info.getExplanation()).append('|');
            // The bank batch sequence id is written on every row and also goes into the file name,
            // where only the first note's value is used.
            sBuffer.append(info.getBankBatchSeqId()).append('|');
            sBuffer.append("").append('|');
            sBuffer.append("\r\n");
        }
        //需要做文件上传
        String fileContent = sBuffer.toString();
        String datestr = DateUtil.formatDate(new Date());
        // The file name is "05", the formatted current date, "B", the first note's bank batch
        // sequence id and ".txt"; with a batch id of 88 the name ends in "B88.txt".
        String fileName = "05" + datestr + "B" + receivableInfos[0].getBankBatchSeqId() + ".txt";
        NoteFileUtils fileUtils = new NoteFileUtils();
        // The FileInfoNode carries the content, name and MD5 that are reused below. The MD5 is
        // sent twice, as Msg_Smy in FILE_INFO and as MD5_Val in the common entity.
        FileInfoNode fileInfoNode = fileUtils.getFileInfoNodes(fileContent, fileName);
        // The upload runs before the packet is built. Any failure is rethrown as a service
        // exception with the cause attached, so no packet is returned when the upload fails.
        try {
            logger.info("支付请求文件上传开始:文件名=" + fileInfoNode.getFileName());
            fileUtils.uploadFile(fileInfoNode);
            logger.info("支付请求文件上传成功.文件内容：");
            logger.info(fileInfoNode.getFileContent());
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("生成支付请求文件上传文件失败",
                    "SigninImpl_1","ebg-note-banks-ccb-ccip", new Object[0]), e);
        }
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        Element headr = CommonPacker.packCommonHeader("P1CPEN023", Sequence.genSequence());
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");
        JDomExtUtils.addChild(body, common);
        root.addContent(headr);
        Element file = JDomExtUtils.addChild(common, "FILE_LIST_PACK");
        // FILE_NUM is fixed at 1 because pack writes exactly one detail file per request.
        JDomExtUtils.addChildCDData(file, "FILE_NUM", "1");
        Element fileInfo = JDomExtUtils.addChild(file, "FILE_INFO");
        JDomExtUtils.addChildCDData(fileInfo, "FILE_NAME", fileName);
        JDomExtUtils.addChildCDData(fileInfo, "Msg_Smy", fileInfoNode.getMd5());


        // The first note's operation code decides the answer type for the whole batch: 10 gives
        // 0003, 03 gives 0002, 02 gives 0001 and 20 gives 0014. Any other code, including null,
        // stops packing with a service exception that names it.
        String code = receivableInfos[0].getOperationCode();
        if ("10".equals(code)) {
            code = "0003";
        } else if ("03".equals(code)) {
            code = "0002";
        } else if ("02".equals(code)) {
            code = "0001";
        } else if ("20".equals(code)) {
            code = "0014";
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("暂不支持签收类型：%s",
                    "SigninImpl_2","ebg-note-banks-ccb-ccip", new Object[0]), code));
        }
        JDomExtUtils.addChildCDData(common, "Bl_Ansr_TpCd", code);
        // Txn_Tdnum is the note count, which equals the number of detail lines written to the
        // file.
        JDomExtUtils.addChildCDData(common, "Txn_Tdnum", receivableInfos.length + "");
        JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", receivableInfos[0].getDraftType());
        JDomExtUtils.addChildCDData(common, "Bl_Rmtr_Unn_Id_No", "");
        JDomExtUtils.addChildCDData(common, "Bl_Prtc_SgnSl_MtdCd", "PS01");
        JDomExtUtils.addChildCDData(common, "Bl_Prtc_Elc_Sgn", "");
        JDomExtUtils.addChildCDData(common, "MD5_Val", fileInfoNode.getMd5());
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rsp) {
        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        CCBHCBankResponse rsp_1 = CommonParser.getFrontResponse(rsp);
        if (!rsp_1.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s",
                    "SigninImpl_3","ebg-note-banks-ccb-ccip", new Object[0]),
                    rsp_1.getResponseCode(), rsp_1.getResponseMessage()));
        }
        rsp = rsp_1.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rsp);
        if (!bankResp.isSuccess()) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, bankResp.getResponseCode(), bankResp.getResponseMessage());
        } else {
            //获取返回包
            Element root = JDomExtUtils.string2Root(rsp, RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body, "response");
            //获取批次号
            String BkListNo1 = response.getChildText("Btch_No");
            //提交批次号
            EBGNoteReceivableUtils.setNoteBatchNo(receivableInfos, BkListNo1);
            //设置状态
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED, bankResp.getResponseCode(),
                    String.format(ResManager.loadKDString("提交银行成功%s", "SigninImpl_4","ebg-note-banks-ccb-ccip", new Object[0]),
                            bankResp.getResponseMessage()));
        }
        // Returns the request's own note list, the same list passed to the EBGNoteReceivableUtils
        // setters above.
        return receivableInfos;
    }
}
