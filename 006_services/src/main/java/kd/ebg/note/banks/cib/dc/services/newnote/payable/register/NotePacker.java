/*
 * Builds the XML for two kinds of issuing request: the common issue registration and the online
 * financing issue application. Both start from CIB_DC_Packer's sign-on head, generate a TRNUID,
 * take ACCTID from the first note, and add one CONTENT per note through addContent. Each packer
 * also writes a reference back into every NotePayableInfo it is given. The common request stores
 * TRNUID in reserved1 and the online request stores its client reference in bankSerialNo, and
 * later queries read them back, so the notes must be saved after packing.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable.register;

import java.util.Date;
import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * 出票请求报文：普通出票登记（NEWEBDRAWTRNRQ）与在线融资出票申请（NEWEBDRAWFINANCETRNRQ）。
 * Both carry one CONTENT per note with its elements; the account is the first note's drawer
 * account.
 */
public class NotePacker {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(NotePacker.class);

    /**
     * 普通出票登记. The TRNUID is kept in each note's reserved1; the status query sends it as
     * CLIENTREF.
     */
    public String packCommon(List<NotePayableInfo> notePayableInfos) {
        logger.info("*****出票登记报文******");
        // TRNUID is today's date as yyyyMMdd followed by a generated sequence. All notes of this
        // request share it.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element trnrq = JDomUtils.addChild(msgsv, "NEWEBDRAWTRNRQ");
        JDomUtils.addChild(trnrq, "TRNUID", TRNUID);
        Element body = JDomUtils.addChild(trnrq, "RQBODY");
        // Only the first note's drawer account is sent, so every note in the list is taken to
        // belong to that drawer; an empty list fails here with an IndexOutOfBoundsException.
        JDomUtils.addChild(body, "ACCTID", notePayableInfos.get(0).getDrawerAccNo());
        for (NotePayableInfo info : notePayableInfos) {
            // Stored before the CONTENT is built; each note in the batch carries the same TRNUID.
            info.setReserved1(TRNUID);
            addContent(body, info);
        }
        return JDomUtils.root2String(cms, RequestContextUtils.getCharset());
    }

    /**
     * 在线融资出票申请. A client reference of its own (date and sequence) names the application; it
     * is kept as each note's bankSerialNo, which the financing result query sends as CLIENTREF.
     */
    public String packOnline(List<NotePayableInfo> notePayableInfos) {
        logger.info("*****在线融资出票申请报文******");
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
        // The client reference is "RZ", the date and a second, separate sequence. It is generated
        // apart from TRNUID, so the two values differ.
        String clientRef = "RZ" + DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element trnrq = JDomUtils.addChild(msgsv, "NEWEBDRAWFINANCETRNRQ");
        JDomUtils.addChild(trnrq, "TRNUID", TRNUID);
        Element body = JDomUtils.addChild(trnrq, "RQBODY");
        JDomUtils.addChild(body, "CLIENTREF", clientRef);
        JDomUtils.addChild(body, "ACCTID", notePayableInfos.get(0).getDrawerAccNo());
        for (NotePayableInfo info : notePayableInfos) {
            // Each note's bankSerialNo is set to the shared client reference, overwriting any
            // earlier value.
            info.setBankSerialNo(clientRef);
            addContent(body, info);
        }
        return JDomUtils.root2String(cms, RequestContextUtils.getCharset());
    }

    /**
     * Appends one CONTENT element with the note's fields. A null issue or due date is written as
     * an empty element. A null amount is written as the text "null", because it is joined to a
     * string.
     */
    private void addContent(Element body, NotePayableInfo info) {
        Element content = JDomUtils.addChild(body, "CONTENT");
        JDomUtils.addChild(content, "DRAFTTYPE", info.getDraftType());
        JDomUtils.addChild(content, "DRAFTAMT", info.getAmount() + "");
        JDomUtils.addChild(content, "ISSUEDATE", info.getIssueDate() == null ? "" : LocalDateUtil.formatDate(info.getIssueDate()));
        JDomUtils.addChild(content, "DUEDATE", info.getDueDate() == null ? "" : LocalDateUtil.formatDate(info.getDueDate()));
        JDomUtils.addChild(content, "ENDORSEFLAG", info.getTransferFlag());
        JDomUtils.addChild(content, "PAYEEACCTID", info.getPayeeAccNo());
        JDomUtils.addChild(content, "PAYEENAME", info.getPayeeAccName());
        JDomUtils.addChild(content, "PAYEEBANKNUM", info.getPayeeBankCnaps());
        JDomUtils.addChild(content, "ACCEPTORACCTID", info.getAcceptorAccNo());
        JDomUtils.addChild(content, "ACCEPTORNAME", info.getAcceptorAccName());
        JDomUtils.addChild(content, "ACCEPTORBANKNUM", info.getAcceptorBankCnaps());
        JDomUtils.addChild(content, "CONTRACTNO", info.getContractNo());
        JDomUtils.addChild(content, "REMARK", info.getExplanation());
    }
}
