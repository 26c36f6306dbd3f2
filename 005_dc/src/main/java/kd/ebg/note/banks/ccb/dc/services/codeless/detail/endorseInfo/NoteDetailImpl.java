/*
 * Queries note details page by page under business code 6WH242, with page tags that are decimal
 * strings starting at "1". doBizWithPage repeats pack, connect, send, receive and parse for each
 * page, collecting the details into one list. After each response it advances the page tag, then
 * asks isLastPage, which compares pages already sent times 200 against the total count in the
 * reply. getSideImpl then fills each detail's side information through a separate NoteInfosImpl
 * query per detail. Requests with transaction type "40" do not match.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.detail.endorseInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class NoteDetailImpl extends AbstractNoteDetailImpl {

    /**
     * isLastPage assumes each page sent covered this many records when it works out whether the
     * total has been reached.
     */
    public static final int PAGE_SIZE = 200;
    private final EBGLogger  logger = EBGLogger.getInstance().getLogger(NoteDetailImpl.class);

    @Override
    public boolean isPackerAuto() {
        return true;
    }

    @Override
    public boolean isParserAuto() {
        return true;
    }
    @Override
    public String getFirstPageTag() {
        return "1";
    }

    /**
     * 页码加一
     * @param responseMessageFromBank  原始响应报文
     * @param pageRefFromRsp  当前页码
     * @return 下一页页码
     */
    @Override
    public String getNextPageTag(String responseMessageFromBank, String pageRefFromRsp) {
        // The tag must be numeric, or parseInt throws. For example, "3" becomes "4".
        Integer page = Integer.parseInt(pageRefFromRsp);
        page += 1; // n=>n+1
        return page +"";
    }
    /**
     * 需要分页查询
     *
     * @return
     */
    @Override
    public boolean isNeedPage() {
        return true;
    }
    /**
     * 根据响应中的明细总笔数判断是否已是最后一页
     * @return
     */
    @Override
    public boolean isLastPage(String responseMessageFromBank, String pageRef, BankNoteDetailRequest bankRequest) {
        // The result stays false only for a successful reply whose total count is not yet covered.
        boolean flag = false;
        Element root = CCB_DC_Parser.parseString2Root(responseMessageFromBank);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        String rspCode = response.getResponseCode();

        String subBizType = bankRequest.getHeader().getSubBizType();
        String pageTotalNumStr = "";
        if( "000000".equals(rspCode)) {
            Element txBody = JDomUtils.getChildElement(root, "TX_INFO");
            // Both branches read BkTotNum. The revocation branch only adds a log line.
            if("revocation".equals(subBizType)){
                logger.info("进入撤销分页");
                pageTotalNumStr = JDomUtils.getChildText(txBody, "BkTotNum");
            }else{
                pageTotalNumStr = JDomUtils.getChildText(txBody, "BkTotNum");
            }
            logger.info("总数为"+pageTotalNumStr);
            // A missing, empty or "0" total ends paging at once.
            if(StringUtils.isEmpty(pageTotalNumStr) || "0".equals(pageTotalNumStr)){
                flag = true;  //总笔数为0
            }else{
                Integer pageTotalNum = Integer.parseInt(pageTotalNumStr); //明细总笔数
                // pageRef is already the next page tag, because doBizWithPage advances it before
                // calling. With a total of 450: after page 1, page=1 and 200<450, so paging
                // continues. After page 2, 400<450, so it continues. After page 3, 600>=450, so it
                // stops after three requests.
                Integer page =  Integer.parseInt(pageRef) - 1; //已发往银行的页数 = 下一页页码 - 1

                flag = page * PAGE_SIZE >= pageTotalNum ?  true :  false;
                // Any total under 200, such as 150, ends after the first page whatever the page
                // arithmetic gives.
                if(pageTotalNum < PAGE_SIZE){
                    flag = true;
                }
            }
        }else{   // 失败响应直接结束分页，避免死循环
            flag = true;
        }
        logger.info("进入撤销分页"+flag);
        return flag;
    }

    /**
     * Each page opens a new connection. Before pack, connection, connected and parse, the stage is
     * written into EBContext as a process flag.
     */
    public EBBankDetailResponse doBizWithPage(BankNoteDetailRequest request) {
        List<Detail> list = new ArrayList<>();
        try {
            String pageTag = getFirstPageTag();
            String responseStr ="";
            do {
                EBContext.getContext().setProcessFlag(PROCESS_PACK);
                String requestStr = packerUtil(request, pageTag);
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
                ConnectionFactory f = getConnectionFactory();
                IConnection conn = getConnection(f);
                openConnection(conn);
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
                // Try-with-resources closes both streams at the end of each page.
                try (OutputStream outputStream = getOutputStream(conn);) {
                    send(outputStream, requestStr);
                    try (InputStream inputStream = getInputStream(conn);) {
                        responseStr = recv(inputStream);
                        EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                        list.addAll(parserUtil(request, responseStr));
                        // The tag is advanced before the loop test, so isLastPage receives the
                        // number of the next page.
                        pageTag = getNextPageTag(responseStr, pageTag);
                    }
                }
            }
            while (!isLastPage(responseStr,pageTag,request));
            return new EBBankDetailResponse(list);

        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            String msg = ResManager.loadKDString("待签收票据查询出现异常", "NoteDetailImpl_7", "ebg-note-banks-ccb-dc", new Object[0]);
            if (!StringUtils.isEmpty(e.getMessage())) {
                msg = String.format(ResManager.loadKDString("待签收票据查询出现异常:%s", "NoteDetailImpl_8", "ebg-note-banks-ccb-dc", new Object[0]), e.getMessage());
            }
            logger.error("发送异常："+ e.getMessage());
            throw EBExceiptionUtil.serviceException(msg, e);
        }
    }

    @Override
    public String pack(BankNoteDetailRequest bankNoteDetailRequest, String s) {
        return null;
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String s) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "6WH242";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("明细查询","NoteDetailImpl_9","ebg-note-banks-ccb-dc",new Object[0]);
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        // Only transaction type "40" is refused; every other type matches.
        if(noteDetailRequest.getBody().getTranType().equals("40")){// 交易类型40不由本实现处理
            return false;
        }
        return true;
    }

    @Override
    public long getBankInterval() {
        // A bank interval of 0L is returned.
        return 0L;
    }
    @Override
    public String getStructIdPacker(){
        // The struct id is the same value as the business code.
        return "6WH242";
    }

    /**
     * For each detail, a fresh request is built with its start number, end number, note number and
     * draft type, and no header. The request is sent through NoteInfosImpl.doBiz, and the side
     * information of the first returned detail is stored back. The same list is mutated and
     * returned.
     */
    public List<Detail> getSideImpl(List<Detail> details) throws Exception {
        for (Detail detail : details) {
            //明细接口接收请求
            BankNoteDetailRequest request = new BankNoteDetailRequest();
            BankNoteDetailRequestBody body = new BankNoteDetailRequestBody();
            body.setStartNo(detail.getStartNo());
            body.setEndNo(detail.getEndNo());
            body.setNoteNo(detail.getNoteNo());
            body.setDraftType(detail.getDraftType());
            request.setBody(body);
            NoteInfosImpl impl = new NoteInfosImpl();
            EBBankDetailResponse response = impl.doBiz(request);
            List<NoteSidesInfo> noteSidesInfo = response.getDetails().get(0).getNoteSidesInfo();
            detail.setNoteSidesInfo(noteSidesInfo);
        }
        return details;
    }

    @Override
    public boolean isCodelessSide() {
        // Reports true for codeless side handling.
        return true;
    }
}
