/*
 * Builds the outgoing request for a single-record result query: a qryHdr array and a
 * cltTrsDetailEdcInpDto array carrying the client number, the account passed as strire and the
 * detail reference, wrapped with a header for the biltrsdetailqry transaction and passed to
 * MsgPacker.getSendMsg, whose return value is the message text.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class QueryResult {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryResult.class);

    /**
     * 单笔结果查询
     *
     * @param strire
     * @param detailID
     * @return
     */
    public static String packQuery(String strire, String detailID) throws EBServiceException {
        JSONObject body = new JSONObject();
        JSONArray array1 = new JSONArray();
        JSONObject qryHdr = new JSONObject();
        qryHdr.put("flwTyp", "ND0010");
        qryHdr.put("oprAcc", strire);
        String cltNbr = RequestContextUtils.getBankParameterValue("lgnnam");//企业分配的API客户号
        // The client number is required, so when the lgnnam bank parameter is empty the method
        // throws before any request is built.
        if (!StringUtils.isEmpty(cltNbr)) {
            qryHdr.put("cltNbr", cltNbr);
            array1.add(qryHdr);
            body.put("qryHdr", array1);

            // The strire value fills both oprAcc in the header and cltEac here, and detailID is
            // sent as cltRef, so both inputs must describe the same record.
            JSONArray array2 = new JSONArray();
            JSONObject cltTrsDetailEdcInpDto = new JSONObject();
            cltTrsDetailEdcInpDto.put("cltNbr", cltNbr);
            cltTrsDetailEdcInpDto.put("cltEac", strire);
            cltTrsDetailEdcInpDto.put("cltRef", detailID);

            array2.add(cltTrsDetailEdcInpDto);
            body.put("cltTrsDetailEdcInpDto", array2);

            // The header takes the transaction code and a value from Sequence.genSequence(), and
            // the same code is passed again to getSendMsg, so changing one without the other would
            // leave them out of step.
            JSONObject head = JsonUtil.getHead("biltrsdetailqry", Sequence.genSequence());
            JSONObject result = JsonUtil.getrequest(head, body);
            return MsgPacker.getSendMsg(result, logger, "biltrsdetailqry");
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("企业客户号为空，请在前置机配置页面维护", "QueryResult_0", "ebg-note-banks-cmb-opa",new Object[0]));
        }
    }

}
