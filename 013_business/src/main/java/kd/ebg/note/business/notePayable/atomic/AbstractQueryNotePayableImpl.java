/*
 * Sends payable-note query messages to the bank and turns the responses into NotePayableInfo
 * lists. doBiz chooses a single round trip or a paged loop by isNeedPage. Both paths build the
 * message through packerUtil, open a connection, send, receive, and pass the text to parserUtil.
 * The packer and parser each use either the codeless route or the subclass's pack or parse. Paging
 * is driven by the overridable hooks getFirstPageTag, getNextPageTag and isLastPage, whose
 * defaults produce exactly one request. Failures are logged and rethrown as service exceptions.
 */
package kd.ebg.note.business.notePayable.atomic;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.codeless.CodeLess;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.PackerUtil.PackerUtil;
import kd.ebg.note.business.ParserUtil.ParseUtil;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 应付查询抽象实现：负责报文组装、发送、接收与解析，可选分页查询
 **/
public abstract class AbstractQueryNotePayableImpl extends AbstractBankXmlImpl implements INotePayableTransfer, IQueryNotePayable {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractQueryNotePayableImpl.class);

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        // With the default false, every query takes the single-request path.
        if (isNeedPage()) {
            return doBizWithPage(request);
        } else {
            return doBizNoPage(request);
        }
    }


    public long getBankInterval() {
        return 0;
    }

    /**
     * 是否需要分页
     */
    public boolean isNeedPage() {
        return false;
    }


    /**
     * 首页的分页标识
     */

    public String getFirstPageTag() {
        // Used as the tag of the first request; under the codeless packer it is put into the
        // struct map under the key pageTag.
        return "0";
    }

    /**
     * 根据响应报文获取下一页的分页标识
     */

    public String getNextPageTag(String rspStr, String pageTag) {
        // Called after each page is parsed, with the tag just used. Its result becomes the next
        // request's tag and is also what isLastPage checks. The default keeps "0".
        return "0";
    }

    /**
     * 是否为最后一页
     */

    public boolean isLastPage(String rspStr, String pageTag) {
        // Checked after each round trip with the new tag. The default true ends the loop after one
        // request, so a subclass that turns on paging must override it or only the first page is
        // fetched.
        return true;
    }

    /**
     * Packs with a null page tag, so the codeless packer stores pageTag as null in the struct map.
     */
    public EBBankNotePayableResponse doBizNoPage(BankNotePayableRequest request) {
        request.getHeader().getBizSeqID();
        try {
            String requestStr = packerUtil(request, null);
            ConnectionFactory connFactory = getConnectionFactory();
            IConnection conn = getConnection(connFactory);
            openConnection(conn);
            // Try-with-resources closes both streams. The response is read only after sending
            // finishes, on the same connection.
            try (OutputStream out = getOutputStream(conn)) {
                send(out, requestStr);
                try (InputStream in = getInputStream(conn)) {
                    String responseStr = recv(in);
                    return new EBBankNotePayableResponse(parserUtil(request, responseStr));
                }
            } catch (Exception e) {
                // Builds a localized message and appends the exception text when there is any. The
                // outer catch then logs and wraps the thrown exception again.
                logger.error("发送异常：", e);
                String msg = ResManager.loadKDString("票据同步出现异常", "AbstractQueryNotePayableImpl_0", "ebg-note-business", new Object[0]);
                if (!StringUtils.isEmpty(e.getMessage())) {
                    msg = String.format(ResManager.loadKDString("票据同步出现异常:%s", "AbstractQueryNotePayableImpl_1", "ebg-note-business", new Object[0]), new Object[]{e.getMessage()});
                }
                throw EBExceiptionUtil.serviceException(msg, e);
            }
        } catch (Exception e) {
            logger.error("发送异常：", e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Repeats pack, send, receive, parse and next-tag on a fresh connection for each page until
     * isLastPage says stop. With the defaults: tag "0", one request, getNextPageTag returns "0",
     * isLastPage returns true, and the loop ends.
     */
    public EBBankNotePayableResponse doBizWithPage(BankNotePayableRequest request) {
        List<NotePayableInfo> notePayableInfoList = new ArrayList<>();
        try {
            String pageTag = getFirstPageTag();
            // Initialized because the while condition reads it outside the try block.
            String responseStr = "";
            do {
                String requestStr = packerUtil(request, pageTag);
                ConnectionFactory connFactory = getConnectionFactory();
                IConnection conn = getConnection(connFactory);
                openConnection(conn);
                try (OutputStream out = getOutputStream(conn)){
                    send(out, requestStr);
                    try (InputStream in = getInputStream(conn)){
                        responseStr = recv(in);
                        notePayableInfoList = parserUtil(request, responseStr);
                        pageTag = getNextPageTag(responseStr, pageTag);
                    }
                } catch (Exception e) {
                    logger.error("发送异常：", e);
                    String msg = ResManager.loadKDString("票据同步出现异常", "AbstractQueryNotePayableImpl_0", "ebg-note-business", new Object[0]);
                    if (!StringUtils.isEmpty(e.getMessage())) {
                        msg = String.format(ResManager.loadKDString("票据同步出现异常:%s", "AbstractQueryNotePayableImpl_1", "ebg-note-business", new Object[0]), new Object[]{e.getMessage()});
                    }
                    throw EBExceiptionUtil.serviceException(msg, e);
                }
            } while (!isLastPage(responseStr, pageTag));
            return new EBBankNotePayableResponse(notePayableInfoList);
        } catch (Exception e) {
            logger.error("发送异常：", e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Sends an already built message and returns the raw response with no packing, unwrapping or
     * parsing. Errors are wrapped as in doBizNoPage, but this inner catch does not log.
     */
    public String doBussiness(String requestStr) {
        try {
            ConnectionFactory connFactory = getConnectionFactory();
            IConnection conn = getConnection(connFactory);
            openConnection(conn);
            try (OutputStream out = getOutputStream(conn)){
                send(out, requestStr);
                try (InputStream in = getInputStream(conn)){
                    String responseStr = recv(in);
                    return responseStr;
                }
            } catch (Exception e) {
                String msg = ResManager.loadKDString("票据同步出现异常", "AbstractQueryNotePayableImpl_0", "ebg-note-business", new Object[0]);
                if (!StringUtils.isEmpty(e.getMessage())) {
                    msg = String.format(ResManager.loadKDString("票据同步出现异常:%s", "AbstractQueryNotePayableImpl_1", "ebg-note-business", new Object[0]), new Object[]{e.getMessage()});
                }
                throw EBExceiptionUtil.serviceException(msg, e);
            }
        } catch (Exception e) {
            logger.error("发送异常：", e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Codeless path: packs through PackerUtil with the struct id, then wraps the result with
     * getSendMsg. Otherwise the subclass's pack builds the full text with no wrapping.
     */
    public String packerUtil(BankNotePayableRequest request, String pageTag) {
        if (isPackerAuto()) {
            String strutcIdPacker = getStructIdPacker();
            String packerAuto = packerAuto(request, pageTag, strutcIdPacker);
            return getSendMsg(packerAuto);
        } else
            return pack(request, pageTag);


    }

    public String packerAuto(BankNotePayableRequest request, String pageTag, String structIdPacker) {
        Map<String, String> structmapPacker = getStructMapPacker();
        // The page tag reaches PackerUtil only inside this map.
        structmapPacker.put("pageTag", pageTag);
        String packDateFormat = getDateStr();
        return PackerUtil.packerPayable(request, structmapPacker, structIdPacker, packDateFormat);
    }

    public List<NotePayableInfo> parserUtil(BankNotePayableRequest request, String responStr) {
        // getReceiveMsg runs before either parser, so both the codeless parser and parse receive
        // the unwrapped text.
        responStr = getReceiveMsg(responStr);
        try {
            if (isParserAuto()) {
                String strutcIdPacker = getStructIdPacker();
                return parserAuto(request, strutcIdPacker, responStr);
            } else {
                return parse(request, responStr);
            }
        } catch (Exception e) {
            // A parser failure keeps only its message in the thrown service exception; the stack
            // trace goes to the log.
            logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            throw EBExceiptionUtil.serviceException("codeless parser  error :", e.getMessage());
        }
    }


    /**
     * Loads the CodeLess settings for the context's bank version and the struct id only when the
     * context holds none, so later calls in the same context skip the lookup. The response is
     * parsed against the request's own NotePayableInfo list.
     */
    public List<NotePayableInfo> parserAuto(BankNotePayableRequest request, String strutcIdPacker, String responStr) throws Exception {
        EBContext ebContext = EBContext.getContext();
        if (ebContext.getCodeLess() == null) {
            String bankVersionID = ebContext.getBankVersionID();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersionID, strutcIdPacker);
            ebContext.setCodeLess(codeLess);
        }
        return ParseUtil.parsePayable(request.getNotePayableInfoList(), responStr);
    }
}
