/*
 * Builds the bank's signed pledge request for receivable notes and reads its reply, accepting only
 * pledges where this bank is the pledgee. pack checks the pledgee name and builds an XML body with
 * pledger and pledgee details, one list entry per note and the summed amount. It then signs that
 * body and wraps it with transaction code FE09. parse checks the response code, validates the
 * signature on non-error replies and saves the returned businessId as the bank reference key.
 * QueryPledgeNoteReceivableImpl later uses that key to build the batch number when it polls the
 * pledge status.
 */
package kd.ebg.note.banks.spdb.dc.services.note.receivable.pledge;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.note.banks.spdb.dc.services.util.Packer;
import kd.ebg.note.banks.spdb.dc.services.util.Parser;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.banks.spdb.dc.services.util.Utils;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class PledgeNoteReceivableImpl extends AbstractNoteReceivableImpl {
    @Override
    public int getBatchSize() {
        // Declares a batch size of one. pack still loops over every note in the request, but it
        // takes the pledgee details and the eDrawerNo value from the first note.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Status of a submitted pledge is polled through QueryPledgeNoteReceivableImpl, which
        // depends on the businessId that parse stores as the bank reference key.
        return QueryPledgeNoteReceivableImpl.class;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        int length = receivableInfos.size();
        BankAcnt acnt = request.getAcnt();

        // The pledgee name is read from the first note, so an empty note list throws here before
        // the name check runs.
        String name = receivableInfos.get(0).getPayeeAccName();

        // The pledgee's name must contain one of the two bank-name strings, otherwise the request is
        // rejected before any message is built. A null pledgee name throws here.
        if (!name.contains(ResManager.loadKDString("浦发", "PledgeNoteReceivableImpl_0", "ebg-note-banks-spdb-dc", new Object[0])) && !name.contains(ResManager.loadKDString("上海浦东", "PledgeNoteReceivableImpl_1", "ebg-note-banks-spdb-dc", new Object[0]))) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("质押业务只做本行为质权人的质押业务", "PledgeNoteReceivableImpl_2", "ebg-note-banks-spdb-dc", new Object[0]));
        }

        NoteReceivableInfo info = receivableInfos.get(0);
        BigDecimal totalAmount = BigDecimal.ZERO;

        Element body = new Element("body");

        String transID = BankBusinessConfig.getPayMasterID(request.getAcnt().getAccNo());       //按账号取配置的transMasterID，为空时取银行参数masterIds
        // Only a null id falls back to the masterIds bank parameter; any other configured value,
        // including an empty one, is sent as it is.
        if (transID == null) {
            JDomUtils.addChild(body, "transMasterID", RequestContextUtils.getBankParameterValue("masterIds"));
        } else {
            JDomUtils.addChild(body, "transMasterID", transID);
        }
        //空字段
        JDomUtils.addChild(body, "eBillBatchNo");
        // The note count comes from the request list size and is formatted through Utils.fixed to
        // width 4 with a space as the fill character.
        JDomUtils.addChild(body, "totalNumber", Utils.fixed(length + "", " ", 4, false));
        JDomUtils.addChild(body, "pledgerName", acnt.getAccName());
        JDomUtils.addChild(body, "pledgerType", "RC01");
        JDomUtils.addChild(body, "acctNo", acnt.getAccNo());
        JDomUtils.addChild(body, "pledgeeName", info.getPayeeAccName());
        JDomUtils.addChild(body, "pledgeeAcctNo", info.getPayeeAccNo());
        JDomUtils.addChild(body, "pledgeeBankNo", info.getPayeeBankCnaps());
        // The apply date is today's date from the default system clock, formatted as yyyyMMdd.
        JDomUtils.addChild(body,"pledgeApplyDate",LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")));

        Element cycle = Packer.creatCycleMessage();
        JDomUtils.addChild(body, cycle);
        // Each note adds one list entry and adds its amount to the running total. sequenceNo is
        // the note's list index zero-padded to four digits, so a two-note request yields 0000 and
        // 0001. A null amount throws at toPlainString.
        for (NoteReceivableInfo p : receivableInfos) {
            int index = receivableInfos.indexOf(p);
            BigDecimal temp = p.getAmount();
            Element list = JDomUtils.addChild(cycle, "list");
            JDomUtils.addChild(list, "sequenceNo", String.format("%04d", index));
            JDomUtils.addChild(list, "eDrawerNo", info.getBillNo());
            JDomUtils.addChild(list, "eBillAmount", temp.toPlainString());
            totalAmount = totalAmount.add(temp);
        }
        // totalAmount is added after the loop, so it follows the cycle element in the body;
        // amounts 100.00 and 50.5 give 150.50.
        JDomUtils.addChild(body, "totalAmount", totalAmount.toPlainString());
        // The body is serialised without an XML declaration in the context charset, and that exact
        // text is signed, so the body must not change after this point.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("FE09", signedMsg);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {

        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);

        // A code starting with EYY is handled before signature validation: returnMsg is read from
        // the raw response body and every note is marked UNKNOWN rather than FAIL.
        if (rsp.getResponseCode().startsWith("EYY")) {//返回步成功
            Element body = root.getChild("body");
            String message = body.getChildTextTrim("returnMsg");
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), message);
            return infos;
        }
        // All other replies pass signature validation first, and businessId and returnMsg are read
        // from the validated payload, not from the raw response.
        String rspData = Signature.getInstance().validateSignedData(responseStr);
        Element body = JDomUtils.string2Root(rspData, encoding);
        if ("AAAAAAA".equals(rsp.getResponseCode())) {
            String businessId = body.getChildText("businessId");
            // A success code without a businessId is marked FAIL, because the status query builds
            // its batch number from this id.
            if (StringUtils.isEmpty(businessId)) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, rsp.getResponseCode(),ResManager.loadKDString("新增票据银行未返回businessId,银企票据流程无法继续。,", "PledgeNoteReceivableImpl_3", "ebg-note-banks-spdb-dc", new Object[0]));
            } else {
                // Only the first note receives the bank reference key, while the payment state is
                // set on every note in the list.
                infos.get(0).setBankRefKey(businessId);
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, rsp.getResponseCode(),ResManager.loadKDString("银行处理中", "PledgeNoteReceivableImpl_4", "ebg-note-banks-spdb-dc", new Object[0]));
            }
        } else {
            String message = body.getChildTextTrim("returnMsg");
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), message);
        }
        return infos;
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
    public long getBankInterval() {
        return 0;
    }
}
