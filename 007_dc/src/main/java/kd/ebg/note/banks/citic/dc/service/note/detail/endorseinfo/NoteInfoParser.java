/*
 * Turns the endorsement-query reply into an ordered list of NoteSidesInfo. The response code is
 * checked first. Then only rows whose INFOTYP is 03 are kept, each tagged with business code 10
 * and with its position among the kept rows.
 */
package kd.ebg.note.banks.citic.dc.service.note.detail.endorseinfo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.ParserProxy;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class NoteInfoParser {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteInfoParser.class);

    public List<NoteSidesInfo> parserNoteInfoResponse(String rspStr) {
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(rspStr, encoding);

        BankResponse rsp = ParserProxy.parseResponeCode(root);
        List<NoteSidesInfo> result = new ArrayList<>();
        // A code other than AAAAAAA throws before any row is read, so callers get either a full
        // list or an exception.
        if (!"AAAAAAA".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行相应异常", "NoteInfoParser_0", "ebg-note-banks-citic-dc", new Object[0]));
        }

        // Counts kept rows only; it starts at 0 and is written into resv1.
        int i = 0;
        Element list = root.getChild("list");
        List<Element> rows = list.getChildren("row");
        for (Element detail : rows) {
            String APPNAME=detail.getChildText("APPNAME");//背书人账户名称
            String APPACCT=detail.getChildText("APPACCT");//背书人账号
            String APPMEMO=detail.getChildText("APPMEMO");//备注
            String RCVNAME=detail.getChildText("RCVNAME");//被背书人名称
            String RCVACCT=detail.getChildText("RCVACCT");//被背书人账号
            String SGNRDAT=detail.getChildText("SGNRDAT");//背书/贴现日期
            String ENDORMK=detail.getChildText("ENDORMK");//可否转让
            String INFOTYP=detail.getChildText("INFOTYP");//信息类型：03背书信息

            // Rows of other info types are skipped without advancing i. For rows typed 03, 05, 03,
            // the kept entries get resv1 0 and 1, following reply order.
            if("03".equals(INFOTYP)){
                NoteSidesInfo infoDetail = new NoteSidesInfo();
                infoDetail.setInitiatorName(APPNAME);
                infoDetail.setInitiatorAcNo(APPACCT);
                infoDetail.setOpponentName(RCVNAME);
                infoDetail.setOpponentAcNo(RCVACCT);
                infoDetail.setSignDate(SGNRDAT);
                infoDetail.setTransferFlag(ENDORMK);
                infoDetail.setBusinessCode("10"); //背书
                infoDetail.setResv1(i+""); //背书排序
                infoDetail.setRemark(APPMEMO);
                result.add(infoDetail);
                i++;
            }
        }
        // The logged count covers kept rows only, not every row in the reply.
        logger.info(ResManager.loadKDString("获取到的背面信息数量：", "NoteInfoParser_1", "ebg-note-banks-citic-dc", new Object[0]) + result.size());
        return result;
    }
}
