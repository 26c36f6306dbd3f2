/*
 * Sends a batch of discount requests to the bank in two steps and reads back the bank's first
 * reply. pack writes a pipe-separated text file with a header row and one row per note, uploads
 * it, and then builds an XML Transaction message (code P1ECDS221) that names that file and carries
 * its MD5. parse checks the front-end reply first and then the bank reply, and it stamps every
 * note in the request with one shared state. defaultQueryClass names QueryDiscountImpl as the
 * class that later polls for the outcome of each note.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.receivable.discount;

import java.time.LocalDate;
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

public class DiscountImpl extends AbstractNoteReceivableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(DiscountImpl.class);

    @Override
    public int getBatchSize() {
        return 0;
    }

    /**
     * Points to QueryDiscountImpl, whose query message sends the first note's Obssid as Btch_No.
     */
    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryDiscountImpl.class;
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

    /**
     * Accepts every note unconditionally, so none of the note's fields decide whether this
     * implementation handles it.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    /**
     * Has a side effect before it returns: the file is uploaded first, and only then is the XML
     * built. Each call also draws two fresh values from Sequence, one for the header and one for
     * the common entity.
     */
    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String extra) {

        // The array order sets each row's serial number and the order of rows in the file.
        NoteReceivableInfo[] receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfosAsArray();
        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();
        StringBuilder sBuffer = new StringBuilder();
        //首行
        sBuffer.append(ResManager.loadKDString("#序号|电子票据号码|子票区间开始|子票区间结束|票据金额|出票日|到期日|贴现日期|贴现种类|贴现金额|贴现利率|贴现利息|贴现实付金额|贴现不得转让标记|贴现交易合同编号|贴现发票号码|贴出人备注|批次号|入账账号|入账开户行|入账开户行名称|贴现申请人名称|贴现申请人账号|贴现申请人开户行行号|贴现申请人开户行名称|贴入人名称|贴入人账号|贴入人开户行行号|贴入人开户行名称|付息方式|付息人名称|付息人账号|付息比例|备注2|清算方式|业务批次号|其他处理意见|", "DiscountImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]));
        // The header row and every data row end in CRLF. Each row must keep the column order of
        // the header text, because a column is found only by its position between the '|'
        // separators.
        sBuffer.append("\r\n");
        // The serial column is i + 1, so rows are numbered from 1. For example, the third note
        // gets serial 3.
        for (int i = 0; i < receivableInfos.length; i++) {
            NoteReceivableInfo info = receivableInfos[i];
            //序列号
            sBuffer.append(i + 1).append('|');
            //票据号码
            sBuffer.append(info.getBillNo()).append('|');

            //子票区间开始
            //子票区间结束
            String startNo;
            String endNo;
            // If the note has no grdBag value, both sub-ticket range columns are written as "0".
            // Otherwise the note's own start and end numbers are used, even if they are null.
            String grdBag = info.getGrdBag();
            if (StringUtils.isEmpty(grdBag)) {
                startNo = "0";
                endNo = "0";
            } else {
                startNo = info.getStartNo();
                endNo = info.getEndNo();
            }
            sBuffer.append(startNo).append('|');
            sBuffer.append(endNo).append('|');

            //票据金额
            sBuffer.append(info.getAmount()).append('|');
            //出票日
            sBuffer.append(LocalDateUtil.formatDate(info.getIssueDate())).append('|');
            //到期日
            sBuffer.append(LocalDateUtil.formatDate(info.getDueDate())).append('|');
            //贴现日期
            sBuffer.append(LocalDateUtil.formatDate(LocalDate.now())).append('|');
            //贴现种类
            sBuffer.append("RM00").append('|');
            //贴现金额
            sBuffer.append(info.getDisCountAmount()).append('|');
            //贴现利率

            Double rate = Double.parseDouble(info.getDisCountRate()) / 100;
            // The rate arrives as percent text and is divided by 100, so "3.5" is written as 0.035
            // through Double.toString. Non-numeric text throws NumberFormatException, and null
            // throws NullPointerException.
            sBuffer.append(rate.toString()).append('|');
            //贴现利息
            sBuffer.append(info.getInterest()).append('|');
            //贴现实付金额
            sBuffer.append(info.getDisCountAmount()).append('|');
            //贴现不得转让标记
            sBuffer.append(info.getTransferFlag()).append('|');
            //贴现交易合同编号
            sBuffer.append("").append('|');
            //贴现发票号码
            sBuffer.append("").append('|');
            //贴出人备注
            sBuffer.append(info.getExplanation()).append('|');
            //批次号
            sBuffer.append("").append('|');
            //入账账号
            sBuffer.append(info.getAcceptorAccNo()).append('|');
            //入账开户行
            sBuffer.append(info.getAcceptorBankCnaps()).append('|');
            //入账开户行名称
            sBuffer.append("").append('|');
            //贴现申请人名称
            sBuffer.append(acnt.getAccName()).append('|');
            //贴现申请人账号
            sBuffer.append(acnt.getAccNo()).append('|');
            //贴现申请人开户行行号
            sBuffer.append(acnt.getCnaps()).append('|');
            //贴现申请人开户行名称
            sBuffer.append("").append('|');
            //贴现入人名称
            sBuffer.append(info.getPayeeAccName()).append('|');
            //贴现入人账号
            if ((!StringUtils.isEmpty(info.getAcceptorBankCnaps())) && (!StringUtils.isEmpty(info.getPayeeBankCnaps())) && (info.getAcceptorBankCnaps().equals(info.getPayeeBankCnaps()))) {
                //入账行与贴入行一致时账号取0
                logger.info("入账行" + info.getAcceptorBankCnaps() + "贴入行" + info.getPayeeBankCnaps() + ",一致");
                // When both CNAPS codes are present and equal, the counterparty account column
                // becomes "0" instead of the payee account.
                sBuffer.append("0").append('|');

            } else {
                // This branch is reached if either CNAPS code is empty or the two codes differ.
                sBuffer.append(info.getPayeeAccNo()).append('|');
            }
            //贴现入人开户行行号
            sBuffer.append(info.getPayeeBankCnaps()).append('|');
            //贴现入人开户行名称
            sBuffer.append("").append('|');
            // Only a discountType of exactly "2" writes method "2" together with the payer's name
            // and account. Any other value, including null, falls to the else branch.
            if ("2".equals(info.getDiscountType())) {
                //付息方式
                sBuffer.append("2").append('|');
                //付息人名称
                sBuffer.append(info.getDiscountAccName()).append('|');
                //付息人账号
                sBuffer.append(info.getDiscountAccNo()).append('|');
            } else {
                // In the else branch, method "1" is written and the payer name and account columns
                // are left blank.
                sBuffer.append("1").append('|');
                //付息人名称
                sBuffer.append("").append('|');
                //付息人账号
                sBuffer.append("").append('|');
            }

            //付息比例
            sBuffer.append("").append('|');
            //备注2
            sBuffer.append("").append('|');
            //清算方式
            sBuffer.append("SM00").append('|');
            //业务批次号
            sBuffer.append(info.getBankBatchSeqId()).append('|');
            //其他处理意见
            sBuffer.append("").append('|');
            //行尾
            sBuffer.append("\r\n");
        }
        //上送文件内容
        String fileContent = sBuffer.toString();
        NoteFileUtils fileUtils = new NoteFileUtils();

        // Uses the current date, in the format DateUtil.formatDate defines, for the file name.
        String datestr = DateUtil.formatDate(new Date());
        //获取上送的custid
        String custid = RequestContextUtils.getBankParameterValue("custid");

        // The name is built from fixed pieces, the date and the custid bank parameter. The same
        // name is placed in FILE_NAME below, which lets the bank match the message to the uploaded
        // file.
        String fileName = "05" + datestr + "3" + custid + ".txt";
        NoteFileUtils fileUtils1 = new NoteFileUtils();

        // The returned node holds the name, content and MD5. That MD5 is later written into both
        // Msg_Smy and MD5_Val.
        FileInfoNode fileInfoNode = fileUtils1.getFileInfoNodes(fileContent, fileName);
        try {

            logger.info("支付请求文件上传开始:文件名=" + fileInfoNode.getFileName());
            // If the upload fails, the exception is wrapped as a service exception with its cause
            // kept, and pack ends without producing any XML.
            fileUtils1.uploadFile(fileInfoNode);
            logger.info("支付请求文件上传成功.文件内容：");
            logger.info(fileInfoNode.getFileContent());

        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("生成支付请求文件上传文件失败", "DiscountImpl_1", "ebg-note-banks-ccb-ccip", new Object[0]), e);
        }

        Element root = new Element("Transaction");

        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        //报文头
        Element headr = CommonPacker.packCommonHeader("P1ECDS221", Sequence.genSequence());
        //添加通用业务报文体
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");
        //设置业务体内容
        JDomExtUtils.addChild(body, common);
        root.addContent(headr);
        // The file list declares exactly one file, which matches the single upload above.
        Element file = JDomExtUtils.addChild(common, "FILE_LIST_PACK");
        JDomExtUtils.addChildCDData(file, "FILE_NUM", "1");
        Element fileInfo = JDomExtUtils.addChild(file, "FILE_INFO");
        JDomExtUtils.addChildCDData(fileInfo, "FILE_NAME", fileName);
        JDomExtUtils.addChildCDData(fileInfo, "Msg_Smy", fileInfoNode.getMd5());
        JDomExtUtils.addChildCDData(common, "Btch_Txn_Tp", "0003");
        // Txn_Tdnum equals the number of data rows in the file. The next element takes the draft
        // type from the first note only, so the request must hold at least one note.
        JDomExtUtils.addChildCDData(common, "Txn_Tdnum", receivableInfos.length + "");
        //设置票据种类
        JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", receivableInfos[0].getDraftType());
        JDomExtUtils.addChildCDData(common, "Bl_Rmtr_Unn_Id_No", "");

        JDomExtUtils.addChildCDData(common, "Bl_Prtc_SgnSl_MtdCd", "PS01");
        JDomExtUtils.addChildCDData(common, "Bl_Prtc_Elc_Sgn", "");

        JDomExtUtils.addChildCDData(common, "MD5_Val", fileInfoNode.getMd5());

        // Serialized with the request charset, the same charset parse uses to read the reply.
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * Updates the request's own notes in place and returns that same list.
     */
    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rsp) {

        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        CCBHCBankResponse frontResp = CommonParser.getFrontResponse(rsp);
        // A failure at the front-end layer throws instead of setting any note state.
        if (!frontResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s", "DiscountImpl_2", "ebg-note-banks-ccb-ccip", new Object[0]), frontResp.getResponseCode(), frontResp.getResponseMessage()));
        }
        // From here rsp holds only the inner bank message. Both the bank response check and the
        // XML parsing read this value.
        rsp = frontResp.getBankMsg();

        //解析银行回盘报文
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rsp);

        // A bank-level rejection sets every note to UNKNOWN with the bank's code and message, and
        // no exception is thrown.
        if (!bankResp.isSuccess()) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, bankResp.getResponseCode(), bankResp.getResponseMessage());
        } else {
            Element root = JDomExtUtils.string2Root(rsp, RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body, "response");


            // The bank's single Btch_No is given to every note. All notes are then marked
            // SUBMITED, with the message built from the success prefix plus the bank message.
            String batchNo = response.getChildText("Btch_No");
            EBGNoteReceivableUtils.setNoteBatchNo(receivableInfos, batchNo);
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED, bankResp.getResponseCode(), String.format(ResManager.loadKDString("提交银行成功%s", "DiscountImpl_3", "ebg-note-banks-ccb-ccip", new Object[0]), bankResp.getResponseMessage()));

        }
        return receivableInfos;
    }
}
