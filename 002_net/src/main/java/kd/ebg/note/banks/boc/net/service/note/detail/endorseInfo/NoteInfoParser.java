/*
 * Turns one b2e0287 reply into endorsement entries. The overall status must be B001, B002 or B003;
 * otherwise a service exception carrying the bank message is thrown. Each result record whose own
 * status is B001 and whose transaction type is known becomes a NoteSidesInfo. Each entry holds the
 * business code, the parties, the sign date, the transfer flag and a running sequence number.
 */
package kd.ebg.note.banks.boc.net.service.note.detail.endorseInfo;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class NoteInfoParser {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(NoteInfoParser.class);

    public List<NoteSidesInfo> parseNoteInfoResponse(String rspStr) {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0287-rs");

        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // B002 and B003 pass this check, but only B001 lets NoteInfoPage continue paging.
        if (!"B001".equals(rspcod) && !"B003".equals(rspcod) && !"B002".equals(rspcod)) {
            throw EBExceiptionUtil.serviceException(rspmsg);
        }

        //rs不止一个
        List<Element> list = trn.getChildren("b2e0287-rs");
        int size = list.size();
        logger.info("背书联size=" + size);
        List<NoteSidesInfo> result = new ArrayList<>(size);
        // The sequence number written to Resv1 counts only kept records. Because the counter is
        // local, it starts again at 0 for each page parsed.
        int sort = 0;
        for (int i = 0; i < size; i++) {
            Element rs = list.get(i);
            Element another_status = rs.getChild("status");
            String another_rspcod = another_status.getChildTextTrim("rspcod");

            if("B001".equals(another_rspcod)) {//只要成功的数据的背书信息
                NoteSidesInfo infoDetail = new NoteSidesInfo();
                String transtype = rs.getChildText("transtype");
                logger.info("获取到的背书联类型为：" + transtype);
                // Bank transaction types map to business codes: 003 to 10, 012 to 18, 013 to 19,
                // 001 to 02, 002 to 03 and 004 to 11. Any other type leaves the code unset.
                if ("003".equals(transtype)) {
                    infoDetail.setBusinessCode("10");
                } else if ("012".equals(transtype)) {
                    // 自由流通背书
                    infoDetail.setBusinessCode("18");
                } else if ("013".equals(transtype)) {
                    // 非自由流通背书
                    infoDetail.setBusinessCode("19");
                } else if ("001".equals(transtype)) {
                    // 现售
                    infoDetail.setBusinessCode("02");
                } else if ("002".equals(transtype)) {
                    // 票据质押
                    infoDetail.setBusinessCode("03");
                } else if ("004".equals(transtype)) {
                    //备案存管
                    infoDetail.setBusinessCode("11");
                }
                String applyname = rs.getChildText("applyname");            //转让人
                String signame = rs.getChildText("signame");                //签收人
                String transferflg = rs.getChildText("transferflg");        //传串标志
                String reqdat = rs.getChildText("reqdat");                  //申请日期

                infoDetail.setInitiatorName(applyname);
                infoDetail.setOpponentName(signame);
                // The sign date source depends on the type: 013 takes duedat, 012 takes opndat,
                // and every other type takes reqdat.
                if ("013".equals(transtype)) {
                    //“非自由流通背书”取“到期日期”
                    infoDetail.setSignDate(rs.getChildText("duedat"));
                } else if ("012".equals(transtype)) {
                    //“自由流通背书”取“开票日期”
                    infoDetail.setSignDate(rs.getChildText("opndat"));//opndat开票日期  reqdat申请日期
                } else {
                    infoDetail.setSignDate(reqdat);
                }

                infoDetail.setTransferFlag(transferflg);

                //只取以下类型的数据
                if ("003".equals(transtype) || "012".equals(transtype) || "013".equals(transtype) || "001".equals(transtype) || "002".equals(transtype)
                        || "004".equals(transtype)) {

                    // This is reached only for the six mapped types. A record of another type,
                    // such as 005, is built and then dropped without using a sequence number.
                    infoDetail.setResv1(sort++ + "");
                    result.add(infoDetail);
                }
            }
        }
        logger.info("获取到背面信息数量:{}", result.size());
        return result;
    }


}
