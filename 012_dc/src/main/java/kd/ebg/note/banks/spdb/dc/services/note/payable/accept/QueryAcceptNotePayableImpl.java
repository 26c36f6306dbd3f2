/*
 * Builds a signed EE28 query for a batch of payable notes and maps each row of the bank's reply
 * onto the payable at the same position in the request list. pack reads only the first payable,
 * using its submit day and obssid as the batch number. It signs the body and wraps it with the
 * EE28 code. parse first checks the envelope response code. Only when that code is "AAAAAAA" does
 * it validate the signature, walk the returned rows and set each payable's state, bill number,
 * note status and reserved1 from the row's status fields.
 */
package kd.ebg.note.banks.spdb.dc.services.note.payable.accept;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.note.banks.spdb.dc.services.util.Packer;
import kd.ebg.note.banks.spdb.dc.services.util.Parser;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.utils.ParserUtils;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryAcceptNotePayableImpl extends AbstractQueryNotePayableImpl {
    @Override
    public String pack(BankNotePayableRequest request, String pageTag)
    {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // Only the first payable is read, so the query is keyed on that payable's submit day and
        // obssid alone.
        NotePayableInfo info = notePayableInfos.get(0);

        // getSubmitSuccessTime must be set, or format cannot be called on it. The batch number is
        // the submit day as eight digits yyyyMMdd followed directly by obssid, with no separator.
        String eBillBatchNo = info.getSubmitSuccessTime().format( DateTimeFormatter.ofPattern("yyyyMMdd"))+info.getObssid();

        Element body = new Element("body");

        // A master ID configured for this account wins. When none is found, the bank parameter
        // "masterIds" is sent instead.
        String transID=BankBusinessConfig.getPayMasterID(request.getAcnt().getAccNo());
        if (transID==null){
            JDomUtils.addChild(body, "transMasterID", RequestContextUtils.getBankParameterValue("masterIds"));
        }else {
            JDomUtils.addChild(body, "transMasterID", transID);
        }

        JDomUtils.addChild(body, "eBillBatchNo", eBillBatchNo);//票据交易批次号：交易日期 yyyyMMdd + 流水号
        // Sent as an empty element, so no business type filter value is passed.
        JDomUtils.addChild(body, "businessType");//票据业务类型
        // Both paging values are right-aligned in four characters. The query starts at row 1 and
        // asks for 20 rows, the same 20 that getBatchSize returns.
        JDomUtils.addChild(body, "beginNumber", "   1");
        JDomUtils.addChild(body, "queryNumber", "  20");
        // The body is serialized without an XML declaration in the request charset, and that text
        // is what gets signed and wrapped.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body,
                RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("EE28", signedMsg);



    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr)
    {
        List<NotePayableInfo> notePayable = request.getNotePayableInfoList();
        // The first payable is the default target, and it is the only one touched when the
        // envelope code is not a success.
        NotePayableInfo payableInfo = notePayable.get(0);

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);
        // Any code other than "AAAAAAA" marks just the first payable UNKNOWN with the bank's code
        // and message. The other payables in the batch keep their state.
        if (!"AAAAAAA".equals(rsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            // The signature is validated only on the success path, and the returned signed body
            // supplies the rows.
            String rspData = Signature.getInstance().validateSignedData(responseStr);
            Element body = JDomUtils.string2Root(rspData, encoding);
            Element dtlListElement = body.getChild("lists");
            List<Element> dtlLists = dtlListElement.getChildren("list");
            for (Element p : dtlLists) {
                //交易返回流水结果
                int index = dtlLists.indexOf(p);
                String status = p.getChildText("status");
                payableInfo=notePayable.get(index);
                // Every row's state is written onto the payable at the same position in the list.
                switch (status){
                    case "00":
                        EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.UNKNOWN, rsp.getResponseCode(),ResManager.loadKDString("银行未处理", "QueryAcceptNotePayableImpl_0", "ebg-note-banks-spdb-dc", new Object[0]));
                        break;
                    case "01":
                        // Status "01" means the bank handled the request, so the outcome is
                        // decided by the note status rather than by the row status.
                        String eBillStatus = ParserUtils.checkUnNullableElement(p, "eBillStatus");
                        String billNo = p.getChildText("billNo");
                        String transJnlNo = p.getChildText("transJnlNo");
                        payableInfo=notePayable.get(index);
                        payableInfo.setBillNo(billNo);
                        // The row's transJnlNo is kept in reserved1, which the cancel request
                        // later sends as eBillBusinessId.
                        payableInfo.setReserved1(transJnlNo);
                        payableInfo.setNoteStatus(eBillStatus);//票据最后一次最终状态
                        if(eBillStatus.equals("020001")){//待签收，仍在处理中
                            EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("请等待签收成功后再进行同步", "QueryAcceptNotePayableImpl_1", "ebg-note-banks-spdb-dc", new Object[0]));
                        }else if (eBillStatus.equals("020006")){//提示承兑成功,认为同步状态成功
                            EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.SUCCESS, rsp.getResponseCode(), ResManager.loadKDString("提示承兑处理成功", "QueryAcceptNotePayableImpl_2", "ebg-note-banks-spdb-dc", new Object[0]));
                        }else {//其他状态则为未知
                            // Here the response code is passed as an empty string instead of the
                            // bank's code.
                            EBGNotePayableUtils.setPaymentState(payableInfo, PaymentState.UNKNOWN, "", ResManager.loadKDString("交易结果未知", "QueryAcceptNotePayableImpl_3", "ebg-note-banks-spdb-dc", new Object[0]));
                        }
                        break;
                    case "02":
                        EBGNotePayableUtils.setPaymentState(payableInfo,PaymentState.FAIL,rsp.getResponseCode(), ResManager.loadKDString("处理失败", "QueryAcceptNotePayableImpl_4", "ebg-note-banks-spdb-dc", new Object[0]));
                        break;
                    case "03":
                        EBGNotePayableUtils.setPaymentState(payableInfo,PaymentState.SUBMITED,rsp.getResponseCode(), ResManager.loadKDString("已发送", "QueryAcceptNotePayableImpl_5", "ebg-note-banks-spdb-dc", new Object[0]));
                        break;
                    case "04":
                        EBGNotePayableUtils.setPaymentState(payableInfo,PaymentState.SUBMITED,rsp.getResponseCode(), ResManager.loadKDString("处理中", "QueryAcceptNotePayableImpl_6", "ebg-note-banks-spdb-dc", new Object[0]));
                        break;
                    case "05":
                        EBGNotePayableUtils.setPaymentState(payableInfo,PaymentState.SUBMITED,rsp.getResponseCode(), ResManager.loadKDString("银行审核中", "QueryAcceptNotePayableImpl_7", "ebg-note-banks-spdb-dc", new Object[0]));
                        break;
                    case "06":
                        // A rejection is recorded as UNKNOWN rather than FAIL.
                        EBGNotePayableUtils.setPaymentState(payableInfo,PaymentState.UNKNOWN,rsp.getResponseCode(), ResManager.loadKDString("被银行拒绝", "QueryAcceptNotePayableImpl_8", "ebg-note-banks-spdb-dc", new Object[0]));
                        break;
                }
            }
        }
        return notePayable;
    }

    @Override
    public int getBatchSize()
    {
        // This matches the queryNumber of 20 sent in pack, so one query page can cover a full
        // batch.
        return 20;
    }

    @Override
    public String getDeveloper()
    {
        return null;
    }

    @Override
    public String getBizCode()
    {
        return null;
    }

    @Override
    public String getBizDesc()
    {
        return ResManager.loadKDString("承兑同步", "QueryAcceptNotePayableImpl_9", "ebg-note-banks-spdb-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // This never matches on its own, so the class is reached only through explicit selection,
        // such as a defaultQueryClass reference.
        return false;
    }
}
