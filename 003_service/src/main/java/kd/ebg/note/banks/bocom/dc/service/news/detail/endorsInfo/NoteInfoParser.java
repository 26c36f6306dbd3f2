/*
 * Turns a reply into endorsement entries. After a "0000" check it reads the endorsement block from
 * body, which is a pipe-delimited string plus field and record counts. It walks that string one
 * record at a time, building a NoteSidesInfo for each. The pledge block's counts are logged
 * alongside the endorsement counts.
 */
package kd.ebg.note.banks.bocom.dc.service.news.detail.endorsInfo;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_Parser;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class NoteInfoParser {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(NoteInfoParser.class);



    public List<NoteSidesInfo> parseNoteInfoResponse(String rspStr) {
        List<NoteSidesInfo> result = new ArrayList<>();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(root);
        // A failed code returns an empty list rather than throwing, so from the result alone a
        // caller cannot tell a failed query from a note with no endorsements.
        if (!rsp.getResponseCode().equals("0000")){
            logger.info("背面查询出现异常，返回空数组");
            return result;
        }
        Element body = root.getChild("body");
        String serial_record_Endrs = body.getChildText("serial_record_Endrs");
        String field_num_Endrs = body.getChildText("field_num_Endrs");
        String record_num_Endrs = body.getChildText("record_num_Endrs");
        logger.info("背书字段数"+field_num_Endrs +"背书记录数"+record_num_Endrs);
        String serial_record_Collzs = body.getChildText("serial_record_Collzs");
        String field_num_Collzs = body.getChildText("field_num_Collzs");
        String record_num_Collzs = body.getChildText("record_num_Collzs");
        logger.info("质押字段数"+field_num_Collzs +"质押记录数"+record_num_Collzs);
        // Integer.parseInt throws NumberFormatException when either count tag is missing or not
        // numeric, and that exception leaves this method.
        int recordNum = Integer.parseInt(record_num_Endrs);
        int fieldNum = Integer.parseInt(field_num_Endrs);
        String[] splits = split(serial_record_Endrs);
        int i=1;
        int index = recordNum;
        if (recordNum > 0) {
            // Record i is read from offsets based on fieldNum*i, so the first fieldNum entries of
            // the split string are never read. For example, with fieldNum 10 and i 1, the endorsee
            // name is splits[13], the endorsee account splits[14], the sign date splits[11], the
            // endorser name and account splits[16] and splits[17], and the transfer flag
            // splits[19]. An array shorter than fieldNum*recordNum+10 throws
            // ArrayIndexOutOfBoundsException.
            for(i=1;i<=recordNum;i++){
                NoteSidesInfo infoDetail = new NoteSidesInfo();
                String InvcNb = splits[fieldNum*i + 3];
                infoDetail.setInitiatorName(splits[fieldNum*i + 3]);//被背书人
                infoDetail.setInitiatorAcNo(splits[fieldNum*i + 4]);//被背书人账号
                String signdate = splits[fieldNum*i +1];
                // An empty sign date leaves the field unset rather than storing an empty string.
                if (!StringUtils.isEmpty(signdate)) {
                    infoDetail.setSignDate(signdate);
                }
                infoDetail.setOpponentName(splits[fieldNum*i + 6]);//背书人
                infoDetail.setOpponentAcNo(splits[fieldNum*i + 7]);//背书人账号
                infoDetail.setBusinessCode("10");//交易类型
                infoDetail.setTransferFlag(splits[fieldNum*i +9]);
                // Resv1 counts down from recordNum-1 to 0, so three records get "2", "1" and "0"
                // in reading order.
                infoDetail.setResv1(index-1+"");
                result.add(infoDetail);
                index--;
            }
        }
        logger.info("获取到的背面数量："+result.size());
        return result;
    }

    /**
     * Splits on a literal pipe using the shared StringUtils helper.
     */
    private static String[] split(String serial_record) {
        return StringUtils.split(serial_record, "|");
    }
}
