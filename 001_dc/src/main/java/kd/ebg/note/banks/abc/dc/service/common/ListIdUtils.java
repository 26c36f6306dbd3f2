/*
 * Looks up a pool member's "name-id" entry, preferring the value that BankBusinessConfig already
 * holds for the name and otherwise querying the bank. getClientId sends the member list request
 * built by packListIdString through doBussiness and turns the reply into "name-id" strings with
 * parseListId. It then stores the full list back into BankBusinessConfig, so later lookups can be
 * answered without another request.
 */
package kd.ebg.note.banks.abc.dc.service.common;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.abc.dc.BankBusinessConfig;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.note.banks.abc.dc.service.CommNotePacker;
import kd.ebg.note.business.notePayable.util.AbstractNoteImpl;

import org.jdom2.Element;

public class ListIdUtils extends AbstractNoteImpl {

    /**
     * Builds the CQRM15 request with header code 5420 and a ClientGroup of "0". ConFlg is added
     * with empty text.
     */
    private String packListIdString() {
        Element root = ABC_DC_Packer.createABCRoot("CQRM15");
        Element header = CommNotePacker.packNoteHeader(root, "5420");

        JDomUtils.addChild(header, "ClientGroup", "0");
        JDomUtils.addChild(header, "ConFlg", "");

        return ABC_DC_Packer.covert2ABCMessage(root);

    }

    /**
     * Returns the member entry as "name-id". When several entries start with clientName followed by
     * "-", the last one wins. Returns empty when no member matches.
     */
    public String getClientId(String clientName) {

        // The bank is only contacted when this cached lookup returns an empty value. Otherwise the
        // cached value is returned as is.
        String result = BankBusinessConfig.getNotePoolInfo(clientName);
        if (StringUtils.isEmpty(result)) {
            String req = packListIdString();
            String rsp = SendAndReceive(req);
            String[] membersInfo = parseListId(rsp);
            // The scan does not stop at the first match. For members "A-01" and "A-02", clientName
            // "A" yields "A-02".
            for (int i = 0; i < membersInfo.length; i++) {
                if (membersInfo[i].startsWith(clientName + "-")) {
                    result = membersInfo[i];
                }
            }
            // The whole list is stored, not only the match, so the other members are kept as well.
            BankBusinessConfig.setNotePoolMembersInfo(membersInfo);
        }
        return result;
    }

    /**
     * Converts the reply into one "ClientName-ClientId" string per SClientInfo element under
     * Hermes/SClientList, in document order. A reply with no entries gives a zero-length array.
     * Any response code other than "0000" throws a service exception carrying the bank's message.
     */
    private String[] parseListId(String rspStr) {
        Element root = ABC_DC_Parser.parseString2Root(rspStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        String[] reuslt = new String[0];
        if ("0000".equals(rsp.getResponseCode())) {
            Element hermes = JDomUtils.getChildElement(root, "Hermes");
            Element sclientList = JDomUtils.getChildElement(hermes, "SClientList");
            List<Element> infoList = sclientList.getChildren("SClientInfo");
            if (infoList.size() != 0) {
                reuslt = new String[infoList.size()];
            }

            for (int i = 0; i < infoList.size(); i++) {
                Element info = infoList.get(i);
                String clientName = JDomUtils.getChildText(info, "ClientName");
                String clientId = JDomUtils.getChildText(info, "ClientId");
                reuslt[i] = clientName + "-" + clientId;
            }
            return reuslt;
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询成员信息发生异常：%s", "ListIdUtils_1",
                    "ebg-note-banks-abc-dc", new Object[0]), rsp.getResponseMessage()));
        }
    }

    public String SendAndReceive(String datas) {
        return doBussiness(datas);
    }

}
