/*
 * Turns a P1ECDS278 response into NoteSidesInfo records. After the common status check, each
 * Bkplhpcx1_GRP entry's BkDetail7 text is split into records separated by the literal "|@|$", and
 * each record into "|"-separated fields. The first field selects the layout: "00" becomes an
 * endorsement, "02" a pledge, and any other type is dropped.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.detail.endorseInfo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CCBHCBankResponse;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonParser;
import kd.ebg.note.common.core.utils.JDomExtUtils;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class NoteInfoParser {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(NoteInfoParser.class);

    public List<NoteSidesInfo> parseNoteInfoResponse(String rspStr) {
        // A non-success status throws a service exception with the bank's code and message before
        // any group is read.
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String
                    .format(ResManager
                                    .loadKDString("查询背面信息银行返回失败。%1$s %2$s", "NoteInfoParser_1",
                                            "ebg-note-banks-ccb-ccip", new Object[0]),
                            bankResp.getResponseCode() + "\n",
                            bankResp.getResponseMessage()));
        }
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");
        // With no Bkplhpcx1_GRP entries, the result is an empty list.
        List<Element> detailLists = response.getChildren("Bkplhpcx1_GRP");
        List<NoteSidesInfo> result = new ArrayList<>();
        for (Element detail : detailLists) {

            String info = JDomUtils.getChildText(detail, "BkDetail7");
            logger.info("获取到的背面信息：" + info);

            String[] endorseinfo = info.split("\\|\\@\\|\\$");
            for (int i = 0; i < endorseinfo.length; i++) {
                String eachinfo = endorseinfo[i];

                // The -1 limit keeps trailing empty fields, so "00|A|B|F|D|" yields six fields
                // with an empty remark rather than five fields.
                String[] endorse = eachinfo.split("\\|", -1);
                String type = endorse[0];
                logger.info("获取到的类型：" + type);
                // Layout "00" holds initiator, counterparty, transfer flag and sign date, followed
                // by an optional remark. A record with fewer than five fields throws
                // ArrayIndexOutOfBoundsException.
                if ("00".equals(type)) {
                    NoteSidesInfo infoDetail = new NoteSidesInfo();
                    infoDetail.setInitiatorName(endorse[1]);
                    infoDetail.setOpponentName(endorse[2]);
                    String signdate = endorse[4];
                    if (!StringUtils.isEmpty(signdate)) {
                        infoDetail.setSignDate(signdate);
                    }
                    infoDetail.setTransferFlag(endorse[3]);
                    // 背书
                    infoDetail.setBusinessCode("10");
                    // Resv1 records the record's position within this BkDetail7 text and restarts
                    // at 0 for each group entry. For "00|A|B|F|D|@|$02|C|E|S" the endorsement gets
                    // "0" and the pledge gets "1".
                    infoDetail.setResv1(i + "");

                    // The remark is taken only when exactly six fields are present.
                    if (endorse.length == 6) {
                        infoDetail.setRemark(endorse[5]);
                    }
                    result.add(infoDetail);
                } else if ("02".equals(type)) {
                    NoteSidesInfo infoDetail = new NoteSidesInfo();
                    infoDetail.setInitiatorName(endorse[1]);
                    infoDetail.setOpponentName(endorse[2]);
                    String signdate = endorse[3];
                    if (!StringUtils.isEmpty(signdate)) {
                        infoDetail.setSignDate(signdate);
                    }
                    infoDetail.setTransferFlag("");
                    // 质押
                    infoDetail.setBusinessCode("18");
                    infoDetail.setResv1(i + "");
                    result.add(infoDetail);
                }
            }
        }
        logger.info("获取到的背面数量：" + result.size());
        return result;
    }
}
