/*
 * Turns a bank XML detail response into one Detail holding endorsement sides, with one
 * NoteSidesInfo per row of type 03. Only parse does real work: it reads the response in the
 * request context charset, returns an empty list unless the status matches, then reads rows from
 * the first list named fixEbillBackInfoTransportList. pack returns null, isPackerAuto reports true
 * and isParserAuto false, and getStructIdPacker returns the same code as getBizCode.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.detail.endorseinfo;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class EndorseInfoImpl extends AbstractNoteDetailImpl {
    @Override
    public String pack(BankNoteDetailRequest bankNoteDetailRequest, String pageTag) {
        return null;
    }

    /**
     * Returns at most one Detail. The list is empty when the status check fails or no list carries
     * the expected name. Otherwise it holds one Detail, whose sides list may itself be empty if no
     * row has type 03.
     */
    @Override
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String rspStr) {
        List<Detail> result = new ArrayList<>(1);
        String encoding = RequestContextUtils.getCharset();
        // Decoding uses the charset held by the current request context rather than one fixed
        // here.
        Element root = JDomUtils.string2Root(rspStr, encoding);
        String status = root.getChildTextTrim("status");
        // 非成功状态时返回空结果
        if (!status.equals("AAAAAAA")) {
            return result;
        }
        List<Element> list = root.getChildren("list");
        for (Element temp : list) {
            String name = temp.getAttributeValue("name");
            // Lists with any other name attribute are skipped.
            if (!name.equals("fixEbillBackInfoTransportList")) {
                continue;
            }
            List<NoteSidesInfo> infos = new ArrayList<>(16);
            List<Element> rows = temp.getChildren("row");
            // Counts only the rows kept, so it gives the position among type 03 rows.
            int i = 0;
            for (Element row : rows) {
                String ebillInfoType = row.getChildTextTrim("ebillInfoType");
                // Rows of any other ebillInfoType add nothing and leave the counter unchanged.
                if (ebillInfoType.equals("03")) {
                    NoteSidesInfo info = new NoteSidesInfo();
                    //背书人
                    String appactnm = row.getChildTextTrim("appactnm");
                    info.setInitiatorName(appactnm);
                    //背书人账号
                    String appacct = row.getChildTextTrim("appacct");
                    info.setInitiatorAcNo(appacct);
                    //被背书人户名
                    String rcvactnm = row.getChildTextTrim("rcvactnm");
                    info.setOpponentName(rcvactnm);
                    //被背书人账号
                    String rcvacct = row.getChildTextTrim("rcvacct");
                    info.setOpponentAcNo(rcvacct);
                    String rcvcode = row.getChildTextTrim("rcvcode");
                    info.setOpponentLORG(rcvcode);
                    // 禁转标记
                    String nonTransFlag = row.getChildTextTrim("nonTransFlag");
                    info.setTransferFlag(nonTransFlag);
                    //背书日期
                    String signDate = row.getChildTextTrim("signDate");
                    info.setSignDate(signDate);
                    // fixSignFlag becomes the reply code and prsntpyAmt the amount, both kept as
                    // trimmed text with no parsing.
                    String fixSignFlag = row.getChildTextTrim("fixSignFlag");
                    info.setReplyCode(fixSignFlag);
                    String prsntpyAmt = row.getChildTextTrim("prsntpyAmt");
                    info.setAmount(prsntpyAmt);
                    //背书备注
                    String backmem = row.getChildTextTrim("backmem");
                    info.setRemark(backmem);
                    // 背书记录序号
                    info.setResv1(i + "");
                    i++;
                    infos.add(info);
                }


            }
            Detail detail = new Detail();
            detail.setNoteSidesInfo(infos);
            result.add(detail);
            // Stops after the first matching list, so a later list with the same name is ignored.
            break;

        }
        return result;
    }


    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "DLFETZFM";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return false;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }


    @Override
    public boolean isPackerAuto() {
        return true;
    }

    @Override
    public boolean isParserAuto() {
        return false;
    }

    public String getStructIdPacker() {
        return "DLFETZFM";
    }
}
