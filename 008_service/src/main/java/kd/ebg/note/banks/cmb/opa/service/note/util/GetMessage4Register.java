/*
 * Runs the bnkbilnegqry bank query for a note-payable request and hands back the request's own
 * NotePayableInfo list. doBiz drives three steps in order: pack builds the JSON message with a
 * qryHdr holding the operating account and the lgnnam client number plus a comQryX1 block,
 * PostUtil.sendMsg posts it, and parse passes the list and the raw response to
 * ParserPayable.parseBnkbilnegqry. Because parse returns the same list object it was given, the
 * response carries whatever the parser set on those entries. configFactory adds a form-urlencoded
 * Content-Type header on top of the parent's connection settings.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class GetMessage4Register extends AbstractNotePayableImpl {
    /**
     * A per-instance logger, unlike the static loggers in the query helpers, passed to MsgPacker
     * when packing.
     */
    EBGLogger logger = EBGLogger.getInstance().getLogger(GetMessage4Register.class);

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return null;
    }

    @Override
    public String pack(BankNotePayableRequest request, String extra) {
        // get(0) throws when the request's info list is empty, so at least one entry must be
        // present before doBiz runs.
        NotePayableInfo info = request.getNotePayableInfoList().get(0);

        JSONObject body = new JSONObject();
        JSONArray array1 = new JSONArray();
        JSONObject qryHdr = new JSONObject();
        // The header object is added to the array before it is filled; the array holds a
        // reference, so the later puts still appear in the sent message.
        array1.add(qryHdr);
        qryHdr.put("flwTyp", "ND0010");
        qryHdr.put("oprAcc", request.getAcnt().getAccNo());
        // 交易需要企业客户号
        qryHdr.put("cltNbr", RequestContextUtils.getBankParameterValue("lgnnam"));

        body.put("qryHdr", array1);
        JSONArray array2 = new JSONArray();
        JSONObject comQryX1 = new JSONObject();
        array2.add(comQryX1);
        comQryX1.put("brnNbr", "");
        comQryX1.put("cltNo", "");
        body.put("comQryX1", array2);

        String bizCode = "bnkbilnegqry";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject result = JsonUtil.getrequest(head, body);

        return MsgPacker.getSendMsg(result, logger, bizCode);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String rsp) {
        // The same list instance from the request is updated and returned, not a copy.
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        ParserPayable.parseBnkbilnegqry(infos, rsp);
        return infos;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        EBBankNotePayableResponse response = null;
        try {
            // 第一步，组装请求报文
            String rqstStr = this.pack(request, null);
            // 第二步，请求银行
            String rspStr = PostUtil.sendMsg(rqstStr);
            // 第三步，解析银行返回的报文
            List<NotePayableInfo> infos = this.parse(request, rspStr);

            response = new EBBankNotePayableResponse(infos);
        } catch (Exception e) {
            // Every failure in pack, send or parse is rethrown as a service exception, so callers
            // see one exception type.
            throw EBExceiptionUtil.serviceException(e);
        }
        return response;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // super runs first, so this Content-Type value overrides any header of the same name set
        // by the parent.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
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
    public boolean match(NotePayableInfo notePayableModel) {
        return false;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }
}
