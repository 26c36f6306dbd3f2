/*
 * Queries the bank for the face information of one note and turns the reply into a single Detail.
 * pack writes an XML request with a head and a body. The head carries terminal, customer,
 * operator, transaction code and login token. The body carries account, query type, note number
 * and sub-range. parse checks the outer and inner status codes and confirms that the returned note
 * number matches the request. It then copies the face, drawer, acceptor and payee fields into the
 * Detail. Last, parse runs EndorseInfoImpl with the same request to attach endorsement records. If
 * that call fails, the face data is still returned and an error flag is set.
 */
package kd.ebg.note.banks.boc.net.service.codeless.detail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

import org.jdom2.Element;

public class DetailInfoImpl extends AbstractNoteDetailImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(DetailInfoImpl.class);

    @Override
    public String getDeveloper() {
        return "ebgdev";
    }

    @Override
    public String getBizCode() {
        // The code goes into the head's trncod and also forms the element names, for example
        // "trn-b2e0687-rq" in the request and "trn-b2e0687-rs" in the reply.
        return "b2e0687";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票面信息查询","DetailInfoImpl_0","ebg-note-banks-boc-net",new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest){
        // It never matches a request by itself; NoteDetailPretreat refers to it by class name
        // through getInfoClass.
        return false;
    }

    @Override
    public String pack(BankNoteDetailRequest request, String extra) {

        BankAcnt acnt = request.getAcnt();

        // The login access is taken before the token is read, and the finally block releases it
        // whether packing succeeds or throws.
        LoginAccess loginAccess = LoginAccessManager.searchLock();
        try {

            String token;
            // When the bank login ID is "test", a fixed placeholder token is sent and the session
            // token is not read.
            if("test".equals(EBContext.getContext().getBankLoginID())){
                token = "testToken";
            } else {
                token = loginAccess.getToken();
            }
            Element root = BocNetUtils.createRoot();

            Element head = JDomUtils.addChild(root, "head");

            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", getBizCode());
            JDomUtils.addChild(head, "token", token);

            Element trans = JDomUtils.addChild(root, "trans");

            Element trn = JDomUtils.addChild(trans, "trn-" + getBizCode() + "-rq");

            // The inner element name is written literally and equals getBizCode() + "-rq", so it
            // must change together with the biz code.
            Element rq = JDomUtils.addChild(trn, "b2e0687-rq");

            JDomUtils.addChild(rq, "actacn", acnt.getAccNo());
            JDomUtils.addChild(rq, "querytype", "I1");
            JDomUtils.addChild(rq, "draftno", request.getBody().getNoteNo());
            // The sub-range is passed through unchanged from the request body, and parse later
            // reads scbintvl back from the reply.
            JDomUtils.addChild(rq, "scbintvl", request.getBody().getSubRange());

            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            loginAccess.unavailableRelease();
        }
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String responseStr) {

        // Capacity is 1 because a successful parse adds exactly one Detail; every failure path
        // throws before the add.
        List<Detail> result = new ArrayList<>(1);

        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());

        Element trans = root.getChild("trans");

        Element trn = trans.getChild("trn-" + getBizCode() + "-rs");

        Element status = trn.getChild("status");

        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        // The outer status accepts B001, B002 or B003. Any other code, including a missing one
        // (null), throws with the bank's message.
        if (!("B001".equals(rspcod) || "B003".equals(rspcod) || "B002".equals(rspcod))) {
            throw EBExceiptionUtil.serviceException(rspmsg);
        }

        Element rs = trn.getChild(getBizCode() + "-rs");

        // The inner status must exist and carry rspcod, since the first entry is read for the
        // codes and a missing element fails with an exception.
        List<Element> statusList = rs.getChildren("status");

        String another_rspCode = statusList.get(0).getChildTextTrim("rspcod");
        String another_rspMsg = statusList.get(0).getChildTextTrim("rspmsg");
        // The inner check is stricter and accepts only B001. If rspcod is absent, the code is null
        // and the equals call throws.
        if (!another_rspCode.equals("B001")) {
            throw EBExceiptionUtil.serviceException(another_rspMsg);
        }

        String draftno = rs.getChildTextTrim("draftno");
        // This rejects a reply that describes a different note. A missing draftno makes the equals
        // call throw.
        if (!draftno.equals(bankNoteDetailRequest.getBody().getNoteNo())) {
            throw EBExceiptionUtil.serviceException("error note number");
        }

        // The note status is the raw text of the second inner status element; the first one
        // holds rspcod and rspmsg.
        String billStatus = statusList.get(1).getText();

        Detail info = new Detail();
        info.setNoteStatus(billStatus);

        String drafttype = rs.getChildTextTrim("drafttype");
        info.setDraftType(drafttype);

        String amount = rs.getChildTextTrim("amount");
        info.setAmount(amount);

        String date = rs.getChildTextTrim("date");
        info.setIssueDate(date);

        String duedate = rs.getChildTextTrim("duedate");
        info.setDueDate(duedate);

        String transferflg = rs.getChildTextTrim("transferflg");
        info.setTransferFlag(transferflg);

        String memo = rs.getChildTextTrim("memo");
        info.setRemark(memo);

        String scbintvl = rs.getChildTextTrim("scbintvl");
        info.setSubRange(scbintvl);

        String blcrclsts = rs.getChildTextTrim("blcrclsts");
        info.setCirStatus(blcrclsts);


        // The drawee, acceptor and toactn blocks must all be present; getChild returns null for an
        // absent element, and the next read then throws.
        Element drawee = rs.getChild("drawee");

        String actnam = drawee.getChildTextTrim("actnam");
        info.setDrawerAccName(actnam);

        String actacn = drawee.getChildTextTrim("actacn");
        info.setDrawerAccNo(actacn);

        String ibknum = drawee.getChildTextTrim("ibknum");
        info.setDrawerCnapsCode(ibknum);

        String bknm = drawee.getChildTextTrim("bknm");
        info.setDrawerBankName(bknm);

        Element acceptor = rs.getChild("acceptor");

        String acceptorCnapsCode = acceptor.getChildTextTrim("ibknum");
        info.setAcceptorCnapsCode(acceptorCnapsCode);

        String acceptorAccNo = acceptor.getChildTextTrim("actacn");
        info.setAcceptorAccNo(acceptorAccNo);

        String acceptorAccName = acceptor.getChildTextTrim("actnam");
        info.setAcceptorAccName(acceptorAccName);

        String acceptorBankName = acceptor.getChildTextTrim("bknm");
        info.setAcceptorBankName(acceptorBankName);

        // The toactn block fills the payee fields, in the same ibknum, actacn, actnam, bknm order
        // as the acceptor block.
        Element toactn = rs.getChild("toactn");

        String payeeCnapsCode = toactn.getChildTextTrim("ibknum");
        info.setPayeeCnapsCode(payeeCnapsCode);

        String payeeAccNo = toactn.getChildTextTrim("actacn");
        info.setPayeeAccNo(payeeAccNo);

        String payeeName = toactn.getChildTextTrim("actnam");
        info.setPayeeAccName(payeeName);

        String payeeBankName = toactn.getChildTextTrim("bknm");
        info.setPayeeBankName(payeeBankName);

        // 查询背书信息并设置
        try {
            // This is a second bank round trip. The sides list is taken from the first Detail in
            // the response, so an empty details list throws here and lands in the catch block.
            EndorseInfoImpl endorseInfo = new EndorseInfoImpl();
            EBBankDetailResponse message = endorseInfo.doBiz(bankNoteDetailRequest);
            info.setNoteSidesInfo(message.getDetails().get(0).getNoteSidesInfo());
        } catch (Exception e) {
            logger.info("查询背面信息失败，票号{}，异常信息{}", draftno, e.getMessage(), e);
            // The face information is still returned; "Y" only marks that the endorsement side
            // could not be read.
            info.setIsNoteSidesError("Y");
        }

        result.add(info);

        return result;
    }

}
