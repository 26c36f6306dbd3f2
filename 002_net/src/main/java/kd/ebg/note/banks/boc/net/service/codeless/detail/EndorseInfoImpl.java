/*
 * Queries the bank for the endorsement records on the back of one note and returns them as a
 * single Detail. pack builds a request shaped like the face query but nests the account inside an
 * account element. parse checks the outer status, then walks every repeated record in the reply.
 * It keeps only records whose own status is B001 and whose transtype is "001", and numbers them in
 * the order they are kept. DetailInfoImpl runs this query after parsing the face data and copies
 * the resulting sides list.
 */
package kd.ebg.note.banks.boc.net.service.codeless.detail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class EndorseInfoImpl extends AbstractNoteDetailImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseInfoImpl.class);

    @Override
    public String getDeveloper() {
        return "ebgdev";
    }

    @Override
    public String getBizCode() {
        return "b2e0702";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票面背面信息查询","EndorseInfoImpl_4","ebg-note-banks-boc-net",new Object[0]);
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest){
        return false;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNoteDetailRequest request, String extra) {

        BankAcnt acnt = request.getAcnt();

        // Same locking as the face query: the access is held only while the request is built, and
        // the finally block releases it.
        LoginAccess loginAccess = LoginAccessManager.searchLock();
        try {

            String token;
            if("test".equals(EBContext.getContext().getBankLoginID())){
                token = "testToken";
            } else {
                token = loginAccess.getToken();
            }

            Element root = BocNetUtils.createRoot();

            Element head = JDomUtils.addChild(root, "head");

            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", getBizCode());
            JDomUtils.addChild(head, "token", token);

            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-" + getBizCode() + "-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0702-rq");

            // Unlike the face query, actacn sits inside an account element rather than directly
            // under the request element.
            Element account = JDomUtils.addChild(rq,"account");
            JDomUtils.addChild(account, "actacn", acnt.getAccNo());

            JDomUtils.addChild(rq, "draftno", request.getBody().getNoteNo());
            JDomUtils.addChild(rq, "scbintvl", request.getBody().getSubRange());
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            loginAccess.unavailableRelease();
        }
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String rspStr) {
        List<Detail> res = new ArrayList<>(1);
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());

        Element trans = root.getChild("trans");

        Element trn = trans.getChild("trn-" + getBizCode() + "-rs");

        Element status = trn.getChild("status");

        String rspcod = status.getChildTextTrim("rspcod");

        String rspmsg = status.getChildTextTrim("rspmsg");

        if (!("B001".equals(rspcod) || "B003".equals(rspcod) || "B002".equals(rspcod))) {
            throw EBExceiptionUtil.serviceException(rspmsg);
        }

        // Each b2e0702-rs child is one record. If there are none, the result is an empty sides
        // list, not an error.
        List list = trn.getChildren("b2e0702-rs");
        int size = list.size();
        List<NoteSidesInfo> result = new ArrayList<>(size);
        int sort = 0;
        for (int i = 0; i < size; i++) {
            Element rs = (Element) list.get(i);

            Element another_status = rs.getChild("status");
            String another_rspcod = another_status.getChildTextTrim("rspcod");
            // A record whose inner code is not B001 is skipped silently, so one bad record does
            // not fail the whole query. A record without a status element throws.
            if ("B001".equals(another_rspcod)) {

                String transtype = rs.getChildTextTrim("transtype");
                // Only transtype "001" is kept. A record without transtype throws at the equals
                // call.
                if (transtype.equals("001")) {

                    NoteSidesInfo infoDetail = new NoteSidesInfo();

                    String applyname = rs.getChildTextTrim("applyname");
                    String signame = rs.getChildTextTrim("signame");
                    String transferflg = rs.getChildTextTrim("transferflg");
                    String reqdat = rs.getChildTextTrim("reqdat");

                    infoDetail.setInitiatorName(applyname);
                    infoDetail.setOpponentName(signame);
                    infoDetail.setSignDate(reqdat);
                    infoDetail.setTransferFlag(transferflg);
                    // The order number counts only kept records. For example, if the records at
                    // positions 0, 2 and 5 pass the filters, they get "0", "1" and "2".
                    infoDetail.setResv1(sort++ + "");
                    infoDetail.setBusinessCode("10");

                    result.add(infoDetail);

                }
            }
        }
        // All kept records go into one Detail; DetailInfoImpl reads the sides list from the first
        // Detail of the response.
        Detail detail = new Detail();
        detail.setNoteSidesInfo(result);
        res.add(detail);
        logger.info("获取到背面信息数量:{}", result.size());
        return res;
    }
}
