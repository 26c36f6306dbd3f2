/*
 * Builds a bank query for one payable note, sends it, and returns a BUSSQNO value read from the
 * reply. checkStatus drives the path: packer writes the note's draft type and bill number plus the
 * caller's request code into a stream XML document, the inherited doBussiness carries that text,
 * and parser checks the response code before reading the rows. The account number, user name and
 * charset all come from the current request context, so these calls only work where that context
 * has been set. The other overrides return fixed null, zero or false values.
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

import org.jdom2.Element;

public class GetSeqnoPayable extends AbstractNotePayableImpl {
    public GetSeqnoPayable() {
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
     * Returns the BUSSQNO text of the last returned row, or null when the list holds no rows; the
     * empty-string start value is always replaced by whatever parser returns.
     */
    public String checkStatus(NotePayableInfo info, String code) {
        String flag = "";
        String rqstStr = this.packer(info, code);
        String rspStr = this.doBussiness(rqstStr);
        flag = this.parser(rspStr);
        return flag;
    }

    /**
     * Only account, draft type, bill number and the request code carry values; every other filter
     * is sent as an empty element, so the query is narrowed by those fields alone.
     */
    public String packer(NotePayableInfo info, String code) {
        Element root = new Element("stream");
        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();
        JDomUtils.addChild(root, "action", "DLBCMQJB");
        JDomUtils.addChild(root, "userName", RequestContextUtils.getBankParameterValue("username"));
        JDomUtils.addChild(root, "reqCode", code);
        JDomUtils.addChild(root, "accountNo", acnt.getAccNo());
        JDomUtils.addChild(root, "dueDateDown", "");
        JDomUtils.addChild(root, "dueDateUp", "");
        JDomUtils.addChild(root, "billType", info.getDraftType());
        JDomUtils.addChild(root, "billNo", info.getBillNo());
        JDomUtils.addChild(root, "orgName", "");
        JDomUtils.addChild(root, "rcvName", "");
        JDomUtils.addChild(root, "billAmtDown", "");
        JDomUtils.addChild(root, "billAmtUp", "");
        JDomUtils.addChild(root, "ecdsBatNo", "");
        JDomUtils.addChild(root, "odueFlg", "");
        JDomUtils.addChild(root, "rcrsType", "");
        // The same context charset is used here to serialize the request and in parser to read the
        // reply, so both directions share one encoding.
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }

    public String parser(String rspStr) {
        String flag = null;
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = ParserProxy.parseResponeCode(root);
        // Any response code other than AAAAAAA, including a null code, raises a service exception
        // carrying the bank's message, so a value is returned only on success.
        if (!"AAAAAAA".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行相应异常：%s", "GetSeqnoPayable_1", "ebg-note-banks-citic-dc", new Object[0]), rsp.getResponseMessage()));
        } else {
            Element list = root.getChild("list");
            List<Element> rows = list.getChildren("row");
            Iterator<Element> rowIterator = rows.iterator();

            // the last row's serial number wins
            while (rowIterator.hasNext()) {
                Element element = rowIterator.next();
                // getChildText gives null for a row without BUSSQNO, so if the final row lacks it
                // the result is null even when earlier rows had a value.
                flag = element.getChildText("BUSSQNO");
            }
            return flag;
        }
    }
}
