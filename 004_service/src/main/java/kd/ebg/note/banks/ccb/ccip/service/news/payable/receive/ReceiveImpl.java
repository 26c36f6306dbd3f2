/*
 * Signs a batch of payable notes by writing a pipe-delimited file of bill numbers, uploading it,
 * and then sending an XML request (code P1CPEN021) that names the file and carries its MD5. The
 * upload happens inside pack, so the file is on the bank side before the request is sent. parse
 * checks the front-end wrapper and the bank response. On success it records the bank's batch
 * number on every note and marks all of them SUBMITED. The final per-bill result comes later from
 * QueryReceiveImpl, which defaultQueryClass returns.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.payable.receive;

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
 * 票据批量签收（上传签收文件）
 *
 */
public class ReceiveImpl extends AbstractNotePayableImpl {
    /**
     * Used in pack to trace the file upload and its content.
     */
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiveImpl.class);

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryReceiveImpl.class;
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
    public String pack(BankNotePayableRequest bankNotePayableRequest, String reqStr) {
        // The array must be non-empty: index 0 supplies the batch id in the file name and the
        // draft type.
        NotePayableInfo[] notePayableInfos = bankNotePayableRequest.getNotePayableInfosAsArray();
        StringBuilder sBuffer = new StringBuilder();
        // The header row is a localized string, and every row in the file ends with CRLF.
        sBuffer.append(ResManager.loadKDString("#电子票据号码|出票人备注|订单号|", "ReceiveImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]));
        sBuffer.append("\r\n");
        for(int i = 0;i<notePayableInfos.length;i++){
            NotePayableInfo info = notePayableInfos[i];
            // Each row holds bill number, explanation or empty if null, and an empty order number,
            // each followed by a pipe; bill 123 with no explanation gives "123|||" plus CRLF.
            sBuffer.append(info.getBillNo()).append('|');
            sBuffer.append(Objects.toString(info.getExplanation(), "")).append('|');
            sBuffer.append("").append('|');
            sBuffer.append("\r\n");
        }
        String fileContent = sBuffer.toString();
        String datestr = DateUtil.formatDate(new Date());
        // The file name is "05", then the formatted current date, then "5", then the first note's
        // bank batch seq id, then ".txt". Date text D with seq id 88 gives "05D588.txt".
        String fileName ="05" + datestr+"5"+notePayableInfos[0].getBankBatchSeqId()+".txt";
        NoteFileUtils fileUtils = new NoteFileUtils();
        // The node holds the content, name and MD5, and the same MD5 is sent as both Msg_Smy and
        // MD5_Val.
        FileInfoNode  fileInfoNode = fileUtils.getFileInfoNodes(fileContent,fileName);
        try {
            logger.info("支付请求文件上传开始:文件名="+fileInfoNode.getFileName());
            fileUtils.uploadFile(fileInfoNode);
            logger.info("支付请求文件上传成功.文件内容：");
            logger.info(fileInfoNode.getFileContent());
        }catch (Exception e){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("生成支付请求文件上传文件失败", "ReceiveImpl_1", "ebg-note-banks-ccb-ccip", new Object[0]), e);
        }
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        Element headr = CommonPacker.packCommonHeader("P1CPEN021", Sequence.genSequence());
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");
        JDomUtils.addChild(body, common);
        root.addContent(headr);
        Element file = JDomUtils.addChild(common, "FILE_LIST_PACK");
        // The count is fixed at 1 because one file carries the whole batch.
        JDomUtils.addChild(file, "FILE_NUM", "1");
        Element fileInfo = JDomUtils.addChild(file, "FILE_INFO");
        JDomExtUtils.addChildCDData(fileInfo, "FILE_NAME", fileName);    //模板文件名
        JDomExtUtils.addChildCDData(fileInfo, "Msg_Smy", fileInfoNode.getMd5());    //文件摘要
        JDomExtUtils.addChildCDData(common, "Btch_Txn_Tp", "0006");    //批量交易类型
        // The total count is the number of notes, which equals the number of data rows written to
        // the file.
        JDomExtUtils.addChildCDData(common, "Txn_Tdnum", notePayableInfos.length+"");  //交易总笔数
        // The first note's draft type stands for the whole batch.
        JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", notePayableInfos[0].getDraftType());    //票据交换种类
        JDomExtUtils.addChildCDData(common, "Bl_Rmtr_Unn_Id_No", "");	//票据汇票银行联行号
        JDomExtUtils.addChildCDData(common, "Bl_Prtc_SgnSl_MtdCd", "PS01");	//电票签名类型
        JDomExtUtils.addChildCDData(common, "Bl_Prtc_Elc_Sgn", "");	//电票签名数据块
        JDomExtUtils.addChildCDData(common, "MD5_Val", fileInfoNode.getMd5());	//文件摘要值
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());

    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        // The request's list is updated in place and returned.
        List<NotePayableInfo> notePayableInfos =bankNotePayableRequest.getNotePayableInfoList();
        //解析前置机报文格式
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(rspStr);
        if(!rsp.isSuccess()){
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s", "ReceiveImpl_2", "ebg-note-banks-ccb-ccip", new Object[0]),rsp.getResponseCode(),rsp.getResponseMessage()));
        }
        rspStr = rsp.getBankMsg();
        //解析银行响应报文
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        // A bank-level error marks all notes UNKNOWN, so their state is left for the query class
        // to settle.
        if(!bankResp.isSuccess()){
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN,bankResp.getResponseCode(),bankResp.getResponseMessage());
        }else{
            Element root = JDomExtUtils.string2Root(rspStr,RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root,"Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body,"response");
            // The batch number returned by the bank is stored on every note in the list.
            String BkListNo1 = response.getChildText("Btch_No");
            EBGNotePayableUtils.setBatchNo(notePayableInfos, BkListNo1);
            // SUBMITED, not SUCCESS: this reply only shows that the bank accepted the batch, and
            // each bill's outcome is read by QueryReceiveImpl.
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED,bankResp.getResponseCode(),String.format(ResManager.loadKDString("%s提交银行成功", "ReceiveImpl_3", "ebg-note-banks-ccb-ccip", new Object[0]), bankResp.getResponseMessage()));
        }
        return notePayableInfos;
    }
}
