/*
 * Cancels a pending payable application in two exchanges. packerUtil first sends a check that asks
 * which bills the drawer account may cancel. Only when the request's bill is on that list does it
 * hand packing to the base class. Otherwise it throws a service exception and no cancel message is
 * packed. The cancel type in the check comes from the note's operation code, and the send hook
 * adds the business code to the message.
 */
package kd.ebg.note.banks.cmbc.dc.services.news.payable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.note.banks.cmbc.dc.services.news.CodelessUtil;
import kd.ebg.note.banks.cmbc.dc.services.news.payable.QueryPayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.atomic.codeless.CodeLessAbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * @Description:撤销申请 (先查再撤)
 */
public class CanclePayableCodelessImpl extends CodeLessAbstractNotePayableImpl {
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryPayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "B2eNbsDraftRevocation_P";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("通用撤销服务", "CanclePayableCodelessImpl_0", "ebg-note-banks-cmbc-dc", new Object[0]);
    }

    @Override
    public String packerUtil(BankNotePayableRequest request, String pageTag) {
        // Only element 0 is read, which fits the batch size of 1; an empty array throws
        // ArrayIndexOutOfBoundsException before any check is sent.
        NotePayableInfo[] infos = request.getNotePayableInfosAsArray();
        String type = "";
        // Operation code 02 maps to cancel type 01 and code 03 maps to 02. Any other code leaves
        // the type as an empty string, and the check is still sent with it.
        if ("02".equals(infos[0].getOperationCode())) {//根据操作码确定撤销类型
            type = "01";
        } else if ("03".equals(infos[0].getOperationCode())) {
            type = "02";
        }
        String check = CodelessUtil.pack4CheckCancle(infos[0].getDrawerAccNo(), type);
        // The check goes out through doBussiness before the real cancel request exists, so each
        // cancel costs one extra round trip to the bank.
        String resp = doBussiness(check);
        //解析可撤销票据号列表
        List<String> billNos = CodelessUtil.parse4CheckCancle(resp);
        // Uses exact string equality. For example, if the reply lists bills A and B and the
        // request holds B, the cancel is packed; a request for C throws below.
        if (billNos.contains(infos[0].getBillNo())) {
            return super.packerUtil(request, pageTag);
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("可撤销票据列表中不存在该票据，撤销申请失败", "CanclePayableCodelessImpl_1", "ebg-note-banks-cmbc-dc", new Object[0]));
        }
    }

    @Override
    public String getSendMsg(String rqs) {
        // The packed text and B2eNbsDraftRevocation_P go to addAttributeToRoot, and its result is
        // the message to send.
        return CodelessUtil.addAttributeToRoot(rqs, getBizCode());
    }
}
