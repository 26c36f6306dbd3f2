/*
 * Queries the bank about one receivable note and returns a BUSSQNO value from the reply, taking a
 * NoteReceivableInfo in place of a payable note. checkStatus runs packer, then the inherited
 * doBussiness, then parser, passing each step's string to the next. packer fills the stream XML
 * from the note, the caller's request code and the account and user name in the request context,
 * and sets the odueFlg filter according to that request code. parser rejects any unsuccessful
 * response code and otherwise scans the returned rows. The remaining overrides return fixed null,
 * zero or false values.
 */
package kd.ebg.note.banks.citic.dc.service.note.status;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.ParserProxy;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class GetSeqnoReceivable extends AbstractNotePayableImpl {
    public GetSeqnoReceivable() {
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    public int getBatchSize() {
        return 0;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    public String pack(BankNotePayableRequest bankNotePayableRequest, String data) {
        return null;
    }

    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String data) {
        return null;
    }

    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return null;
    }

    public long getBankInterval() {
        return 0L;
    }

    /**
     * Result is the BUSSQNO of the last row in the reply, or null if the list is empty; a failed
     * bank response surfaces as the service exception thrown by parser.
     */
    public String checkStatus(NoteReceivableInfo receivableInfos, String code) {
        String flag = "";
        String rqstStr = this.packer(receivableInfos, code);
        String rspStr = this.doBussiness(rqstStr);
        flag = this.parser(rspStr);
        return flag;
    }

    /**
     * Draft type, bill number, account and request code are the only non-empty fields besides
     * odueFlg; the other filters go out as empty elements.
     */
    public String packer(NoteReceivableInfo receivableInfos, String code) {
        Element root = new Element("stream");
        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();
        JDomUtils.addChild(root, "action", "DLBCMQJB");
        JDomUtils.addChild(root, "userName", RequestContextUtils.getBankParameterValue("username"));
        JDomUtils.addChild(root, "reqCode", code);
        JDomUtils.addChild(root, "accountNo", acnt.getAccNo());
        JDomUtils.addChild(root, "dueDateDown", "");
        JDomUtils.addChild(root, "dueDateUp", "");
        JDomUtils.addChild(root, "billType", receivableInfos.getDraftType());
        JDomUtils.addChild(root, "billNo", receivableInfos.getBillNo());
        JDomUtils.addChild(root, "orgName", "");
        JDomUtils.addChild(root, "rcvName", "");
        JDomUtils.addChild(root, "billAmtDown", "");
        JDomUtils.addChild(root, "billAmtUp", "");
        JDomUtils.addChild(root, "ecdsBatNo", "");
        // Only the request code DLTSFKCX sets odueFlg to 01; every other code, null included,
        // sends it empty, so code DLTSFKCX yields odueFlg 01 while any other yields an empty
        // element.
        if ("DLTSFKCX".equals(code)) {
            JDomUtils.addChild(root, "odueFlg", "01");
        } else {
            JDomUtils.addChild(root, "odueFlg", "");
        }

        JDomUtils.addChild(root, "rcrsType", "");
        // The context charset is shared with parser, which decodes the reply with the same
        // encoding used to build the request.
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }

    public String parser(String rspStr) {
        String flag = null;
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = ParserProxy.parseResponeCode(root);
        // A null or different response code fails this check and throws with the bank's message,
        // so rows are read only from a successful reply.
        if (!"AAAAAAA".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行相应异常：%s", "GetSeqnoReceivable_1", "ebg-note-banks-citic-dc", new Object[0]), rsp.getResponseMessage()));
        } else {
            Element list = root.getChild("list");
            List<Element> rows = list.getChildren("row");
            Iterator<Element> rowIterator = rows.iterator();

            // the last row's serial number wins
            while (rowIterator.hasNext()) {
                Element element = rowIterator.next();
                // A row missing BUSSQNO sets the result to null, and since each row overwrites the
                // previous one, a final row without it yields null.
                flag = element.getChildText("BUSSQNO");
            }
            return flag;
        }
    }
}
