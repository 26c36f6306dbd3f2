/*
 * Asks the bank, with action DLBCMQJB, whether a pending business item exists for a payable note
 * on the current account. checkStatus chains the static packer, the inherited doBussiness
 * transport and the static parser. The parser returns true when rows come back and the first has
 * no status code, and throws when the response fails or that row carries a status. The framework
 * overrides return null, false or 0, so the logic lives in checkStatus and its static helpers.
 */
package kd.ebg.note.banks.citic.dc.service.note.status;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.ParserProxy;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class CheckOperatePayable extends AbstractNotePayableImpl {

    /***
     * 查询待处理业务
     * @param info
     * @param code
     * @return boolean true 查询到存在可提交的待处理业务 否则flag为false
     */
    public Boolean checkStatus(NotePayableInfo info,String code) {
        boolean flag = false;//判断是否有待处理结果
        // Packing, transport and parsing run in this order; doBussiness is inherited from
        // AbstractNotePayableImpl.
        String rqstStr = packer(info,code);
        String rspStr = doBussiness(rqstStr);
        flag = parser(rspStr);
        return flag;
    }

    public static String packer(NotePayableInfo info,String code) {
        Element root = new Element("stream");
        // The account number comes from the request context, not from the note, so a request
        // context with an account must be in place before calling.
        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();
        JDomUtils.addChild(root, "action", "DLBCMQJB");
        JDomUtils.addChild(root, "userName", RequestContextUtils.getBankParameterValue("username"));

        // The caller passes the bank request code straight through; unlike the receivable variant,
        // no mapping is done here.
        JDomUtils.addChild(root, "reqCode", code );
        JDomUtils.addChild(root, "accountNo", acnt.getAccNo());
        // The range, name, batch and flag filters are all sent empty; only reqCode, account, bill
        // type and bill number carry values.
        JDomUtils.addChild(root, "dueDateDown", "");
        JDomUtils.addChild(root, "dueDateUp", "");
        JDomUtils.addChild(root, "billType", info.getDraftType());
        JDomUtils.addChild(root, "billNo", info.getBillNo());
        JDomUtils.addChild(root, "orgName", "" );
        JDomUtils.addChild(root, "rcvName", "");
        JDomUtils.addChild(root, "billAmtDown", "");
        JDomUtils.addChild(root, "billAmtUp", "");
        JDomUtils.addChild(root, "ecdsBatNo", "");
        JDomUtils.addChild(root, "odueFlg", "");
        JDomUtils.addChild(root, "rcrsType", "");

        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }

    /***
     * 返回码非AAAAAAA或明细带有状态码时抛出异常，有明细且无状态码时返回true
     * @param str
     */

    public static boolean parser(String str) {
        boolean flag = false;//判断是否有待处理结果
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(str, encoding);
        BankResponse rsp = ParserProxy.parseResponeCode(root);
        // A failed response raises a generic error without the bank's message, unlike the row
        // error below, which includes the row's statusText.
        if (!"AAAAAAA".equals(rsp.getResponseCode())) {//系统异常
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行相应异常",
                    "CheckOperatePayable_0", "ebg-note-banks-citic-dc",
                    new Object[0]));

        }
        //解析交易明细
        Element list = root.getChild("list");
        List<Element> rows = list.getChildren("row");
        // Only the first row is examined. Example: a single row with an empty status gives true, a
        // first row with its status set throws with its statusText, and no rows give false.
        if (rows != null && rows.size() > 0)//有查询到数据结果
        {
            String statusText = rows.get(0).getChildText("statusText");
            String code = rows.get(0).getChildText("status");
            if (!StringUtils.isEmpty(code)) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行相应异常：%s",
                        "CheckOperatePayable_2", "ebg-note-banks-citic-dc",
                        new Object[0]), statusText));
            }
            flag = true;
        }

        return flag;

    }
    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return null;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String s) {
        return null;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String s) {
        return null;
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
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }
}
