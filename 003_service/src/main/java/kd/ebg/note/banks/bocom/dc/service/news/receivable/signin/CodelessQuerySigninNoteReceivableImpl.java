/*
 * Reads the bank's processing record for an earlier sign-in request and turns it into payment and
 * note states. `pack` sends code 420105 with `qry_no` set to the response serial number that
 * `CodelessSigninNoteReceivableImpl.parse` stored on the first note. `parse` checks the envelope
 * code first, then the body's processing code `prccd`, and copies the returned note range onto
 * every note. On the success code it looks up note and circulation status for each note through
 * `NotestatusUtil`. An envelope failure and any unrecognised `prccd` both end in UNKNOWN.
 */
package kd.ebg.note.banks.bocom.dc.service.news.receivable.signin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_Parser;
import kd.ebg.note.banks.bocom.dc.service.news.util.NotestatusUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class CodelessQuerySigninNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "420105";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("签收操作记录查询(420105)","CodelessQuerySigninNoteReceivableImpl_0",
                "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {

        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // Only the first note is read, so the list must not be empty.
        NoteReceivableInfo receivableInfo = noteReceivableInfos.get(0);

        // The head gets an empty second argument here, whereas the pledge submission passes the
        // bank detail sequence id.
        Element root = BOCOM_DC_NotePacker.packRootForNote("420105","");
        Element body = JDomUtils.addChild(root, "body");
        // This ties the query to its submission: the value is the head `req_no` that the sign-in
        // `parse` saved on the first note, so that parse must have run first.
        JDomUtils.addChild(body, "qry_no", receivableInfo.getRspserialno());//??????需要确认最开始的“签收请求”的请求流水号。
        JDomUtils.addChild(body, "NoteFlag", "1");

        String charset = RequestContextUtils.getCharset();
        String s = JDomUtils.root2StringWithoutXMLDeclaration(root, charset);
        return s ;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(root);

        // On an envelope failure the body is never read; every note keeps the bank's code and
        // message under UNKNOWN.
        if(!"0000".equals(rsp.getResponseCode())) {//请求失败,记录银行的返回码和错误信息,状态设置为待确认
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos,PaymentState.UNKNOWN,rsp.getResponseCode(),rsp.getResponseMessage());
        }
        else {

            //解析body
            Element body = root.getChild("body");
            String mesgtype = body.getChildTextTrim("mesgtype");//消息类型
            String credtim = body.getChildTextTrim("credtim");//生成时间
            String prccd = body.getChildTextTrim("prccd");//处理结果码
            String prcmsg = body.getChildTextTrim("prcmsg");//处理结果中文描述
            String IdNb = body.getChildTextTrim("IdNb");//票面信息-票据号码
            String NoteStart = body.getChildTextTrim("NoteStart");//ITEM票面信息-票据起始号码
            String NoteEnd = body.getChildTextTrim("NoteEnd");//ITEM票面信息-票据截止号码


            // The returned start and end numbers overwrite every note's range before any state is
            // chosen, so in-transit and UNKNOWN outcomes still carry the bank's range.
            for(NoteReceivableInfo info: noteReceivableInfos){
                info.setStartNo(NoteStart);
                info.setEndNo(NoteEnd);
            }

            // "0021" keeps the notes SUBMITED with a localized in-progress message and an empty
            // code, so the query can be repeated later.
            if(prccd.equals("0021")) {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos,PaymentState.SUBMITED
                        , ResManager.loadKDString("贴现办理在途中尚未完成","CodelessQuerySigninNoteReceivableImpl_2",
                                "ebg-note-banks-bocom-dc", new Object[0])
                        ,"");
            }
            else if("PE1I0000".equals(prccd)){//成功
                // On success each note is looked up on its own, by bill number, drawer account and
                // the range from the response.
                for(NoteReceivableInfo info: noteReceivableInfos){
                    // Index 0 of the returned list is read as the note status and index 1 as the
                    // circulation status, so the list needs at least two entries.
                    List<String> status = new NotestatusUtil().getStatus(info.getBillNo(), info.getDrawerAccNo(), NoteStart, NoteEnd);
                    info.setNoteStatus(status.get(0));
                    info.setCirStatus(status.get(1));
                    info.setStatusMsg(prcmsg);
                    // A circulation status of "TF0302" leaves the note SUBMITED; any other value
                    // marks it SUCCESS. Both cases record `prccd` and `prcmsg`.
                    if(info.getCirStatus().equals("TF0302")){
                        EBGNoteReceivableUtils.setPaymentState(info,PaymentState.SUBMITED,prccd,prcmsg);
                    }
                    else {
                        EBGNoteReceivableUtils.setPaymentState(info,PaymentState.SUCCESS,prccd,prcmsg);
                    }
                }
            }
            else{
                //其他处理结果,状态待确认
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos,PaymentState.UNKNOWN,prccd,prcmsg);
            }
        }

        // The request's own list is returned, changed in place.
        return noteReceivableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
