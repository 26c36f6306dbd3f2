/*
 * Turns the 420102 reply into NoteSidesInfo records. BOCOM_DC_Parser.parseRoot first handles the
 * root, and then the body's endorsement block is read: one pipe-separated string plus a field
 * count and a record count. Each record's values are picked by offset into the split array. The
 * pledge (Collzs) values are read only for logging. Every record gets business code 10, and Resv1
 * holds a countdown that places the first parsed record last in the transfer order.
 */
package kd.ebg.note.banks.bocom.dc.service.note.detail.endorseInfo;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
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

        Element root = JDomUtils.string2Root(rspStr,encoding);
        BOCOM_DC_Parser.parseRoot(root);
        Element body = root.getChild("body");
        //背书记录数据
        String serial_record_Endrs = body.getChildText("serial_record_Endrs");
        //背书字段数量
        String field_num_Endrs = body.getChildText("field_num_Endrs");
        //背书记录数量
        String record_num_Endrs = body.getChildText("record_num_Endrs");
        logger.info("背书字段数"+field_num_Endrs+"背书记录数"+record_num_Endrs);
        //质押数据信息
        String serial_record_Collzs = body.getChildText("serial_record_Collzs");
        //质押字段数
        String field_num_Collzs = body.getChildText("field_num_Collzs");
        //质押记录数
        String record_num_Collzs = body.getChildText("record_num_Collzs");
        logger.info("质押字段数"+field_num_Collzs+"质押记录数"+record_num_Collzs);
        //背书记录数
        int recordNum = Integer.parseInt(record_num_Endrs);
        int fieldNum = Integer.parseInt(field_num_Endrs);

        String[] splits = split(serial_record_Endrs);
        int i=1;
        int index = recordNum;
        // With a record count of zero or less the loop is skipped and an empty list is returned.
        if (recordNum>0){
            // Because i starts at 1, record i reads from the block beginning at fieldNum*i, and
            // the first fieldNum entries are never read. Example with fieldNum=10 and recordNum=2:
            // record 1 reads indices 11, 13, 14, 16, 17 and 19, and record 2 reads 21 through 29.
            // The array must therefore hold more than fieldNum*recordNum+9 entries, or the loop
            // throws ArrayIndexOutOfBoundsException.
            for (i=1;i <= recordNum;i++){
                NoteSidesInfo infoDetail = new NoteSidesInfo();
                String InvcNb = splits[fieldNum*i+3];
                //出票人/申请人名称
                infoDetail.setInitiatorName(splits[fieldNum*i+3]);
                //出票人/申请人账号
                infoDetail.setInitiatorAcNo(splits[fieldNum*i+4]);
                //背书信息日期
                String signdate = splits[fieldNum*i+1];
                // An empty sign date leaves the record's sign date unset rather than storing an
                // empty value.
                if (!StringUtils.isEmpty(signdate)){
                    infoDetail.setSignDate(signdate);
                }
                //收款人名称
                infoDetail.setOpponentName(splits[fieldNum*i+6]);
                //收款人账号
                infoDetail.setOpponentAcNo(splits[fieldNum*i+7]);
                //业务类型
                infoDetail.setBusinessCode("10");
                //转让标记
                infoDetail.setTransferFlag(splits[fieldNum*i+9]);
                //这个位置放移交顺序
                infoDetail.setResv1(index-1+"");
                result.add(infoDetail);

                index--;
            }
        }
        logger.info("获取到的背面数量："+result.size());
            return result;
    }
    private static String[] split(String serial_record) {
        return StringUtils.split(serial_record, "|");
    }

}
