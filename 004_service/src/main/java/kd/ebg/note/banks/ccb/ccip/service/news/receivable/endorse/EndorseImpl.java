/*
 * Submits a batch of bills for endorsement to CCB through a file upload followed by an XML
 * request, then reads the bank's reply. pack turns each note into one pipe-delimited row and
 * uploads the text file with NoteFileUtils. It then builds a P1CPEN021 transaction that names that
 * file and its MD5 digest. parse unwraps the front-end response and then the bank response. It
 * stamps the returned batch number and a payment state onto every note in the request. Later
 * status checks are delegated to QueryEndorseImpl through defaultQueryClass.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.receivable.endorse;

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

public class EndorseImpl extends AbstractNoteReceivableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseImpl.class);

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryEndorseImpl.class;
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
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String extra) {

        // Note 0 later supplies the file name's batch id and the batch's draft type, so the
        // request needs at least one note. An empty array fails at the file-name line.
        NoteReceivableInfo[] receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfosAsArray();
        // The endorser name, account number and CNAPS code come from the context account. Every
        // row in the file therefore has the same endorser.
        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();
        StringBuilder sBuffer = new StringBuilder();
        // The header row names the columns, and every data row below writes the same fields in the
        // same order, each followed by '|'. Rows end with CRLF.
        sBuffer.append(ResManager.loadKDString("#序号|电子票据号码|票据金额|出票日|到期日|背书不得转让标记|背书人名称|背书人账号|背书人开户行行号|背书人开户行名称|被背书人名称|被背书人账号|被背书人开户行行号|被背书人开户行名称|能否分包|背书金额|子票区间开始|子票区间开始|背书人备注|备注2|订单号码|业务批次号|其他处理意见|", "EndorseImpl_0","ebg-note-banks-ccb-ccip",new Object[0])).append("\r\n");
        for (int i = 0; i < receivableInfos.length; i++) {
            NoteReceivableInfo info = receivableInfos[i];
            // Row numbers are 1-based, so the first note is written as "1|".
            sBuffer.append(i + 1).append('|');//序号
            sBuffer.append(info.getBillNo()).append('|');//电子票据号码
            sBuffer.append(info.getAmount()).append('|');//票据金额
            sBuffer.append(LocalDateUtil.formatDate(info.getIssueDate())).append('|');//出票日
            sBuffer.append(LocalDateUtil.formatDate(info.getDueDate())).append('|');//到期日
            sBuffer.append(info.getTransferFlag()).append('|');//背书不得转让标记
            sBuffer.append(acnt.getAccName()).append('|');//背书人名称
            sBuffer.append(acnt.getAccNo()).append('|');//背书人账号
            sBuffer.append(acnt.getCnaps()).append('|');//背书人开户行行号
            // The endorser bank name column is written empty, which leaves two adjacent
            // separators.
            sBuffer.append("").append('|');//背书人开户行名称
            sBuffer.append(info.getPayeeAccName()).append('|');//被背书人名称
            sBuffer.append(info.getPayeeAccNo()).append('|');//被背书人账号
            sBuffer.append(info.getPayeeBankCnaps()).append('|');//被背书人开户行行号
            sBuffer.append("").append('|');//被背书人开户行名称
            String grdBag = info.getGrdBag();
            String startNo, endNo;
            // A note with no split flag is written as not splittable, with a sub-bill range of 0
            // to 0. For example, grdBag null gives "0|<amount>|0|0|". Otherwise the note's own
            // start and end numbers are used as given.
            if(StringUtils.isEmpty(grdBag)) {
                grdBag = "0";
                startNo = "0";
                endNo = "0";
            }else{
                startNo = info.getStartNo();
                endNo = info.getEndNo();
            }
            sBuffer.append(grdBag).append('|');//能否分包
            // The endorsement amount repeats the full bill amount, so each row endorses the whole
            // note or its whole given range.
            sBuffer.append(info.getAmount()).append('|');//背书金额
            sBuffer.append(startNo).append('|');//子票区间开始
            sBuffer.append(endNo).append('|');//子票区间结束
            sBuffer.append(info.getExplanation()).append('|');//背书人备注
            sBuffer.append("").append('|');//备注2
            sBuffer.append("").append('|');//订单号码
            sBuffer.append(info.getBankBatchSeqId()).append('|');//业务批次号
            sBuffer.append("").append('|');//其他处理意见

            // Each row keeps the trailing '|' after its last field before the line break.
            sBuffer.append("\r\n");
        }

        String fileContent = sBuffer.toString();
        NoteFileUtils noteFileUtils = new NoteFileUtils();
        String datestr = DateUtil.formatDate(new Date());
        String custid1 = RequestContextUtils.getBankParameterValue("custid");
        // The name is "05", then today's date as formatted by DateUtil, then "2", then the first
        // note's batch id, then ".txt". For a batch id of B1 this gives "05" + date + "2B1.txt".
        // The FILE_NAME element below must carry this same name.
        String fileName = "05"+datestr+"2"+receivableInfos[0].getBankBatchSeqId()+".txt";
        NoteFileUtils fileUtils = new NoteFileUtils();

        // The returned node holds the name, the content and the MD5 digest that are reused in the
        // XML request.
        FileInfoNode fileInfoNode = fileUtils.getFileInfoNodes(fileContent, fileName);
        // If the upload fails, it is rethrown as a service exception, so no XML request is built
        // for a file the bank never received.
        try{
            logger.info("支付请求文件上传开始:文件名=" + fileInfoNode.getFileName());
            fileUtils.uploadFile(fileInfoNode);
            logger.info("支付请求文件上传成功.文件内容：");
            logger.info(fileInfoNode.getFileContent());
        }catch (Exception e){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("生成支付请求文件上传文件失败","EndorseImpl_1","ebg-note-banks-ccb-ccip",new Object[0]),e);
        }

        // The header gets a fresh sequence, and the common entity gets another, so the two are
        // independent values.
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root,"Transaction_Body");
        Element headr = CommonPacker.packCommonHeader("P1CPEN021", Sequence.genSequence());
        Element common = PackerUtil.packComEntity(Sequence.genSequence(),"","0","200");
        JDomExtUtils.addChild(body,common);
        root.addContent(headr);

        // The file list always declares exactly one file, the one just uploaded.
        Element file = JDomExtUtils.addChild(common,"FILE_LIST_PACK");
        JDomExtUtils.addChildCDData(file,"FILE_NUM","1");
        Element fileInfo = JDomExtUtils.addChild(file,"FILE_INFO");
        JDomExtUtils.addChildCDData(fileInfo,"FILE_NAME",fileName);
        String md5val = fileInfoNode.getMd5();
        // The same MD5 value is written twice, here as Msg_Smy and below as MD5_Val.
        JDomExtUtils.addChildCDData(fileInfo,"Msg_Smy",md5val);

        JDomExtUtils.addChildCDData(common,"Btch_Txn_Tp", "0002"); //请固定为0002
        // The total count is the number of notes, which matches the number of data rows in the
        // file.
        JDomExtUtils.addChildCDData(common,"Txn_Tdnum",receivableInfos.length+"");//总笔数
        // The first note's draft type is sent as the type for the whole batch.
        JDomExtUtils.addChildCDData(common,"ExgBill_Plc_Bl_CtCd",receivableInfos[0].getDraftType());//票据分类
        JDomExtUtils.addChildCDData(common,"Bl_Rmtr_Unn_Id_No","");
        JDomExtUtils.addChildCDData(common,"Bl_Prtc_SgnSl_MtdCd","PS01");
        JDomExtUtils.addChildCDData(common,"Bl_Prtc_Elc_Sgn","");
        JDomExtUtils.addChildCDData(common,"MD5_Val",md5val);

        // The request is serialized with the request context charset. parse decodes the reply with
        // that same charset.
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());

    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rsp) {

        // The request's own list is updated in place and returned.
        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();

        // The reply is unwrapped in two layers. If the front-end layer fails, an exception
        // carrying its code and message is thrown, and no note state is changed.
        CCBHCBankResponse rsp1 = CommonParser.getFrontResponse(rsp);
        if(!rsp1.isSuccess()){
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s","EndorseImpl_2","ebg-note-banks-ccb-ccip",new Object[0]), rsp1.getResponseCode(),rsp1.getResponseMessage()));
        }

        // On front-end success the inner bank message replaces rsp, and the rest of the method
        // parses only that.
        rsp = rsp1.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rsp);
        // A bank-level rejection marks every note UNKNOWN instead of FAIL and passes on the bank's
        // code and message.
        if (!bankResp.isSuccess()) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN,
                    bankResp.getResponseCode(), bankResp.getResponseMessage());
        } else {
            Element root = JDomExtUtils.string2Root(rsp,RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root,"Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body,"response");

            // The single Btch_No from the reply is recorded as the batch number on every note.
            String BkListNo1 = response.getChildText("Btch_No");
            EBGNoteReceivableUtils.setNoteBatchNo(receivableInfos,  BkListNo1);

            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED,
                    bankResp.getResponseCode(), String.format(ResManager.loadKDString("提交银行成功%s","EndorseImpl_3","ebg-note-banks-ccb-ccip",new Object[0]), bankResp.getResponseMessage()));
        }
        return  receivableInfos;
    }
}
