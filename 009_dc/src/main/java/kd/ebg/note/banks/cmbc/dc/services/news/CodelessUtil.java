/*
 * Builds and reads XML messages for the bank's note services with JDom, using the request
 * context's charset each time a message is serialised or parsed. Most request builders start from
 * Packer's message with a head for a given transaction code. Each then adds an xDataBody holding a
 * fresh transaction id and the customer account, plus fields specific to that query. The parsers
 * walk fixed element paths in a response and return plain strings. addAttributeToRoot instead
 * takes an already built message and stamps fixed header attributes plus the transaction code onto
 * its root.
 */
package kd.ebg.note.banks.cmbc.dc.services.news;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cmbc.dc.services.util.Packer;

import org.jdom2.Element;

public class CodelessUtil {
    /**
     * The root is parsed and re-serialised with the same context charset, so the result keeps the
     * input's encoding. Existing attributes of the same names are overwritten, and trnCode is set
     * from BizCode.
     */
    public static String addAttributeToRoot(String rqs,String BizCode){
        Element root=JDomUtils.string2Root(rqs, RequestContextUtils.getCharset());
        root.setAttribute("header","100");
        root.setAttribute("version","100");
        root.setAttribute("securit","none");
        root.setAttribute("lang","chs");
        root.setAttribute("trnCode", BizCode);
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }
    //票据状态查询
    public static String pack4QueryStatus(String AccNo,String wanted_Id,String start_Id,String end_Id){
        // Each call draws a new value from Sequence.gen16Sequence for trnId, so packing the same
        // query twice gives two different transaction ids.
        Element root = Packer.createMessageWithHead("B2eNbsDraftDetail");
        Element xdataBody = JDomUtils.addChild(root, "xDataBody");
        JDomUtils.addChild(xdataBody,"trnId",Sequence.gen16Sequence());
        JDomUtils.addChild(xdataBody,"custAccount",AccNo);
        JDomUtils.addChild(xdataBody,"billNo",wanted_Id);
        JDomUtils.addChild(xdataBody,"billRangeStart",start_Id);
        JDomUtils.addChild(xdataBody,"billRangeEnd",end_Id);
        // billId is added as an empty element rather than left out.
        JDomUtils.addChild(xdataBody,"billId");
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }
    /**
     * Returns a two-element array: index 0 is billStatus and index 1 is cirStatus. A missing
     * status child gives null in that slot. A missing xDataBody or billInfo throws
     * NullPointerException. The response code is not checked here.
     */
    public static String[] parse4QueryStatus(String resp){
        Element root=JDomUtils.string2Root(resp,RequestContextUtils.getCharset());
        Element xDataBody = root.getChild("xDataBody");
        Element billInfo = xDataBody.getChild("billInfo");
        String billStatus=billInfo.getChildTextTrim("billStatus");
        String cirStatus=billInfo.getChildTextTrim("cirStatus");
        String[] result={billStatus,cirStatus};
        return result;
    }
//    可撤销票据查询
    public static String pack4CheckCancle(String AccNo,String type){
        Element root = Packer.createMessageWithHead("B2eNbsRevocableDraftsQry");
        Element xdataBody = JDomUtils.addChild(root, "xDataBody");
        JDomUtils.addChild(xdataBody,"trnId",Sequence.gen16Sequence());
        JDomUtils.addChild(xdataBody,"custAccount",AccNo);
        JDomUtils.addChild(xdataBody,"queryType",type);
        JDomUtils.addChild(xdataBody,"billId");
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }
    /**
     * Returns the trimmed billNo of each Map under xDataBody/List, in document order. A Map
     * without billNo adds null, and a missing List throws NullPointerException. The initial
     * capacity of 16 only sizes the list.
     */
    public static List<String> parse4CheckCancle(String resp){
        List<String> result=new ArrayList<>(16);
        Element root=JDomUtils.string2Root(resp,RequestContextUtils.getCharset());
        Element xDataBody=root.getChild("xDataBody");
        Element list=xDataBody.getChild("List");
        List<Element> map=list.getChildren("Map");
        for(Element info:map){
            String billNo= info.getChildTextTrim("billNo");
            result.add(billNo);
        }
        return result;
    }
//    可销毁票据查询
    public static String pack4CheckRevotion(String AccNo){
        // Unlike the other builders, this request carries only the transaction id and account,
        // with no query type or billId.
        Element root = Packer.createMessageWithHead("B2eNbsQueryDestructableDraft");
        Element xdataBody = JDomUtils.addChild(root, "xDataBody");
        JDomUtils.addChild(xdataBody,"trnId",Sequence.gen16Sequence());
        JDomUtils.addChild(xdataBody,"custAccount",AccNo);
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }
}
