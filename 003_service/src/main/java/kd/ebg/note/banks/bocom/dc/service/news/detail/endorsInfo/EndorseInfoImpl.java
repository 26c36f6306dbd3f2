/*
 * Queries a note's face data and endorsement history from the bank's direct-connect interface
 * under business code 420102. pack turns a detail request into request XML through NoteInfoPacker.
 * parse checks the reply code, fills one Detail from the body's face fields and attaches
 * endorsement entries from NoteInfoParser. getMessage is a standalone path: it packs the request,
 * sends it over an exchange connection, reads the reply and returns only the endorsement entries.
 * Both paths share the packer and the parser, so the request and reply formats are handled in one
 * place.
 */
package kd.ebg.note.banks.bocom.dc.service.news.detail.endorsInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_Parser;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

/**
 * 票面信息查询
 */
public class EndorseInfoImpl extends AbstractNoteDetailImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseInfoImpl.class);

    /**
     * Sends the request and returns the endorsement entries for one note. It opens a connection
     * from the auto-initialised factory, writes the packed XML, reads the full reply and hands it
     * to NoteInfoParser. A reply whose code is not success yields an empty list rather than an
     * error, because the parser returns empty in that case. Any failure in sending, reading or
     * parsing is wrapped into a service exception whose message carries the original text when
     * there is one.
     */
    public List<NoteSidesInfo> getMessage(String billNo, String accNo, String startNo, String endNo) {
        List<NoteSidesInfo> list = new ArrayList<NoteSidesInfo>();
        try {
            NoteInfoPacker packer = new NoteInfoPacker();
            NoteInfoParser parse = new NoteInfoParser();
            String rspStr = "";
            String rqstStr = packer.packNoteInfoRequest(billNo, accNo, startNo, endNo);
            logger.info("发送数据"+rqstStr);
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            IConnection conn = factory.createExchangeConnection();
            conn.openConnection();
            // The reply is read only after sendFully returns, so the whole request is written
            // before reading starts.
            try (OutputStream os = conn.getOutputStream()) {
                IOUtils.sendFully(os, rqstStr);
                try (InputStream is = conn.getInputStream()) {
                    rspStr = IOUtils.readFully(is);
                    logger.info("接收到数据"+rspStr);
                    list.addAll(parse.parseNoteInfoResponse(rspStr));
                    conn.closeConnection();
                } catch (Exception e) {
                    // Read and parse failures are wrapped here, and each enclosing catch wraps
                    // them again. The message gets the ":%s" form only when the caught exception
                    // has a non-empty message.
                    String errorMsg = ResManager.loadKDString("背面信息查询出现异常", "EndorseInfoImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
                    if (!StringUtils.isEmpty(e.getMessage())) {
                        errorMsg = String.format(ResManager.loadKDString("背面信息查询出现异常:%s", "EndorseInfoImpl_1", "ebg-note-banks-bocom-dc", new Object[0]), e.getMessage());
                    }
                    throw EBExceiptionUtil.serviceException(errorMsg, e);
                }
            } catch (Exception e) {
                String errorMsg = ResManager.loadKDString("背面信息查询出现异常", "EndorseInfoImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
                if (!StringUtils.isEmpty(e.getMessage())) {
                    errorMsg = String.format(ResManager.loadKDString("背面信息查询出现异常:%s", "EndorseInfoImpl_1", "ebg-note-banks-bocom-dc", new Object[0]), e.getMessage());
                }
                throw EBExceiptionUtil.serviceException(errorMsg, e);
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        return list;
    }

    public String getDeveloper() {
        return null;
    }

    /**
     * Must be the same code that NoteInfoPacker puts into the request root, "420102".
     */
    public String getBizCode() {
        return "420102";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("票面信息查询", "EndorseInfoImpl_2", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    /**
     * Returns true for every request, without looking at its content.
     */
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return true;
    }

    /**
     * Maps the bank request onto the packer: the note number comes from the body, the account
     * number from the request's account, and the start and end numbers from the body. extra is not
     * used.
     */
    public String pack(BankNoteDetailRequest request, String extra) {
        BankNoteDetailRequestBody info = request.getBody();
        NoteInfoPacker packer = new NoteInfoPacker();
        return packer.packNoteInfoRequest(info.getNoteNo(), request.getAcnt().getAccNo(), info.getStartNo(), info.getEndNo());
    }

    /**
     * Always returns a list holding exactly one Detail. The root is parsed with the context
     * charset and the header is checked through BOCOM_DC_Parser. Any code other than "0000" is
     * logged and thrown together with the bank's message. On success, the same reply string is
     * parsed again by NoteInfoParser to get the endorsement list, and each face field is copied
     * from a trimmed child of body.
     */
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String rspStr) {
        List<Detail> result = new ArrayList<>(1);
        Detail detail = new Detail();
        result.add(detail);
        // This is the same context charset the packer uses to serialize the request.
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(rspStr, encoding);
        // body is looked up before the code check but is only read in the success branch.
        Element body = root.getChild("body");
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(root);
        if (!rsp.getResponseCode().equals("0000")) {
            logger.info("票面查询出现异常");
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("票面查询出现异常%s", "EndorseInfoImpl_3", "ebg-note-banks-bocom-dc", new Object[0]), rsp.getResponseMessage()));
        } else {
            NoteInfoParser parse = new NoteInfoParser();
            List<NoteSidesInfo> noteSidesInfos = parse.parseNoteInfoResponse(rspStr);
            detail.setNoteSidesInfo(noteSidesInfos);
//            tp-票据类型
            String transType = body.getChildTextTrim("Tp");
            detail.setDraftType(transType);
//            IsseAmt-签发金额
            String isseAmt = body.getChildTextTrim("IsseAmt");
            detail.setAmount(isseAmt);
//            ccy ---币种
            String ccy = body.getChildTextTrim("Ccy");
            detail.setCurrency(ccy);
//            issueDate-出票日
            String isseDt = body.getChildTextTrim("IsseDt");
            detail.setIssueDate(isseDt);
//            dueDate -到期日
            String dueDt = body.getChildTextTrim("DueDt");
            detail.setDueDate(dueDt);
//            transferFlag  禁止转让标记
            String banEndrsmtMk = body.getChildTextTrim("BanEndrsmtMk");
            detail.setTransferFlag(banEndrsmtMk);
//            sts ---票据状态
            String sts = body.getChildTextTrim("Sts");
            detail.setNoteStatus(sts);
//            drwrAcctId 出票人账号
            String drwrAcctId = body.getChildTextTrim("DrwrAcctId");
            detail.setDrawerAccNo(drwrAcctId);
//            drwrNm 出票人户名
            String drwrNm = body.getChildTextTrim("DrwrNm");
            detail.setDrawerAccName(drwrNm);
//            drwrAcctSvcrNm 出票人开户行名称
            String drwrAcctSvcrNm = body.getChildTextTrim("DrwrAcctSvcrNm");
            detail.setDrawerBankName(drwrAcctSvcrNm);
//            pyeeAcctId 收款人账号
            String pyeeAcctId = body.getChildTextTrim("PyeeAcctId");
            detail.setPayeeAccNo(pyeeAcctId);
//            pyeeAcctNm 收款人户名
            String pyeeAcctNm = body.getChildTextTrim("PyeeAcctNm");
            detail.setPayeeAccName(pyeeAcctNm);
//            pyeeAcctSvcrNm 收款人开户行名称
            String pyeeAcctSvcrNm = body.getChildTextTrim("PyeeAcctSvcrNm");
            detail.setPayeeBankName(pyeeAcctSvcrNm);
//            accptrAcctId 承兑人账号
            String accptrAcctId = body.getChildTextTrim("AccptrAcctId");
            detail.setAcceptorAccNo(accptrAcctId);
//            accptrNm 承兑人户名
            String accptrNm = body.getChildTextTrim("AccptrNm");
            detail.setAcceptorAccName(accptrNm);
//            accptrAcctSvcrNm 承兑人开户行名称
            String accptrAcctSvcrNm = body.getChildTextTrim("AccptrAcctSvcrNm");
            detail.setAcceptorBankName(accptrAcctSvcrNm);
//            hldrAcctId 持票人账号
            String hldrAcctId = body.getChildTextTrim("HldrAcctId");
            detail.setHolderAccNo(hldrAcctId);
//            hldrAcctSvcrNm 持票人开户行名称
            String hldrAcctSvcrNm = body.getChildTextTrim("HldrAcctSvcrNm");
            detail.setHolderBankName(hldrAcctSvcrNm);
//            drwrAcctSvcr 出票人开户行  CNAPS行号
            String drwrAcctSvcr = body.getChildTextTrim("DrwrAcctSvcr");
            detail.setDrawerCnapsCode(drwrAcctSvcr);
//            pyeeAcctSvcr 收款人开户行  CNAPS行号
            String pyeeAcctSvcr = body.getChildTextTrim("PyeeAcctSvcr");
            detail.setPayeeCnapsCode(pyeeAcctSvcr);
//            accptrAcctSvcr 承兑人开户行CNAPS行号
            String accptrAcctSvcr = body.getChildTextTrim("AccptrAcctSvcr");
            detail.setAcceptorCnapsCode(accptrAcctSvcr);
//            hldrAcctSvcr 持票人开户行    CNAPS行号
            String hldrAcctSvcr = body.getChildTextTrim("HldrAcctSvcr");
            detail.setHolderCnapsCode(hldrAcctSvcr);
//            noteFlag 票据介质
            String noteFlag = body.getChildTextTrim("NoteFlag");
            // The request always sends NoteFlag "1"; the value in the reply is stored as-is in the
            // grdBag property.
            detail.setGrdBag(noteFlag);
//          NoteStart--起始票号
            String noteStart = body.getChildTextTrim("NoteStart");
            // The start and end numbers are copied from the reply, not from the request that was
            // sent.
            detail.setStartNo(noteStart);
//            NoteEnd--结束票号
            String noteEnd = body.getChildTextTrim("NoteEnd");
            detail.setEndNo(noteEnd);
//            票据流向标志
            String flowFlag = body.getChildTextTrim("FlowFlag");
            // The flow flag is stored as the circulation status without any mapping.
            detail.setCirStatus(flowFlag);
        }
        return result;
    }

}
