/*
 * Queries the bank for the result of cancelling a receivable-note operation and writes that result
 * into the request's note records. doBiz picks one of two paths. The paged path lists records page
 * by page and looks for the first note's bill number. The single-query path asks for status using
 * a bank transaction type converted from the note's operation code. Each request is built as XML,
 * sent and received over a connection opened through the inherited helpers, and parsed from the
 * reply's TX_INFO/DETAILLIST/DETAILINFO entries. In the paged path, a page-number string starting
 * at "1" carries the state from one round to the next.
 */
package kd.ebg.note.banks.ccb.dc.services.note.receivable.cancel;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonPacker;
import kd.ebg.note.banks.ccb.dc.services.note.QueryNoteStatusPacker;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QueryCancleNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryCancleNoteReceivableImpl.class);

    /**
     * Number of records asked for per page; the same value drives the page arithmetic in
     * isLastPage.
     */
    public static final int PAGE_SIZE = 200;

    /**
     * Builds a 6WH042 request for one page, using only the first note's batch sequence id and
     * redemption end date. Both ends of the date range are that single day in yyyyMMdd form. A
     * non-empty TEST_DATE bank parameter replaces both dates. An empty note list makes get(0)
     * throw.
     */
    public String pack(BankNoteReceivableRequest request, String pageTag){
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo info = noteReceivableInfos.get(0);

        Element header = CCB_DC_Packer.createTransactionHeader("6WH042",info.getBankBatchSeqId());

        //组装服务信息
        Element tx = JDomUtils.addChild(header,"TX_INFO");
        JDomUtils.addChild(tx,"BkType1","AC01");
        String signDate4Test = RequestContextUtils.getBankParameterValue("TEST_DATE");
        if(StringUtils.isEmpty(signDate4Test)){
            JDomUtils.addChild(tx, "Bk8Date1", info.getRedemptionEDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
            JDomUtils.addChild(tx, "Bk8Date2", info.getRedemptionEDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        }else {
            JDomUtils.addChild(tx, "Bk8Date1", signDate4Test);
            JDomUtils.addChild(tx, "Bk8Date2",signDate4Test);
        }
        JDomUtils.addChild(tx, "PAGE", pageTag);
        JDomUtils.addChild(tx, "PAGE_SIZE", PAGE_SIZE+"");

        return  NoteCommonPacker.root2StringSafeMod(header);

    }

    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        return null;
    }

    public int getBatchSize() {
        return 0;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    public String getFirstPageTag(){
        return "1";
    }

    /**
     * Treats the tag as a decimal page number and adds one, so "1" gives "2". A non-numeric tag
     * throws NumberFormatException.
     */
    public String getNextPageTag(String rspStr, String pageTag){
        Integer page = Integer.parseInt(pageTag);
        return ++page + "";
    }

    /**
     * Receives the tag of the page that would come next, because doBizWithPage advances the tag
     * before checking. Any reply code other than "000000" stops paging, and so does an empty or
     * "0" BkTotNum.
     */
    public boolean isLastPage(String rspStr, String pageTag){

        boolean flag = false;
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        String rspCode = response.getResponseCode();
        String pageTotalNumStr ="";
        if ("000000".equals(rspCode)) {
            Element txBody = JDomUtils.getChildElement(root, "TX_INFO");
            pageTotalNumStr = JDomUtils.getChildText(txBody,"BkTotNum");
            logger.info("总数为"+pageTotalNumStr);
            if(StringUtils.isEmpty(pageTotalNumStr)||"0".equals(pageTotalNumStr)){
                flag = true;
            }else {
                Integer pageTotalNum = Integer.parseInt(pageTotalNumStr);
                Integer page = Integer.parseInt(pageTag);
                // BkTotNum is compared as a record count against the records already fetched. With
                // next page 3 and 450 records, 2*200=400 is below 450, so paging continues.
                flag = (page - 1) * PAGE_SIZE >= pageTotalNum;
                // A total under 200 ends paging after the first round. For example, with BkTotNum
                // 150 the check is done as soon as page 2 is the next tag.
                if(pageTotalNum<200){
                    flag = true;
                }
            }
        }else{
            flag = true;
        }
        logger.info("进入预约付款结果查询分页"+flag);
        return  flag;

    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        LocalDate nowLocalDate = noteReceivableInfos.get(0).getDueDate();
        Date duedate = Date.from(nowLocalDate.atStartOfDay(ZoneOffset.ofHours(8)).toInstant());
        Date succ = Date.from(nowLocalDate.atStartOfDay(ZoneOffset.ofHours(8)).toInstant());
        if("20".equals(noteReceivableInfos.get(0).getOperationCode())&&DateTimeUtils.dayAfter(duedate, succ)){
            return doBizWithPage(request);
        }else {
            return doBizNoPage(request);
        }
    }

    @Override
    public EBBankNoteReceivableResponse doBizWithPage(BankNoteReceivableRequest request){
        boolean successClose = false;
        List<NoteReceivableInfo> list = new ArrayList<>(request.getNoteReceivableInfos());
        try {
            String pageTag = getFirstPageTag();
            String responseStr = "";
            // Records whether the note's bill number was found on any parsed page.
            boolean isfound=false;
            do{
                String requestStr = pack(request,pageTag);
                logger.info("发送数据" + requestStr);
                ConnectionFactory factory = getConnectionFactory();
                // A new connection is taken and opened for every page, and the try-with-resources
                // closes its streams after each round.
                IConnection connection = getConnection(factory);
                openConnection(connection);
                try (OutputStream outputStream = getOutputStream(connection)) {
                    send(outputStream, requestStr);
                    try (InputStream inputStream = getInputStream(connection)) {
                        responseStr = recv(inputStream);
                        logger.info("接收到数据" + responseStr);
                        // parseQuery is placed before the || so every page is still parsed after
                        // an earlier page has matched.
                        isfound=parseQuery(list, responseStr) || isfound;
                        pageTag = getNextPageTag(responseStr, pageTag);
                    }
                } catch (Throwable t) {
                    EBContext.getContext().setThrowableAfterSend(t);
                    return null;
                }
            }while (!isLastPage(responseStr,pageTag));
            // Success is set only if the bill number was not found on any page parsed.
            if(!isfound){
                setSuccess(list);
            }
            return new EBBankNoteReceivableResponse(list);
        }catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("票据信息业务出现异常","QueryCancleNoteReceivableImpl_0","ebg-note-banks-ccb-dc",new Object[0]), e);
        }
    }

    /**
     * Looks only at the first note. On a non-"000000" reply code it marks that note UNKNOWN with
     * the bank's code and message and returns false. Otherwise it returns true on the first
     * DETAILINFO whose trimmed BkListNo1 equals the bill number, after marking the note UNKNOWN.
     */
    public boolean parseQuery(List<NoteReceivableInfo> noteReceivableInfos,String rspStr){
        NoteReceivableInfo noteReceivableinfo = noteReceivableInfos.get(0);
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        if(!response.getResponseCode().equals("000000")){
            EBGNoteReceivableUtils.setPaymentState(noteReceivableinfo,PaymentState.UNKNOWN,response.getResponseCode(),response.getResponseMessage());
            return false;
        }else {
            Element txBody = root.getChild("TX_INFO");
            Element detaillist = txBody.getChild("DETAILLIST");
            List<Element> lists = detaillist.getChildren("DETAILINFO");
            for(Element list:lists){
                String BkListNo1 = JDomUtils.getChildTextTrim(list, "BkListNo1");
                if(BkListNo1.equals(noteReceivableinfo.getBillNo())){
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableinfo,PaymentState.UNKNOWN,response.getResponseCode(),response.getResponseMessage());
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Marks only the first note as SUCCESS with an empty response code and the localized
     * cancel-success message.
     */
    public void setSuccess(List<NoteReceivableInfo> receivableInfos){
        NoteReceivableInfo noteReceivableinfo = receivableInfos.get(0);
        EBGNoteReceivableUtils.setPaymentState(noteReceivableinfo, PaymentState.SUCCESS, "", ResManager.loadKDString("预约提示付款撤销成功","QueryCancleNoteReceivableImpl_1","ebg-note-banks-ccb-dc",new Object[0]));
    }

    @Override
    public EBBankNoteReceivableResponse doBizNoPage(BankNoteReceivableRequest request) {
        try {
            String requestStr = packNormal(request, null);
            logger.info("发送数据" + requestStr);
            ConnectionFactory factory = getConnectionFactory();
            IConnection connection = getConnection(factory);
            openConnection(connection);
            try (OutputStream outputStream = getOutputStream(connection)) {
                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(connection)) {
                    String responseStr = recv(inputStream);
                    logger.info("接收到数据" + responseStr);
                    return new EBBankNoteReceivableResponse(parseQueryRece(request,
                            responseStr));
                }
            } catch (Throwable t) {
                EBContext.getContext().setThrowableAfterSend(t);
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        return null;
    }

    /**
     * Maps the first note's operation code to a bank transaction type, so "20" becomes "0021". An
     * unmapped code raises a service exception that names the code, and this happens before
     * anything is sent. QueryNoteStatusPacker then packs the whole note list with that type.
     */
    public String packNormal(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo info = noteReceivableInfos.get(0);

        String cancleType = QueryCancleTypeUtil.INSTANCE.convert2Bank(info.getOperationCode());
        if(StringUtils.isEmpty(cancleType)){
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("无法将银企类型%s转换为银行交易类型","QueryCancleNoteReceivableImpl_5","ebg-note-banks-ccb-dc",new Object[0]),info.getOperationCode()));
        }
        return QueryNoteStatusPacker.packQueryPay(noteReceivableInfos,cancleType);
    }

    /**
     * A non-"000000" reply code marks every note UNKNOWN with the bank's code and message, and no
     * details are read.
     */
    public List<NoteReceivableInfo> parseQueryRece(BankNoteReceivableRequest request, String rsp) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo noteReceivableinfo = receivableInfos.get(0);
        Element root = CCB_DC_Parser.parseString2Root(rsp);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        if(!response.getResponseCode().equals("000000")){
            EBGNoteReceivableUtils.setPaymentState(receivableInfos,PaymentState.UNKNOWN,response.getResponseCode(),response.getResponseMessage());
        }else {
            Element txBody = root.getChild("TX_INFO");
            Element detaillist = txBody.getChild("DETAILLIST");
            List<Element> lists = detaillist.getChildren("DETAILINFO");
            // Each note takes only the DETAILINFO entries whose BkListNo1 is its bill number; the
            // last such entry decides its state and status.
            for(NoteReceivableInfo info:receivableInfos){
                for(Element list:lists){
                    String BkListNo1 = JDomUtils.getChildTextTrim(list, "BkListNo1");
                    //跳过不属于当前票据的明细，避免覆盖已设置的状态
                    if(!BkListNo1.equals(info.getBillNo())){
                        continue;
                    }
                    String BkFlag1 = JDomUtils.getChildTextTrim(list, "BkFlag1");
                    String BkFlag2 = JDomUtils.getChildTextTrim(list, "BkFlag2");
                    String BkSumry = JDomUtils.getChildTextTrim(list, "BkSumry");
                    // BkFlag2 "00" gives SUCCESS. Every other BkFlag2 value gives UNKNOWN with the
                    // bank's BkSumry text. In all branches the bill number is used as the response
                    // code, and BkFlag1 becomes the note status.
                    if(BkFlag2.equals("00")){
                        info.setNoteStatus(BkFlag1);
                        EBGNoteReceivableUtils.setPaymentState(info,PaymentState.SUCCESS,BkListNo1,ResManager.loadKDString("撤销操作成功","QueryCancleNoteReceivableImpl_4","ebg-note-banks-ccb-dc",new Object[0]));
                        continue;
                    }else if(BkFlag2.equals("22")||BkFlag2.equals("03")||BkFlag2.equals("05")||BkFlag2.equals("09")||BkFlag2.equals("11")||BkFlag2.equals("14")||BkFlag2.equals("23")){
                        EBGNoteReceivableUtils.setPaymentState(info,PaymentState.UNKNOWN,BkListNo1,BkSumry);
                        info.setNoteStatus(BkFlag1);
                        continue;
                    }else {
                        EBGNoteReceivableUtils.setPaymentState(info,PaymentState.UNKNOWN,BkListNo1,BkSumry);
                        info.setNoteStatus(BkFlag1);
                    }
                }
            }
        }
        return receivableInfos;
    }
}
