/*
 * Reads the 6WH049 reply into an existing Detail. It fills the drawer, acceptor and payee fields,
 * the note status and transfer flag, and the endorsement side entries split out of BkDetail7. A
 * success code of 000000 is required; any other code throws a service exception carrying the
 * bank's message, which the caller treats as a failed attempt. Unlike the list-only parser in the
 * endorsement package, this one writes into the caller's object and never returns an empty result
 * silently.
 */
package kd.ebg.note.banks.ccb.dc.services.note.detail.holdinfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

/**
 * @Description 背书联请求解析类
 */
public class NoteInfoParser {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteInfoParser.class);

    /**
     * On a non-success code info is left untouched, because the throw comes before any setter
     * runs.
     */
    public Detail parserNoteInfoResponse(String rspStr,Detail info) throws ParseException {
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        String rspCode = response.getResponseCode();
        List<NoteSidesInfo> result = new ArrayList<>();
        if ("000000".equals(rspCode)) {
            Element txBody = JDomUtils.getChildElement(root, "TX_INFO");
            Element detaillist = JDomUtils.getChildElement(txBody,"DETAILLIST");
            List<Element> detailLists = detaillist.getChildren("DETAILINFO");
            // Each DETAILINFO overwrites the same Detail fields, so with several entries the last
            // one's header values remain, while side entries from all of them gather in one list.
            for(Element detail : detailLists){
                String infos = JDomUtils.getChildText(detail,"BkDetail7");
                // BkAcctNo1, BkBrchNo1 and Bk60Name1 fill the drawer account, CNAPS code and name.
                // BkAcctNo5 fills the acceptor account, and BkAcctNo2, Bk60Name2 and BkBrchNo3
                // fill the payee.
                String BkAcctNo1 = JDomUtils.getChildText(detail,"BkAcctNo1");
                info.setDrawerAccNo(BkAcctNo1);

                String BkBrchNo1 = JDomUtils.getChildText(detail,"BkBrchNo1");
                info.setDrawerCnapsCode(BkBrchNo1);

                String Bk60Name1 = JDomUtils.getChildText(detail,"Bk60Name1");
                info.setDrawerAccName(Bk60Name1);

                // BkFlag1 becomes the note status and BkFlag2 the note-level transfer flag, which
                // is separate from the per-record transfer flag set below.
                String BkFlag1 = JDomUtils.getChildText(detail,"BkFlag1");
                info.setNoteStatus(BkFlag1);

                String BkFlag2 = JDomUtils.getChildText(detail,"BkFlag2");
                info.setTransferFlag(BkFlag2);

                String BkAcctNo5 = JDomUtils.getChildText(detail,"BkAcctNo5");
                info.setAcceptorAccNo(BkAcctNo5);

                String BkAcctNo2 = JDomUtils.getChildText(detail,"BkAcctNo2");
                info.setPayeeAccNo(BkAcctNo2);

                String Bk60Name2 = JDomUtils.getChildText(detail,"Bk60Name2");
                info.setPayeeAccName(Bk60Name2);

                String BkBrchNo3 = JDomUtils.getChildText(detail,"BkBrchNo3");
                info.setPayeeCnapsCode(BkBrchNo3);


                // Records are separated by the literal |@|$ and fields by |. Split drops trailing
                // empty fields, so a record without a remark has five fields and the remark check
                // below fails.
                String[] endorseinfo = infos.split("\\|\\@\\|\\$");
                for (int i = 0; i < endorseinfo.length; i++) {
                    String eachinfo = endorseinfo[i];
                    String[] endorse = eachinfo.split("\\|");
                    //类型标志： 00 为背书转让 01为未使用 02为质押
                    String type = endorse[0];
                    //背书转让
                    if("00".equals(type)){
                        NoteSidesInfo infoDetail = new NoteSidesInfo();
                        infoDetail.setInitiatorName(endorse[1]);
                        infoDetail.setOpponentName(endorse[2]);
                        String signdate = endorse[4];
                        infoDetail.setSignDate(signdate);
                        infoDetail.setTransferFlag(endorse[3]);
                        infoDetail.setBusinessCode("10");
                        // Resv1 counts down from the number of records: with four records the
                        // first gets 4 and the last gets 1. Records of other types still use up a
                        // number.
                        infoDetail.setResv1((endorseinfo.length-i)+"");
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
                        // Pledge records get business code 18.
                        infoDetail.setBusinessCode("18");
                        infoDetail.setResv1((endorseinfo.length-i)+"");
                        if(endorse.length == 6){
                            infoDetail.setRemark(endorse[5]);
                        }
                        result.add(infoDetail);
                    }
                }
            }
            // Assigned after all entries are read, so the list holds kept records from every
            // DETAILINFO.
            info.setNoteSidesInfo(result);
        }else{
            throw EBExceiptionUtil.serviceException("hold query error:"+response.getResponseMessage());
        }

        logger.info("获取到的背面数量："+result.size());
        return info;
    }

}
