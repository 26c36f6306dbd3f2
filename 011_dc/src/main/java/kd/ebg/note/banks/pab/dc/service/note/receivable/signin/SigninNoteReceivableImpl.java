/*
 * Builds the general sign-in request (biz code P70105) for one receivable note and reads the
 * reply. pack takes the first note, splits its bankRefKey into transaction, holder and message
 * ids, and copies otherInfo as the sign flag. For the flag SU01 it adds a dishonour code and
 * reason, then PackerUtil wraps the JSON. Unlike the pledge flow, no detail request is sent first.
 * parse fills in status through ParserUtil.parsePay, and QuerySigninNoteReceivableImpl handles
 * follow-up queries.
 */
package kd.ebg.note.banks.pab.dc.service.note.receivable.signin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.pab.dc.service.note.util.PackerUtil;
import kd.ebg.note.banks.pab.dc.service.note.util.ParserUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.common.utils.PropertiesConstantsUtils;

public class SigninNoteReceivableImpl extends AbstractNoteReceivableImpl {

    @Override
    public long getBankInterval() {
        return 0L;
    }

    @Override
    public int getBatchSize() {
        // Only infos[0] is packed, so each batch must hold exactly one note.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QuerySigninNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "P70105";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("通用签收(P70105)", "SigninNoteReceivableImpl_0", "ebg-note-banks-pab-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    public String pack(BankNoteReceivableRequest request, String str) {
        NoteReceivableInfo[] infos = request.getNoteReceivableInfosAsArray();

        NoteReceivableInfo info = infos[0];

        JSONObject root = new JSONObject();
        JSONObject requestDto = new JSONObject();
        // Unlike in the pledge request, the applicant account sits on requestDto itself rather
        // than on the list entry.
        requestDto.put("applAcctNo", info.getDrawerAccNo());
        requestDto.put("dataSource", "1");
        requestDto.put("batchNumber", Sequence.gen16NumSequence());
        root.put("requestDto", requestDto);
        JSONArray reqInfoList = new JSONArray();
        requestDto.put("reqInfoList", reqInfoList);
        JSONObject object = new JSONObject();
        reqInfoList.add(object);

        // bankRefKey 以 "_" 分隔，第 2~4 段依次为 transId、hldrId、msgId
        String billId_hldrId = info.getBankRefKey();
        // Four segments are required, and segment 0 is never sent. For example, "k_t_h_m" gives
        // transId t, hldrId h and msgId m, while "k_t_h_" splits into three parts (trailing
        // empties are dropped) and is rejected.
        String[] bankRefKey = billId_hldrId.split("_");
        if (bankRefKey.length < 4) {
            throw EBExceiptionUtil.serviceException(
                ResManager.loadKDString("bankRefKey不满足条件，无法处理", "SigninNoteReceivableImpl_1", "ebg-note-banks-pab-dc", new Object[0]));
        }

        object.put("transId", bankRefKey[1]);
        object.put("hldrId", bankRefKey[2]);
        object.put("msgId", bankRefKey[3]);
        // otherInfo is sent verbatim as signFlag and also selects the branch below.
        object.put("signFlag", info.getOtherInfo());
        object.put("rmrkByPropsr", info.getExplanation());

        // Only the signFlag SU01 adds dshnrCd CP06 and a dshnrRsn; any other flag sends neither
        // field.
        if ("SU01".equals(info.getOtherInfo())) {
            object.put("dshnrCd", "CP06");
            //增加签收拒绝理由
            if (StringUtils.isEmpty(info.getExplanation())) {
                // With an empty explanation, the reason is taken from the configured signRefuse
                // property instead.
                object.put("dshnrRsn", PropertiesConstantsUtils.getValue("signRefuse"));
            } else
                object.put("dshnrRsn", info.getExplanation());

        }

        return PackerUtil.getPackerResult(root.toJSONString(), "P70105");
    }

    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String str) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        // Status goes into the request's own info list, which is then returned.
        ParserUtil.parsePay(infos, str);
        return infos;
    }

}
