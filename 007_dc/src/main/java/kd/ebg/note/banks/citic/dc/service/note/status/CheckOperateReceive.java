/*
 * Checks, with action DLBCMQJB, whether the bank holds a pending business item for a receivable
 * note on the current account. checkStatus builds the request with the static packer, sends it
 * with the inherited doBussiness and reads the reply with the static parser. The packer translates
 * the caller's operation code into a query code. The parser returns false for no rows and true for
 * a first row without a status, and throws otherwise.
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
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class CheckOperateReceive extends AbstractNoteReceivableImpl {

    /***
     * 查询待处理业务
     * @param info
     * @param code
     * @return boolean true 查询到存在可提交的待处理业务 否则flag为false
     */
    public Boolean checkStatus(NoteReceivableInfo info,String code) {
        boolean flag = false;//判断是否有待处理结果
        // Each call makes one bank round trip, and the result depends on the request context's
        // account and charset at the time of the call.
        String rqstStr = packer(info,code);
        String rspStr = doBussiness(rqstStr);
        flag = parser(rspStr);
        return flag;
    }

    public static String packer(NoteReceivableInfo receivableInfo,String code) {
        Element root = new Element("stream");
        // The account number comes from the request context; the info supplies only the bill type
        // and bill number.
        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();
        JDomUtils.addChild(root, "action", "DLBCMQJB");
        JDomUtils.addChild(root, "userName", RequestContextUtils.getBankParameterValue("username"));
        String type = null;
        // Maps the operation code to a query code: 10, 20, 11 and 18 map to the four codes below;
        // for example, 20 gives DLTSFKSQ. Any other code leaves type null for reqCode. Here the
        // acceptance-cancel code is 11, while the sign-in mapping uses 15.
        if("10".equals(code)){
          //质押债券
          type ="DLBSZRSQ";
        }else if("20".equals(code)){
          //托收
          type ="DLTSFKSQ";
        }else if("11".equals(code)){
          //承兑撤销
          type ="DLTIEXSQ";
        }else if("18".equals(code)){
          //质押银行保函
          type ="DLZHYASQ";
        }
        JDomUtils.addChild(root, "reqCode", type);
        JDomUtils.addChild(root, "accountNo", acnt.getAccNo());
        JDomUtils.addChild(root, "dueDateDown", "");
        JDomUtils.addChild(root, "dueDateUp", "");
        JDomUtils.addChild(root, "billType", receivableInfo.getDraftType());
        JDomUtils.addChild(root, "billNo", receivableInfo.getBillNo());
        JDomUtils.addChild(root, "orgName", "");
        JDomUtils.addChild(root, "rcvName", "");
        JDomUtils.addChild(root, "billAmtDown", "");
        JDomUtils.addChild(root, "billAmtUp", "");
        JDomUtils.addChild(root, "ecdsBatNo", "");
        //托收时odueFlg送02
        if("20".equals(code)){
            JDomUtils.addChild(root, "odueFlg", "02");
        } else {
            JDomUtils.addChild(root, "odueFlg", "");
        }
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
        // Unlike the payable variant, the error text here includes the bank's response message.
        if (!"AAAAAAA".equals(rsp.getResponseCode())) {//系统异常
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行相应异常：%s",
                    "CheckOperateReceive_1", "ebg-note-banks-citic-dc",
                    new Object[0]), rsp.getResponseMessage()));

        }
        //解析交易明细
        Element list = root.getChild("list");
        // Only the first row's status decides. No rows give false, a first row without a status
        // gives true, and a first row with a status throws with its statusText under the same
        // resource key CheckOperateReceive_1.
        List<Element> rows = list.getChildren("row");
        if (rows != null && rows.size() > 0)//有查询到数据结果
        {
            String statusText = rows.get(0).getChildText("statusText");
            String code = rows.get(0).getChildText("status");
            if (!StringUtils.isEmpty(code)) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行相应异常：%s",
                        "CheckOperateReceive_1", "ebg-note-banks-citic-dc",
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
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Only checkStatus and its static helpers carry logic; these framework overrides return
        // null, false or 0.
        return null;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String s) {
        return null;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String s) {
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
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }
}
