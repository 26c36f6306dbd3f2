/*
 * Turns a raw XML note detail reply into Detail objects using the configured field mapping.
 * parseDetail first reads the outer response code and maps it through ParseUtil.getResult. It goes
 * on only when that result is MIDDLE, and any other result or an empty one raises a service
 * exception. getInnerResult then converts the XML to nested maps and walks the dotted record path
 * from ParseUtil.isAbleCodelss down to one record map or a list of them. reloadData copies each
 * configured field of a record into a new Detail.
 */
package kd.ebg.note.business.ParserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.PackerUtil.CodeLessUtil;
import kd.ebg.note.business.PackerUtil.ResponseCode;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;

import org.dom4j.DocumentException;

public class ParserDetailUtil {


    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ParserInfoUtil.class);

    public static List<Detail> parseDetail(BankNoteDetailRequest request, String rspStr) throws Exception {
        logger.info("低代码框架开始进行数据解析：");
        // The outer code and message are read from the reply by CodeLessUtil before any record is
        // touched, and are logged right away.
        ResponseCode responseCode = CodeLessUtil.getResponseCodeNode(rspStr);
        logger.info("低代码框架交互响应码解析完毕，" + responseCode.getCode() + "," + responseCode.getMsg());
        // Only the outer code is sent to the result mapping; inner codes play no part at this
        // level.
        String outResult = ParseUtil.getResult(responseCode, null, null);
        // An empty mapping result stops parsing with an exception whose text carries the outer
        // code, the message and the empty result.
        if (StringUtils.isEmpty(outResult)) {
            logger.info("外层响应处理结果为空，置为交易结果未知");
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交互响应码异常%1$s %2$s %3$s", "ParserDetailUtil_3", "ebg-note-business"), responseCode.getCode(), responseCode.getMsg(), outResult));
        }

        // MIDDLE is the only result that leads on to reading records; any other result R with code
        // C1 and message M gives error text "RC1,M", since result and code are joined with no
        // separator.
        if ("MIDDLE".equals(outResult)) {
            return getInnerResult(request, rspStr);
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("错误的交易状态：%s", "ParserDetailUtil_5", "ebg-note-business"), outResult + responseCode.getCode() + "," + responseCode.getMsg()));
        }
    }



    /**
     * Builds the Detail list from the record node without rechecking the response code;
     * parseDetail calls it only after the outer result is MIDDLE.
     */
    public static List<Detail> getInnerResult(BankNoteDetailRequest request, String rspStr) {
        logger.info("低代码平台批量解析开始");


        // Throws unless exactly one parent record path is configured.
        String valuePath = ParseUtil.isAbleCodelss();
        // The path is split on literal dots, e.g. "root.body.rows" gives the segments root, body
        // and rows, looked up from the top map downward.
        String path[] = valuePath.split("\\.");
        Map<String, Object> sourceData = null;
        List<Map<String, Object>> eachData = new ArrayList<>(1);

        try {
            // A reply that cannot be parsed is logged with its stack trace and rethrown as a
            // service exception, so nothing below runs on a broken document.
            sourceData = XmlToMapUtil.xml2map(rspStr, false);
        } catch (DocumentException e) {
            logger.error(e.getMessage());
            logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            throw EBExceiptionUtil.serviceException(e);
        }
        for (int i = 0; i < path.length; i++) {
            Object o = sourceData.get(path[i]);
            // For every segment but the last, the walk descends only when the value is a Map;
            // otherwise sourceData stays where it is and the next segment is looked up at the same
            // level.
            if (i != path.length - 1) {
                if (o instanceof Map) {
                    sourceData = (Map<String, Object>) o;
                }
            } else {
                // At the last segment a single record Map is wrapped as a one-element list, so one
                // record and many records are handled alike below.
                if (o instanceof Map) {
                    Map<String, Object> result = (Map<String, Object>) o;
                    eachData.add(result);
                } else {
                    // A value that is not a Map is taken as the list of record maps itself, and a
                    // missing node leaves eachData null.
                    eachData = (List<Map<String, Object>>) o;
                }
            }
        }


        List<Detail> details = new ArrayList<>(1);
        // A missing or empty record node returns an empty list rather than failing.
        if (eachData == null || eachData.size() == 0) {
            return details;
        }


        // Mapping keys are Detail field names and its values are the keys to read in each record
        // map, as reloadData uses them.
        Map<String, String> map = CodeLessUtil.getNeedParam();
        // One Detail is built per record map, kept in the order of the records.
        for (Map<String, Object> objectMap : eachData) {
            Detail detail = new Detail();
            reloadData(detail, objectMap, map);
            // Every Detail produced here gets isNewECDS "0", whatever the reply holds.
            detail.setIsNewECDS("0");
            details.add(detail);

        }

        return details;


    }


    /**
     * For each mapping key that names a known field, reads the record value at the mapped key and
     * sets it on detail. Keys matching no branch are ignored, and a mapped key absent from the
     * record sets null. For example, mapping noteNo to BillNo with a record holding BillNo "123"
     * sets noteNo to "123". Every value read must be a String for the cast.
     */
    private static Detail reloadData(Detail detail, Map eachData, Map reflect) {
        Set<String> set2 = reflect.keySet();
        // Each key is compared with the literal field names in turn, and only the first equal
        // branch runs for that key.
        set2.stream().forEach(key -> {
            // The lookup always goes through reflect.get(key), so a field is filled only from the
            // record key configured for it and never from a record key of the same name.
            if ("noteNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("noteNo"));
                detail.setNoteNo(value);
            } else if ("amount".equals(key)) {
                String value = (String) eachData.get(reflect.get("amount"));
                detail.setAmount(value);
            } else if ("draftType".equals(key)) {
                String value = (String) eachData.get(reflect.get("draftType"));
                detail.setDraftType(value);

            } else if ("applicantAcName".equals(key)) {
                String value = (String) eachData.get(reflect.get("applicantAcName"));
                detail.setAcceptorAccName(value);

            } else if ("applicantAcNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("applicantAcNo"));
                detail.setAcceptorAccNo(value);

            } else if ("applicantBankName".equals(key)) {
                String value = (String) eachData.get(reflect.get("applicantBankName"));
                detail.setApplicantBankName(value);

            } else if ("applicantBankCnaps".equals(key)) {
                String value = (String) eachData.get(reflect.get("applicantBankCnaps"));
                detail.setApplicantBankCnaps(value);

            } else if ("disposeORG".equals(key)) {
                String value = (String) eachData.get(reflect.get("disposeORG"));
                detail.setDisposeORG(value);

            } else if ("bankRefKey".equals(key)) {
                String value = (String) eachData.get(reflect.get("bankRefKey"));
                detail.setBankRefKey(value);

            } else if ("bankRefDate".equals(key)) {
                String value = (String) eachData.get(reflect.get("bankRefDate"));
                detail.setBankRefDate(value);

            } else if ("issueDate".equals(key)) {
                String value = (String) eachData.get(reflect.get("issueDate"));
                detail.setIssueDate(value);

            } else if ("dueDate".equals(key)) {
                String value = (String) eachData.get(reflect.get("dueDate"));
                detail.setDueDate(value);

            } else if ("noteStatus".equals(key)) {
                String value = (String) eachData.get(reflect.get("noteStatus"));
                detail.setNoteStatus(value);

            } else if ("transferFlag".equals(key)) {
                String value = (String) eachData.get(reflect.get("transferFlag"));
                detail.setTransferFlag(value);

            } else if ("invoiceNumer".equals(key)) {
                String value = (String) eachData.get(reflect.get("invoiceNumer"));
                detail.setInvoiceNumer(value);

            } else if ("contractNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("contractNo"));
                detail.setContractNo(value);

            } else if ("explain".equals(key)) {
                String value = (String) eachData.get(reflect.get("explain"));
                detail.setExplain(value);

            } else if ("remark".equals(key)) {
                String value = (String) eachData.get(reflect.get("remark"));
                detail.setRemark(value);

            } else if ("preHolderName".equals(key)) {
                String value = (String) eachData.get(reflect.get("preHolderName"));
                detail.setPreHolderName(value);

            } else if ("drawerAccNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("drawerAccNo"));
                detail.setDrawerAccNo(value);

            } else if ("drawerAccName".equals(key)) {
                String value = (String) eachData.get(reflect.get("drawerAccName"));
                detail.setDrawerAccName(value);

            } else if ("drawerBankName".equals(key)) {
                String value = (String) eachData.get(reflect.get("drawerBankName"));
                detail.setDrawerBankName(value);

            } else if ("drawerCnapsCode".equals(key)) {
                String value = (String) eachData.get(reflect.get("drawerCnapsCode"));
                detail.setDrawerCnapsCode(value);

            } else if ("acceptorAccNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("acceptorAccNo"));
                detail.setAcceptorAccNo(value);

            } else if ("acceptorAccName".equals(key)) {
                String value = (String) eachData.get(reflect.get("acceptorAccName"));
                detail.setAcceptorAccName(value);

            } else if ("acceptorBankName".equals(key)) {
                String value = (String) eachData.get(reflect.get("acceptorBankName"));
                detail.setAcceptorBankName(value);

            } else if ("acceptorCnapsCode".equals(key)) {
                String value = (String) eachData.get(reflect.get("acceptorCnapsCode"));
                detail.setAcceptorCnapsCode(value);

            } else if ("payeeAccNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("payeeAccNo"));
                detail.setPayeeAccNo(value);

            } else if ("payeeAccName".equals(key)) {
                String value = (String) eachData.get(reflect.get("payeeAccName"));
                detail.setPayeeAccName(value);

            } else if ("payeeBankName".equals(key)) {
                String value = (String) eachData.get(reflect.get("payeeBankName"));
                detail.setPayeeBankName(value);

            } else if ("payeeCnapsCode".equals(key)) {
                String value = (String) eachData.get(reflect.get("payeeCnapsCode"));
                detail.setPayeeCnapsCode(value);

            } else if ("holderAccNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("holderAccNo"));
                detail.setHolderAccNo(value);

            } else if ("holderBankName".equals(key)) {
                String value = (String) eachData.get(reflect.get("holderBankName"));
                detail.setHolderBankName(value);

            } else if ("holderCnapsCode".equals(key)) {
                String value = (String) eachData.get(reflect.get("holderCnapsCode"));
                detail.setHolderCnapsCode(value);

            } else if ("grdBag".equals(key)) {
                String value = (String) eachData.get(reflect.get("grdBag"));
                detail.setGrdBag(value);

            } else if ("startNo".equals(key)) {
                // startNo and endNo are copied as plain strings like every other field, with no
                // conversion or range check.
                String value = (String) eachData.get(reflect.get("startNo"));
                detail.setStartNo(value);

            } else if ("endNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("endNo"));
                detail.setEndNo(value);

            } else if ("cirStatus".equals(key)) {
                String value = (String) eachData.get(reflect.get("cirStatus"));
                detail.setCirStatus(value);

            } else if ("reserved1".equals(key)) {
                String value = (String) eachData.get(reflect.get("reserved1"));
                detail.setReserved1(value);

            } else if ("reserved2".equals(key)) {
                String value = (String) eachData.get(reflect.get("reserved2"));
                detail.setReserved2(value);

            } else if ("reserved3".equals(key)) {
                String value = (String) eachData.get(reflect.get("reserved3"));
                detail.setReserved3(value);

            } else if ("subRange".equals(key)) {
                String value = (String) eachData.get(reflect.get("subRange"));
                detail.setSubRange(value);

            } else if ("settleWay".equals(key)) {
                String value = (String) eachData.get(reflect.get("settleWay"));
                detail.setSettleWay(value);
            } else if ("clearType".equals(key)) {
                String value = (String) eachData.get(reflect.get("clearType"));
                detail.setClearType(value);
            }
        });

        // The same instance that was passed in is returned; getInnerResult ignores the return
        // value and relies on the changes made in place.
        return detail;


    }


}
