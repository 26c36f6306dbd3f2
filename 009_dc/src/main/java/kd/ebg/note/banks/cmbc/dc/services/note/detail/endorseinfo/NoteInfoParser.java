/*
 * Parses the bank's draft-info reply into NoteSidesInfo rows. A response code other than "0"
 * raises a service exception. A message containing the localized "no related transaction records"
 * text yields an empty list. Otherwise each Map under xDataBody/backInfo whose endoType is "0"
 * becomes one row, and entries of any other type are skipped.
 */
package kd.ebg.note.banks.cmbc.dc.services.note.detail.endorseinfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cmbc.dc.services.util.Parser;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class NoteInfoParser {

    public List<NoteSidesInfo> parserNoteInfoResponse(String rspStr) throws ParseException{
        String encoding = RequestContextUtils.getCharset();

        Element root = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);

        List<NoteSidesInfo> result = new ArrayList<>();

        if (!"0".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行响应异常", "NoteInfoParser_0", "ebg-note-banks-cmbc-dc", new Object[0]));
        }
        // This check runs only after the code is "0", so a no-records reply is an empty result
        // rather than an error.
        if (-1 != rsp.getResponseMessage().indexOf(ResManager.loadKDString("没有相关的交易记录", "NoteInfoParser_1", "ebg-note-banks-cmbc-dc", new Object[0]))) {
            return result;
        }
        Element xdatabody = root.getChild("xDataBody");
        Element backInfo = xdatabody.getChild("backInfo");
        List<Element> dtlLists = backInfo.getChildren("Map");

        // i counts only the rows that are kept and is stored in resv1 as a 0-based position. For
        // entries of types 0, 1, 0, the two kept rows get "0" and "1".
        int i = 0;
        for (Element detail:dtlLists) {
            String APPNAME = detail.getChildText("fromName");
            String APPMEMO = detail.getChildText("payRefuReson");
            String RCVNAME = detail.getChildText("toName");
            String SGNRDAT = detail.getChildText("endoDate");
            String ENDORMK = detail.getChildText("protEndors");
            String INFOTYP = detail.getChildText("endoType");

            if ("0".equals(INFOTYP)){
                NoteSidesInfo infoDetail = new NoteSidesInfo();
                infoDetail.setInitiatorName(APPNAME);
                infoDetail.setOpponentName(RCVNAME);
                // The date is set only when endoDate has text. It is parsed as yyyy-MM-dd and
                // rewritten as yyyyMMdd, which drops the dashes.
                if (!StringUtils.isEmpty(SGNRDAT))
                {
                    infoDetail.setSignDate(DateTimeUtils.format(DateTimeUtils.parseDate(SGNRDAT, "yyyy-MM-dd"), "yyyyMMdd"));
                }
                // A protEndors of "0" gives EM00. Any other value, including an absent element,
                // gives EM01.
                if ("0".equals(ENDORMK)){
                    infoDetail.setTransferFlag("EM00");
                }else {
                    infoDetail.setTransferFlag("EM01");
                }
                infoDetail.setBusinessCode("10");
                infoDetail.setResv1(i + "");
                infoDetail.setRemark(APPMEMO);

                result.add(infoDetail);

                ++i;
            }


        }
        return result;
    }
}
