/*
 * Turns the bank's reply to the 6WH049 query into endorsement side entries. Only a reply whose
 * response code is 000000 is read, and any other code gives an empty list without raising. Each
 * DETAILINFO carries all of its records in its BkDetail7 text. The parser splits that text into
 * records and then into fields, keeping transfer and pledge records and skipping any other type.
 */
package kd.ebg.note.banks.ccb.dc.services.note.detail.endorseinfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

/**
 * @Description 背书联请求解析类
 */
public class NoteInfoParser {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteInfoParser.class);

    /**
     * Entries from every DETAILINFO are appended to one list in document order.
     */
    public List<NoteSidesInfo> parserNoteInfoResponse(String rspStr) throws ParseException {
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        String rspCode = response.getResponseCode();
        List<NoteSidesInfo> result = new ArrayList<>();
        if ("000000".equals(rspCode)) {
            Element txBody = JDomUtils.getChildElement(root, "TX_INFO");
            Element detaillist = JDomUtils.getChildElement(txBody,"DETAILLIST");
            List<Element> detailLists = detaillist.getChildren("DETAILINFO");
            for(Element detail : detailLists){
                String info = JDomUtils.getChildText(detail,"BkDetail7");
                logger.info("获取到的背面信息："+info);
                // Records are separated by the literal text |@|$; for example a|x|@|$b|y gives two
                // records, a|x and b|y.
                String[] endorseinfo = info.split("\\|\\@\\|\\$");
                for (int i = 0; i < endorseinfo.length; i++) {
                    String eachinfo = endorseinfo[i];
                    // Fields are split on a single |. Java's split drops trailing empty strings,
                    // so a record whose last field is empty comes back with fewer than six fields.
                    String[] endorse = eachinfo.split("\\|");
                    //类型标志： 00 为背书转让 01为未使用 02为质押
                    String type = endorse[0];
                    logger.info("获取到的类型："+type);
                    //背书转让
                    if("00".equals(type)){
                        NoteSidesInfo infoDetail = new NoteSidesInfo();
                        infoDetail.setInitiatorName(endorse[1]);
                        infoDetail.setOpponentName(endorse[2]);
                        String signdate = endorse[4];
                        infoDetail.setSignDate(signdate);
                        infoDetail.setTransferFlag(endorse[3]);
                        infoDetail.setBusinessCode("10");
                        // Resv1 counts down from the number of records: with three records, i=0
                        // gives 3 and i=2 gives 1. Records of skipped types still use up a number,
                        // so the kept records can have gaps.
                        infoDetail.setResv1((endorseinfo.length-i)+"");
                        // The remark is read only when exactly six fields are present.
                        if(endorse.length == 6){
                            infoDetail.setRemark(endorse[5]);
                        }
                        result.add(infoDetail);
                    }else if("02".equals(type)){
                        //质押
                        NoteSidesInfo infoDetail = new NoteSidesInfo();
                        infoDetail.setInitiatorName(endorse[1]);
                        infoDetail.setOpponentName(endorse[2]);
                        String signdate = endorse[3];
                        infoDetail.setSignDate(signdate);
                        infoDetail.setTransferFlag(endorse[3]);
                        // Pledge records are stored with business code 18 and take their names and
                        // remark from the same positions as transfers.
                        infoDetail.setBusinessCode("18");
                        infoDetail.setResv1((endorseinfo.length-i)+"");
                        if(endorse.length == 6){
                            infoDetail.setRemark(endorse[5]);
                        }
                        result.add(infoDetail);
                    }
                }
            }

        }
        logger.info("获取到的背面数量："+result.size());
        return result;
    }

}
