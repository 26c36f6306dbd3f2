/*
 * Sends the P70106 withdrawal of earlier receivable-note applications. pack builds one reqInfoList
 * entry per info and wraps the JSON under code P70106. Each entry takes its transaction id and
 * message id from the third and fourth underscore-separated parts of that info's bankRefKey. parse
 * lets ParserUtil.parsePay write the reply onto the request's own info list and returns that same
 * list. The outcome is checked later through QueryCancleNoteReceivableImpl, which
 * defaultQueryClass names.
 */
package kd.ebg.note.banks.pab.dc.service.note.receivable.cancle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.pab.dc.service.note.util.PackerUtil;
import kd.ebg.note.banks.pab.dc.service.note.util.ParserUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class CancleNoteReceivableImpl extends AbstractNoteReceivableImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(CancleNoteReceivableImpl.class);
    @Override
    public long getBankInterval() {
        return 0l;
    }

    @Override
    public int getBatchSize() {
        // One info per batch. pack still loops, so it would send every info it is given in a
        // single message.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryCancleNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "P70106";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应收票据申请撤回(P70106)","CancleNoteReceivableImpl_0",
                "ebg-note-banks-pab-dc",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts every info; there is no filtering at this level.
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        NoteReceivableInfo[] receivableInfos = request.getNoteReceivableInfosAsArray();
        JSONObject root = new JSONObject();
        JSONObject requestDto = new JSONObject();
        requestDto.put("dataSource","1");
        root.put("requestDto",requestDto);

        JSONArray reqInfoList = new JSONArray();
        requestDto.put("reqInfoList",reqInfoList);

        // Each info adds one entry to reqInfoList, and applAcctNo is taken from the drawer
        // account.
        for (int i = 0; i < receivableInfos.length; i++) {
            NoteReceivableInfo info = receivableInfos[i];
            JSONObject object = new JSONObject();
            reqInfoList.add(object);
            object.put("applAcctNo",info.getDrawerAccNo());
            String billId_hldrId = info.getBankRefKey();
            // An empty key stops the whole pack with an exception, even if earlier infos in the
            // loop were valid.
            if (StringUtils.isEmpty(billId_hldrId)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("bankRefKey不满足条件，无法处理","CancleNoteReceivableImpl_3",
                        "ebg-note-banks-pab-dc",new Object[0]));
            }
            String[] bankRefKey = billId_hldrId.split("_");
            // The key needs at least four underscore-separated parts. For a_b_c_d, transId is c
            // and msgId is d. With three parts or fewer, pack throws instead of failing on the
            // array index.
            if (bankRefKey.length < 4) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("撤销bankRefKey不满足条件，无法处理","CancleNoteReceivableImpl_1",
                        "ebg-note-banks-pab-dc",new Object[0]));
            }
            object.put("transId",bankRefKey[2]);
            object.put("msgId",bankRefKey[3]);
            object.put("reserveFlag","0");
            object.put("rmrkByPropsr",info.getExplanation());
        }

        return PackerUtil.getPackerResult(root.toJSONString(),"P70106");
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String rspStr) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        ParserUtil.parsePay(infos,rspStr);
        return infos;
    }
}
