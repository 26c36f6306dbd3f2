/*
 * Builds and reads the bank's b2e0106 exchange that withdraws a payable-note application. pack
 * hands the request's note list to CancleNotePacker, which produces the request XML. parse maps
 * the bank's reply back onto those same NotePayableInfo objects and returns them. getBatchSize
 * reports 1 and getBankInterval reports 0, the endpoint is /B2EC/E2BServlet, and defaultQueryClass
 * names QueryCancleNotePayableImpl as the status query paired with this submission.
 */
package kd.ebg.note.banks.boc.net.service.note.payable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.banks.boc.net.service.note.util.CancleNotePacker;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class CancleNotePayableImpl extends AbstractNotePayableImpl {

    /** 设置新增线程的睡眠时间 */
    public long getBankInterval() {
        return 0;
    }

    /** 设置新增线程的批次大小  */
    public int getBatchSize() {
        return 1;
    }

    /**申请状态查询类名*/
    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryCancleNotePayableImpl.class;
    }

    private EBGNotePayableUtils PayableEBGBusinessUtils;

    /** 设置开发人员姓名  */
    public String getDeveloper() {
        return "";
    }

    /** 获取银行函的原子服务码   */
    public String getBizCode() {
        return "b2e0106";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应付票据申请撤回(b2e0106)", "CancleNotePayableImpl_0",
                "ebg-note-banks-boc-net", new Object[]{});
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Accepts every NotePayableInfo, so this implementation never filters requests by note
        // content.
        return true;
    }

       /**
     * 组装请求报文
     *
     * @param request
     * @param pageTag
     * @return
     */

    @Override
    public String pack(BankNotePayableRequest request,String pageTag) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();

        CancleNotePacker cancleNotePacker = new CancleNotePacker();

        // The packer receives the whole list, and how many notes it writes is decided inside
        // CancleNotePacker.
        return cancleNotePacker.packPayableCancleInfo(notePayableInfos);
    }

    /**
     * 解析响应报文
     *
     * @param request
     * @param responseStr
     * @return
     */
    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request,String responseStr) {
        // The reply is read along root > trans > trn-b2e0106-rs > status, and the outer rspcod
        // decides whether the per-record body is read at all.
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());

        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0106-rs");

        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        // The token check runs on the outer code before any state is written, so a token problem
        // is seen even when the notes end up UNKNOWN.
        LoginAccessManager.searchLock().checkTokenValid(rspcod); //有需要在特殊情况时需要对token过期等情况进行校验

        // Results are written into the request's own objects, which are also the return value, so
        // the caller gets back the same instances it sent.
        List<NotePayableInfo> notePayableInfoList = request.getNotePayableInfoList(); //用于存放结果对象

        // Any outer code other than B001 marks every note UNKNOWN with the bank's own code and
        // message, and the inner records are not read.
        if(!"B001".equals(rspcod)){
            //外层只要返回错误码，就直接将结果对象的数据库状态和应用状态进行赋值停止向下解析
            PayableEBGBusinessUtils.setPaymentState(notePayableInfoList, PaymentState.UNKNOWN, rspcod, rspmsg);
        }
        else{
            // Only the first b2e0106-rs record is read, and its status is applied to every note in
            // the list; with a batch size of 1, that list holds one note.
            List list = trn.getChildren("b2e0106-rs");
                Element rs = (Element) list.get(0);
                Element anotherStatus = rs.getChild("status");
                String anotherRspcod = anotherStatus.getChildTextTrim("rspcod");
                String anotherRspmsg = anotherStatus.getChildTextTrim("rspmsg");
                // Inner B001 or B266 both count as SUBMITED, B999 counts as FAIL, and any other
                // inner code counts as UNKNOWN. For example, an outer B001 with an inner B266
                // yields SUBMITED carrying code B266 and its message.
                if ("B001".equals(anotherRspcod)||"B266".equals(anotherRspcod)) {
                    PayableEBGBusinessUtils.setPaymentState(notePayableInfoList, PaymentState.SUBMITED, anotherRspcod, anotherRspmsg);
                }else if ("B999".equals(anotherRspcod)) {
                    PayableEBGBusinessUtils.setPaymentState(notePayableInfoList, PaymentState.FAIL, anotherRspcod ,anotherRspmsg);
                }else {
                    PayableEBGBusinessUtils.setPaymentState(notePayableInfoList, PaymentState.UNKNOWN, anotherRspcod, anotherRspmsg);
                }
        }
        return notePayableInfoList;
    }
}
