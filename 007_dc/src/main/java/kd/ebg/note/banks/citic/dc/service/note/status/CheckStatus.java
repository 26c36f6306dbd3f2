/*
 * Looks up a transaction's status by its client serial with action DLCIDSTT and reports whether
 * any returned record has stt 0. checkStatus packs the request, sends it through the inherited
 * doBussiness and parses the reply. QuerySigninNoteReceivableImpl calls it with the bank batch
 * sequence id before it queries a sign-in result. The other framework overrides return null, false
 * or 0.
 */
package kd.ebg.note.banks.citic.dc.service.note.status;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.ParserProxy;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class CheckStatus extends AbstractNotePayableImpl {

    /***
     * 查询流水号状态
     * @param seq 客户流水号
     * @return boolean true 任一明细状态为0 否则flag为false
     */
    public Boolean checkStatus(String seq) {
        boolean flag = false;//判断是否有待处理结果
        String rqstStr = packer(seq);
        String rspStr = doBussiness(rqstStr);
        flag = parser(rspStr);
        return flag;
    }

    public static String packer(String seq) {
        Element root = new Element("stream");
        JDomUtils.addChild(root, "action", "DLCIDSTT");
        JDomUtils.addChild(root, "userName", RequestContextUtils.getBankParameterValue("username"));
        // The serial must be the clientID sent with the original request, such as the bank batch
        // sequence id used by the sign-in submission; type is sent empty.
        JDomUtils.addChild(root, "clientID", seq);
        JDomUtils.addChild(root, "type", "");

        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }

    /***
     * 返回码非AAAAAAA时抛出异常；任一明细stt为0时返回true
     * @param str
     */

    public static boolean parser(String str) {
        boolean flag = false;//判断是否有待处理结果
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(str, encoding);
        BankResponse rsp = ParserProxy.parseResponeCode(root);
        // A failed lookup throws with the bank's message instead of returning false, so a caller's
        // own not-ready handling runs only on a successful reply with no match.
        if (!"AAAAAAA".equals(rsp.getResponseCode())) {//银行查询异常，接口返回最终错误
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行相应异常：%s",
                    "CheckStatus_1", "ebg-note-banks-citic-dc",
                    new Object[0]), rsp.getResponseMessage()));

        }
        //获取中信云核心返回的状态，若body域下有结果判断状态是否为0
        Element list = root.getChild("list");
        List<Element> rows = list.getChildren("row");
        // Scans the rows and stops at the first stt of 0. Example: rows with stt 1 and then 0 give
        // true, while only stt 1, or no rows at all, give false.
        for (Element element : rows) {
            String stt = element.getChildText("stt");
            if ("0".equals(stt)) {
                flag = true;
                break;
            }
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
