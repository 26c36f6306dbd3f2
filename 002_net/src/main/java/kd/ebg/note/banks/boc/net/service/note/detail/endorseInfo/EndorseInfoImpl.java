/*
 * Fetches all endorsement (back-side) records of one bill for one account from the bank, page by
 * page. In each round, NoteInfoPacker builds the request for the current start position and the
 * request is posted as XML to the bank servlet. NoteInfoParser turns the reply into NoteSidesInfo
 * entries, which are appended to one list. NoteInfoPage then advances the start position and
 * decides from the reply whether another round is needed. Any failure leaves as a service
 * exception, and no partial list is returned.
 */
package kd.ebg.note.banks.boc.net.service.note.detail.endorseInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

//查询票据的背书信息
public class EndorseInfoImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseInfoImpl.class);

    public List<NoteSidesInfo> getMessage(String billNo,String accNo) {
        List<NoteSidesInfo> list = new ArrayList<NoteSidesInfo>();
        try {
            NoteInfoPacker packer = new NoteInfoPacker();
            NoteInfoParser parse = new NoteInfoParser();
            NoteInfoPage page = new NoteInfoPage();
            // The first page starts at "1"; pageTag is the 1-based record number at which the next
            // request asks the bank to begin.
            String pageTag = page.getFirstPageTag();
            String rspStr = "";
            do{
                String rqstStr = packer.packNoteInfoRequest(billNo,pageTag,accNo);
                logger.info("发送数据"+rqstStr);
                // The connection settings are rebuilt for every page. The content-type charset
                // comes from the current request context, so it matches the charset the packer
                // encodes with.
                ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
                String encoding = RequestContextUtils.getCharset();
                factory.setHttpHeader("content-type","text/xml; charset="+encoding);
                factory.setUri("/B2EC/E2BServlet");
                IConnection conn = factory.createExchangeConnection();
                conn.openConnection();
                try ( OutputStream os = conn.getOutputStream() ) {
                    IOUtils.sendFully(os,rqstStr);
                    try ( InputStream is = conn.getInputStream() ) {
                        rspStr = IOUtils.readFully(is);
                        logger.info("接收到数据"+rspStr);
                        list.addAll(parse.parseNoteInfoResponse(rspStr));
                        conn.closeConnection();
                        // pageTag advances before the loop test, so isLastPage compares the next
                        // start with the total. With 120 records, requests start at 1, 51 and 101,
                        // and the loop stops once the tag reaches 151.
                        pageTag = page.getNextPageTag(pageTag);
                        logger.info("当前获取到的页码："+pageTag);
                    }catch (Exception ex){
                        String errorMsg = ResManager.loadKDString("背面信息查询出现异常",
                                "EndorseInfoImpl_0",
                                "ebg-note-banks-boc-net", new Object[0]);
                        if (StringUtils.isEmpty(ex.getMessage()) == false) {
                            errorMsg = String.format(ResManager.loadKDString("背面信息查询出现异常:%s",
                                    "EndorseInfoImpl_1",
                                    "ebg-note-banks-boc-net", new Object[0]), ex.getMessage());
                        }
                        throw EBExceiptionUtil.serviceException (errorMsg, ex);
                    }
                }catch (Exception e) {
                    // This catch handles failures in sending and also the service exception thrown
                    // by the inner handler, which it wraps again under this message.
                    String errorMsg = ResManager.loadKDString("待签收票据查询出现异常",
                            "EndorseInfoImpl_2",
                            "ebg-note-banks-boc-net", new Object[0]);
                    if (StringUtils.isEmpty(e.getMessage()) == false) {
                        errorMsg = String.format(ResManager.loadKDString("待签收票据查询出现异常:%s",
                                "EndorseInfoImpl_3",
                                "ebg-note-banks-boc-net", new Object[0]), e.getMessage());
                    }
                    throw EBExceiptionUtil.serviceException (errorMsg, e);
                }
            }while(!page.isLastPage(rspStr, pageTag));
        }catch (Exception e){
            throw EBExceiptionUtil.serviceException(e);
        }
        return list;
    }
}
