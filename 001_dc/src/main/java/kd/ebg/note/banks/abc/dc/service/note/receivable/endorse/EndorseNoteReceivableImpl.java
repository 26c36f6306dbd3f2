/*
 * Builds the bank request to endorse an electronic note to the payee, and parses the bank's reply.
 * Like the discount request, pack works from the first note only and uses CommNotePacker for the
 * header and account elements, here with header code "0100". The bill's details, batch number,
 * endorsee (from the payee fields) and endorser (from the request-context account) all go under
 * hermes. ABC_DC_Packer then serializes the tree. parse delegates to CommNotePacker.parserNoteReq,
 * and QueryEndorseNoteReceivableImpl checks the status later.
 */
package kd.ebg.note.banks.abc.dc.service.note.receivable.endorse;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.note.banks.abc.dc.service.CommNotePacker;
import kd.ebg.note.banks.abc.dc.utils.MatchUtils;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**电票背书
 */
public class EndorseNoteReceivableImpl extends AbstractNoteReceivableImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseNoteReceivableImpl.class);

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // A batch size of 1 matches pack, which reads only the first note.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Endorsement status is read afterwards through this query class.
        return QueryEndorseNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "CFRT55";
    }

    @Override
    public String getBizCode() {
        return "CFRT55";
    }

    @Override
    public String getBizDesc() {
            return ResManager.loadKDString("电票背书(CFRT55)","EndorseNoteReceivableImpl_0","ebg-note-banks-abc-dc",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Every note is accepted by this implementation.
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {

        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // The context account fills the account element and the endorser's name, bank code and
        // bank name.
        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();

        // Precondition: at least one note, or get(0) throws.
        NoteReceivableInfo info = noteReceivableInfos.get(0);

        Element requestData = ABC_DC_Packer.createABCRoot4New("CFRT55");

        Element hermes = CommNotePacker.packNoteHeader(requestData, "0100");

        Element cmp = CommNotePacker.packCmpElement(requestData, acnt);

        // A same-bank payee with a 15-character account gets the area code in front of the account
        // and in CrProv. Otherwise the account is sent as given, with an empty CrProv.
        if (MatchUtils.isSameBank(info) && info.getPayeeAccNo().length() == 15) {
            String areaCode = MatchUtils.getAreaCode(info);
            //收款人账号
            JDomUtils.addChild(cmp, "CrAccNo", areaCode + info.getPayeeAccNo());
            //收款人账号行政区划
            JDomUtils.addChild(cmp, "CrProv", areaCode);
        } else {
            //收款人账号
            JDomUtils.addChild(cmp, "CrAccNo", info.getPayeeAccNo());
            //收款人账号行政区划
            JDomUtils.addChild(cmp, "CrProv", "");
        }
        //交易金额
        JDomUtils.addChild(requestData, "Amt", info.getAmount().toString());

        //电票信息
        Element ebinfo = JDomUtils.addChild(hermes, "EBInfo");
        //票号
        JDomUtils.addChild(ebinfo, "IdNb", info.getBillNo());
        //票据类型
        JDomUtils.addChild(ebinfo, "BillTyp", info.getDraftType());
        //转帐标志
        JDomUtils.addChild(ebinfo, "TransFlg", info.getTransferFlag());
        // Both dates must be set: format is called on them directly, so a null date ends pack with
        // an exception. Dates are written as yyyy-MM-dd.
        String IssDat = info.getIssueDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        String duedate = info.getDueDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        //出票日期
        JDomUtils.addChild(ebinfo, "IssDat", IssDat);
        //到期日期
        JDomUtils.addChild(ebinfo, "DueDat", duedate);

        //入账流水号
        JDomUtils.addChild(hermes, "BatchNo", info.getBankBatchSeqId());
        //被背书人信息
        Element endrsee = JDomUtils.addChild(hermes, "Endrsee");
        //被背书人名称
        JDomUtils.addChild(endrsee, "EseNam", info.getPayeeAccName());
        //被背书人开户行
        JDomUtils.addChild(endrsee, "EseOpBnk", info.getPayeeBankCnaps());
        //被背书人开户行名称
        JDomUtils.addChild(endrsee, "EseOpBnkNam", info.getPayeeBankName());
        //背书人信息
        Element endrsr = JDomUtils.addChild(hermes, "Endrsr");
        //背书单位类型 RC01 普通客户   RC03 客户总行
        JDomUtils.addChild(endrsr, "EsrTyp", "RC01");
        //票据交易所行号
        JDomUtils.addChild(endrsr, "EsrConBnk", "");
        //票据交易所名称
        JDomUtils.addChild(endrsr, "EsrConBnkNam", "");
        //背书人名称
        JDomUtils.addChild(endrsr, "EsrNam", acnt.getAccName());
        //背书人开户行
        JDomUtils.addChild(endrsr, "EsrOpBnk", acnt.getCnaps());
        // The endorser's bank name closes the endorser element.
        JDomUtils.addChild(endrsr, "EsrOpBnkNam", acnt.getBankName());
        // The explanation is sent as the note text directly under hermes.
        JDomUtils.addChild(hermes, "Note", info.getExplanation());

        // The serialized tree is the message that is sent.
        return ABC_DC_Packer.covert2ABCMessage(requestData);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {

        // The request's notes are updated in place by parserNoteReq and returned.
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        CommNotePacker.parserNoteReq(noteReceivableInfos, responseStr);
        return noteReceivableInfos;
    }
}
