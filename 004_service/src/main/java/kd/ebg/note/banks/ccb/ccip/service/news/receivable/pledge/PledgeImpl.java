/*
 * Builds a pledge batch for a bank, sends it and records the bank's first answer. pack turns each
 * note in the request into one pipe-separated row under a fixed header, with the pledgor taken
 * from the request context's account. It uploads that text as a file, then builds an XML request
 * that carries the row count and the file's MD5. parse checks the front-end wrapper first, then
 * the bank's status, and on success stamps the returned batch number and a submitted state on
 * every note. Later status checks are done by QueryPledgeImpl.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.receivable.pledge;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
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

public class PledgeImpl extends AbstractNoteReceivableImpl {

    private static final String EBG_NOTE_BANKS_CCB_CCIP = "ebg-note-banks-ccb-ccip";

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(PledgeImpl.class);

    @Override
    public int getBatchSize() {
        return 0;
    }

    /**
     * Points the framework at QueryPledgeImpl, the class that later asks the bank for the status
     * of each pledged note after this submission.
     */
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPledgeImpl.class;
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

    /**
     * The steps must run in this order: build the file text, upload it, and only then build the
     * XML, because the XML needs the MD5 of the uploaded file. Index 0 is read for the file name
     * and draft type, so the request needs at least one note, and the whole batch is described by
     * the first note's values.
     */
    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String extraInfo) {
        NoteReceivableInfo[] receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfosAsArray();
        // Every row uses this one context account as the pledgor, so all rows in a batch share the
        // same pledgor name, account and bank code.
        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();
        //文件内容：表头在前，数据行在后
        StringBuilder sBuffer = new StringBuilder();
        sBuffer.append(ResManager.loadKDString("#序号|电子票据号码|金额|到期日|出质人备注|出质人类别|出质人名称|出质人账号|出质人开户行|质权人名称|质权人账号|质权人开户行|质权人开户行名称|能否分包|质押金额|子票区间开始|子票区间结束|备注|备注2|业务批次号|其他处理意见|", "PledgeImpl_0", EBG_NOTE_BANKS_CCB_CCIP,
                new Object[]{}));
        sBuffer.append("\r\n");
        // Rows are numbered from 1, so three notes give sequence numbers 1, 2 and 3, and the count
        // of 3 sent as Txn_Tdnum matches them. Each field ends with '|', the last one too, which
        // matches the header's trailing '|'. Each row ends with CRLF.
        for (int i = 0; i < receivableInfos.length; i++) {
            NoteReceivableInfo info = receivableInfos[i];
            sBuffer.append(i + 1).append('|');
            sBuffer.append(info.getBillNo()).append('|');//电子票据号码
            sBuffer.append(info.getAmount().toString()).append('|');//金额
            sBuffer.append(LocalDateUtil.formatDate(receivableInfos[i].getDueDate())).append('|');//到期日
            // The note's explanation is written twice, here as the pledgor remark and again in the
            // plain remark column.
            sBuffer.append(info.getExplanation()).append('|');                  //出质人备注
            // The pledgor is the request account, with category RC01 as in the accept file.
            sBuffer.append("RC01").append('|');                                 //出质人类别
            sBuffer.append(acnt.getAccName()).append('|');                      //出质人名称
            sBuffer.append(acnt.getAccNo()).append('|');                        //出质人账号
            sBuffer.append(acnt.getCnaps()).append('|');                        //出质人开户行
            sBuffer.append(info.getPayeeAccName()).append('|');                 //质权人名称
            sBuffer.append(info.getPayeeAccNo()).append('|');                   //质权人账号
            sBuffer.append(info.getPayeeBankCnaps()).append('|');               //质权人开户行
            sBuffer.append(info.getPayeeBankName()).append('|');               //质权人开户行名称
            String grdBag = info.getGrdBag();
            String startNo, endNo;
            // A note with no split flag is written as not splittable, with sub-bill range 0 to 0.
            // Otherwise the flag and the note's own start and end numbers are written exactly as
            // given, for example 1, 1 and 10000.
            if (StringUtils.isEmpty(grdBag)) {
                grdBag = "0";
                startNo = "0";
                endNo = "0";
            } else {
                startNo = info.getStartNo();
                endNo = info.getEndNo();
            }
            sBuffer.append(grdBag).append('|');                               //能否分包，为空时填0
            // The pledge amount is the note's full amount, the same value as the amount column, so
            // the whole note is pledged.
            sBuffer.append(info.getAmount()).append('|');                     //质押金额
            sBuffer.append(startNo).append('|');               //子票区间开始
            sBuffer.append(endNo).append('|');                 //子票区间结束
            sBuffer.append(info.getExplanation()).append('|');           //备注
            sBuffer.append("").append('|');                                    //备注2
            sBuffer.append(info.getBankBatchSeqId()).append('|');                                 //业务批次号
            sBuffer.append("").append('|');                                    //其他处理意见
            sBuffer.append("\r\n");
        }
        String fileContent = sBuffer.toString();
        String datestr = DateUtil.formatDate(new Date());
        // The file name joins fixed parts, today's formatted date and the first note's batch
        // sequence id, so the name depends on the day and on the first note only.
        String fileName = "05" + datestr + "7" + receivableInfos[0].getBankBatchSeqId() + ".txt";
        NoteFileUtils fileUtils = new NoteFileUtils();
        // The returned node holds the name, the content and the MD5 that is used later for
        // MD5_Val.
        FileInfoNode fileInfoNode = fileUtils.getFileInfoNodes(fileContent,fileName);
        try {
            logger.info("支付请求文件上传开始:文件名=" + fileInfoNode.getFileName());
            fileUtils.uploadFile(fileInfoNode);
            logger.info("支付请求文件上传成功.文件内容：");
            logger.info(fileInfoNode.getFileContent());
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("生成支付请求文件上传文件失败", "PledgeImpl_1", EBG_NOTE_BANKS_CCB_CCIP,
                    new Object[]{}), e);
        }
        Element root = new Element("Transaction");//请求根节点
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");       //  请求正体
        //报文公共请求头
        Element headr = CommonPacker.packCommonHeader("P1CPEN021", Sequence.genSequence());
        //报文公共请求体
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");
        //业务报文信息
        JDomExtUtils.addChild(body, common);
        // The header is added after Transaction_Body, so in the output the body element comes
        // before the header.
        root.addContent(headr);
        JDomExtUtils.addChildCDData(common,"Btch_Txn_Tp","0013");
        JDomExtUtils.addChildCDData(common,"Txn_Tdnum",receivableInfos.length+"");
        // The draft type comes from the first note only, so all notes in the batch are assumed to
        // share it.
        JDomExtUtils.addChildCDData(common,"ExgBill_Plc_Bl_CtCd",receivableInfos[0].getDraftType());
        JDomExtUtils.addChildCDData(common,"Bl_Rmtr_Unn_Id_No","");
        JDomExtUtils.addChildCDData(common,"Bl_Prtc_SgnSl_MtdCd","PS01");
        JDomExtUtils.addChildCDData(common,"Bl_Prtc_Elc_Sgn","");
        JDomExtUtils.addChildCDData(common,"MD5_Val",fileInfoNode.getMd5());


        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rsp) {
        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();

        CCBHCBankResponse rsp1 = CommonParser.getFrontResponse(rsp);
        if (!rsp1.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s", "PledgeImpl_2", EBG_NOTE_BANKS_CCB_CCIP, new Object[0]), rsp1.getResponseCode(), rsp1.getResponseMessage()));
        }
        // From here on rsp holds only the inner bank message, and the bank status and the XML
        // parse below both read it.
        rsp = rsp1.getBankMsg();

        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rsp);//银行返回报文的状态

        if (!bankResp.isSuccess()) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, bankResp.getResponseCode(), bankResp.getResponseMessage());
        } else {
            Element root = JDomExtUtils.string2Root(rsp, RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body, "response");
            // One batch number from the response is written onto every note in the request.
            String BkListNo1=response.getChildText("Btch_No");
            EBGNoteReceivableUtils.setNoteBatchNo(receivableInfos,BkListNo1);
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED, bankResp.getResponseCode(), String.format(ResManager.loadKDString("提交银行成功%s", "PledgeImpl_3", EBG_NOTE_BANKS_CCB_CCIP, new Object[0]), bankResp.getResponseMessage()));
        }
        // The request's own list is returned after being changed in place. No new list is built.
        return receivableInfos;
    }
}
