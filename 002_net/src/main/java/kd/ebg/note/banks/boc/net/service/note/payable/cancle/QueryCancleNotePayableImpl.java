/*
 * Reads the bank's b2e0113 status reply to decide whether a payable-note withdrawal has finished.
 * pack builds the query through QueryNoteStatus with transaction type "032" and the request's
 * account number. parse walks the returned records, writes the outcome onto the request's note
 * list, and sets a note status code once the withdrawal is complete. It uses the same
 * /B2EC/E2BServlet endpoint and the same LoginAccessManager token check as CancleNotePayableImpl,
 * which names this class as its query class.
 */
package kd.ebg.note.banks.boc.net.service.note.payable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.banks.boc.net.service.note.QueryNoteStatus;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryCancleNotePayableImpl extends AbstractQueryNotePayableImpl {

    /** 设置开发人员姓名  */
    @Override
    public String getDeveloper() {
        return null;
    }

    /** 获取银行函的原子服务码   */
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
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNotePayableRequest request,String pageTag) {
        // The account number comes from request.getAcnt(), while the layout of the b2e0113 request
        // is left to QueryNoteStatus.
        return new QueryNoteStatus().queryNotePayableStatusPacker(request.getNotePayableInfoList(),"032",request.getAcnt().getAccNo());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request,String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0113-rs");

        // When the bank answers with trn-b2eerror-rs instead of trn-b2e0113-rs, that status is
        // copied onto every note as UNKNOWN and parsing stops there, before the token check
        // further down runs.
        if(trn==null) {
            Element b2eerror = trans.getChild("trn-b2eerror-rs");
            Element status = b2eerror.getChild("status");
            String rspcod = status.getChildTextTrim("rspcod");
            String rspmsg = status.getChildTextTrim("rspmsg");
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rspcod, rspmsg);
            return notePayableInfos;
        }
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        String totalnum = trn.getChildTextTrim("totalnum");

        // The token validity check uses only the outer rspcod, and it runs whether that code
        // signals success or not.
        LoginAccessManager.searchLock().checkTokenValid(rspcod); //有需要在特殊情况时需要对token过期等情况进行校验

        if(!"B001".equals(rspcod)){
            //外层只要返回错误码，就直接将结果对象的数据库状态和应用状态进行赋值停止向下解析
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rspcod, rspmsg);
        }
        else {
            // Each b2e0113-rs record carries two status children. The first holds rspcod and
            // rspmsg, and the second holds the bank's processing code as plain text, which is read
            // here with getText.
            List list = trn.getChildren("b2e0113-rs");
            int size = list.size();
            // Every branch writes to the whole list, so with several records the last one that
            // reaches a setPaymentState call decides the final state.
            for (int i = 0; i < size; i++) {
                Element rs = (Element) list.get(i);
                List<Element> statusAll = rs.getChildren("status");
                Element status01 = statusAll.get(0);
                Element status02 = statusAll.get(1);
                String bankStatue = status02.getText();
                String another_rspcod = status01.getChildTextTrim("rspcod");
                String another_rspmsg = status01.getChildTextTrim("rspmsg");

                // Records whose processing code is 04 are skipped entirely and leave the notes as
                // an earlier record set them.
                if (!"04".equals(bankStatue)) {
                    if (!"B001".equals(another_rspcod)) {
                        EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, another_rspcod, another_rspmsg);
                        continue;
                    } else {
                        // Processing code 03 means SUCCESS, recorded with the outer rspcod and a
                        // localized "withdrawn" message. Any other code whose inner status is B001
                        // stays UNKNOWN as still processing. For example, inner B001 with code 03
                        // gives SUCCESS, while inner B001 with code 01 gives UNKNOWN.
                        if ("03".equals(bankStatue)) {
                            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUCCESS, rspcod, ResManager.loadKDString("撤销成功", "QueryCancleNotePayableImpl_0",
                                    "ebg-note-banks-boc-net", new Object[]{}));
                            // Only the first note's operation code chooses the note status.
                            // Operation code 02 gives 010004, and anything else, including null,
                            // gives 020006, because "02".equals(null) is false.
                            NotePayableInfo info = notePayableInfos.get(0);
                            String code = info.getOperationCode();
                            if ("02".equals(code)) {
                                notePayableInfos.get(0).setNoteStatus("010004");
                            } else {
                                notePayableInfos.get(0).setNoteStatus("020006");
                            }
                        } else {
                            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rspcod, ResManager.loadKDString("撤销处理中", "QueryCancleNotePayableImpl_1",
                                    "ebg-note-banks-boc-net", new Object[]{}));
                        }
                    }
                }

            }
        }
        return notePayableInfos;
    }

    /** 设置新增线程的批次大小  */
    public int getBatchSize() {
        return 0;
    }

}
