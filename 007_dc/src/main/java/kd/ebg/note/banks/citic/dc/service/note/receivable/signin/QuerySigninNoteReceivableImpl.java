/*
 * Queries the bank for the outcome of a receivable-note sign-in submitted earlier, and turns the
 * bank's row status codes into payment states on the request's notes. pack first asks CheckStatus
 * whether the first note's bank batch sequence id has a record with stt 0. Only then does it map
 * that note's operation code to a query code and hand the XML building to
 * QueryReceivablePacker.packPay. parse requires response code AAAAAAA and then walks the rows of
 * the list element, translating TRASTAT into UNKNOWN, SUCCESS or FAIL. Only the first note of the
 * request drives the request.
 */
package kd.ebg.note.banks.citic.dc.service.note.receivable.signin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.ParserProxy;
import kd.ebg.note.banks.citic.dc.service.note.receivable.QueryReceivablePacker;
import kd.ebg.note.banks.citic.dc.service.note.status.CheckStatus;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QuerySigninNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    @Override
    public String getDeveloper() {
        // 开发人员
        return "";
    }

    @Override
    public String getBizCode() {
        // Business code reported to the framework. It equals the query code used for operation
        // code 03, but pack chooses its own code for each note.
        return "DLTSSPQS";
    }

    @Override
    public String getBizDesc() {
        return "";
    }


    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();


        // Makes an extra bank round trip before the real query. It returns true only when some row
        // returned for this serial has stt 0; false leads to the exception below instead of a
        // query. It throws by itself if the status lookup's response code is not AAAAAAA.
        boolean flag = new CheckStatus().checkStatus( noteReceivableInfos.get(0).getBankBatchSeqId());

        if (flag) {
            //判断哪个交易的状态
            String transtype = "";
            // This mapping must stay in step with the one in SigninNoteReceivableImpl.pack.
            String code = noteReceivableInfos.get(0).getOperationCode();
            // 贴现承兑汇票
            if ("03".equals(code)) {
                // Maps the operation code to a query code; for example, operation code 10 sends
                // DLBSZRQS. A code not listed here leaves transtype as the empty string, which is
                // still passed to the packer.
                transtype = "DLTSSPQS";
            } else if ("10".equals(code)) {// 质押债券
                transtype = "DLBSZRQS";
            } else if ("17".equals(code)) {// 在本行借款
                transtype = "DLBOZHQS";
            } else if ("18".equals(code)) {// 质押银行保函
                transtype = "DLZHYAQS";
            } else if ("19".equals(code)) {// 质押信用证
                transtype = "DLZYJCQS";
            } else if ("20".equals(code)) {// 托收非金融机构票据
                transtype = "DLTSFKQS";
            } else if ("23".equals(code)) {
                //这个交易码为确认资金到账质押，质押信用证的交易码为DLZYJCQS
                transtype = "DLTYQCQS";
            } else if ("15".equals(code)) {// 承兑撤销
                transtype = "DLTIEXQS";
            } else if ("02".equals(code)) {// 转贴现
                transtype = "DLTSCDQS";
            }
            return QueryReceivablePacker.packPay(noteReceivableInfos.get(0).getBankBatchSeqId(), transtype);
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("交易未制单完成，请稍后再次查询","QuerySigninNoteReceivableImpl_0",
                    "ebg-note-banks-citic-dc", new Object[0]));
        }

    }

    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();

        String encoding = RequestContextUtils.getCharset();

        Element root = JDomUtils.string2Root(responseStr, encoding);

        BankResponse rsp = ParserProxy.parseResponeCode(root);

        // A response code other than AAAAAAA aborts the parse with the bank's message, so no note
        // state is changed.
        if (!"AAAAAAA".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException("" + rsp.getResponseMessage());

        }


        Element list = root.getChild("list");

        List<Element> rows = list.getChildren("row");

        // Each row overwrites the state of every note in the list, so when there are several rows
        // the last row's status is what remains.
        for (Element object : rows) {
            String TRASTAT = object.getChildText("TRASTAT");//结果以TRASTAT（B04/B05表示成功，B09表示失败，其他状态忽略）和BILSTAT域内的数据为准
            String BILSTAT = object.getChildText("BILSTAT");
            String statusTxt = object.getChildText("statusTxt");
            // TRASTAT 000 is treated as still processing and gives UNKNOWN. Unlike the other
            // branches, this one does not copy BILSTAT into the note status.
            if ("000".equals(TRASTAT)) {
                //处理中
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, BILSTAT, statusTxt);
            } else {
                // Only the first note receives the bill status; the setPaymentState calls below
                // apply to the whole list. Example: TRASTAT B05 with BILSTAT X gives note status X
                // and SUCCESS, B09 gives FAIL, and any other value that is not 000 stays UNKNOWN.
                noteReceivableInfos.get(0).setNoteStatus(BILSTAT);
                if (TRASTAT.equals("B04") || TRASTAT.equals("B05")) {
                    //成功
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUCCESS, BILSTAT, statusTxt);
                } else if(TRASTAT.equals("B09")){
                    //失败
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, BILSTAT, statusTxt);
                }else{
                    //其他状态忽略
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, BILSTAT, statusTxt);
                }
            }
        }
        return noteReceivableInfos;
    }
}
