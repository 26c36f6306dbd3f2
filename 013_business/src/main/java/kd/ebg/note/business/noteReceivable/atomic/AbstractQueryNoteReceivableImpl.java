/*
 * Queries a bank for receivable notes: it builds a request, sends it over a connection and parses
 * the reply into NoteReceivableInfo records. doBiz chooses either one round trip or a page loop.
 * Both paths build the request in packerUtil and read the reply in parserUtil, and each of these
 * uses either a codeless structure (the auto path) or the subclass's own pack and parse. Before
 * each stage a process flag is set on the shared EBContext, so the context shows which stage was
 * reached. Any failure is logged, stored on the context and rethrown as a localized service
 * exception.
 */
package kd.ebg.note.business.noteReceivable.atomic;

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
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * Subclasses supply pack and parse from INoteReceivableTransfer and override the paging hooks. The
 * connection, send and receive steps come from AbstractBankXmlImpl.
 */
public abstract class AbstractQueryNoteReceivableImpl extends AbstractBankXmlImpl implements INoteReceivableTransfer, IQueryNoteReceivable {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractNoteDetailImpl.class);

    /**
     * The choice is made once per call. With the defaults, isNeedPage is false, so the single
     * round trip runs.
     */
    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        if (isNeedPage()) {
            return this.doBizWithPage(request);
        } else {
            return this.doBizNoPage(request);
        }
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    /**
     * Override to return true to use doBizWithPage. The page hooks below only matter when this
     * returns true.
     */
    public boolean isNeedPage() {
        return false;
    }

    /**
     * The tag is passed to packerUtil for the first request and then to getNextPageTag and
     * isLastPage.
     */
    public String getFirstPageTag() {
        return "0";
    }

    /**
     * Receives the raw reply and the tag just used. The result becomes the tag for the next
     * request.
     */
    public String getNextPageTag(String rspStr, String pageTag) {
        return "0";
    }

    /**
     * Checked after getNextPageTag has run, so pageTag here is already the next tag. The default
     * of true means the loop below runs exactly once unless this is overridden.
     */
    public boolean isLastPage(String rspStr, String pageTag) {
        return true;
    }

    /**
     * Does one request and one reply, with no page tag. The whole flow shares a single catch, so a
     * failure in packing, connecting, sending or parsing is reported the same way.
     */
    public EBBankNoteReceivableResponse doBizNoPage(BankNoteReceivableRequest request) {
        EBBankNoteReceivableResponse response;
        try {
            // 打包
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            // A null page tag is passed on. On the auto path it is stored under "pageTag" in the
            // struct map.
            String req = packerUtil(request, null);
            // 建立连接
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory communicationFactory = getConnectionFactory();
            IConnection connection = getConnection(communicationFactory);
            this.openConnection(connection);

            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            // The try-with-resources closes the output stream only after the reply has been read
            // and parsed inside it.
            try (OutputStream out = this.getOutputStream(connection)) {
                this.send(out, req);
                try (InputStream in = this.getInputStream(connection);) {
                    String rsp = this.recv(in);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    // 解析
                    response = new EBBankNoteReceivableResponse(parserUtil(request, rsp));
                }
            }
        } catch (Exception exp) {
            logger.error("发送异常：", exp);
            EBContext.getContext().setExceptionMsg(exp);
            // The base message is used when the exception has no text; otherwise the exception's
            // message is appended through the format string.
            String errMsg = ResManager.loadKDString("票据同步出现异常", "AbstractQueryNoteReceivableImpl_0", "ebg-note-business");
            if (!StringUtils.isEmpty(exp.getMessage())) {
                errMsg = String.format(ResManager.loadKDString("票据同步出现异常:%s", "AbstractQueryNoteReceivableImpl_1", "ebg-note-business"), exp.getMessage());
            }
            throw EBExceiptionUtil.serviceException(errMsg, exp);
        }
        return response;
    }

    /**
     * Each loop pass opens a new connection and goes pack, send, receive, parse, advance tag. The
     * loop stops when isLastPage says so.
     */
    public EBBankNoteReceivableResponse doBizWithPage(BankNoteReceivableRequest request) {
        List<NoteReceivableInfo> parseList = new ArrayList<>();
        try {
            String pageTag = this.getFirstPageTag();
            // This is the reply from the latest pass. isLastPage reads it in the loop condition,
            // after the try blocks have closed.
            String rsp = "";
            do {
                // 打包
                EBContext.getContext().setProcessFlag(PROCESS_PACK);
                String req = packerUtil(request, pageTag);
                // 建立连接
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
                ConnectionFactory communicationFactory = getConnectionFactory();
                IConnection connection = getConnection(communicationFactory);
                this.openConnection(connection);

                EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
                try (OutputStream out = this.getOutputStream(connection)) {
                    this.send(out, req);
                    try (InputStream in = this.getInputStream(connection);) {
                        rsp = this.recv(in);
                        EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                        // 解析
                        parseList = parserUtil(request, rsp);
                        // The next tag is computed from the reply just received, before the loop
                        // condition runs. For example, with the defaults the tag goes from "0" to
                        // "0" and isLastPage returns true, so there is one request.
                        pageTag = this.getNextPageTag(rsp,pageTag);
                    }
                }
            } while (!this.isLastPage(rsp,pageTag));
            return new EBBankNoteReceivableResponse(parseList);
        } catch (Exception exp) {
            logger.error("发送异常：", exp);
            EBContext.getContext().setExceptionMsg(exp);
            String errMsg = ResManager.loadKDString("票据同步出现异常", "AbstractQueryNoteReceivableImpl_0", "ebg-note-business");
            if (!StringUtils.isEmpty(exp.getMessage())) {
                errMsg = String.format(ResManager.loadKDString("票据同步出现异常:%s", "AbstractQueryNoteReceivableImpl_1", "ebg-note-business"), exp.getMessage());
            }
            throw EBExceiptionUtil.serviceException(errMsg, exp);
        }
    }

    /**
     * Sends a request string that is already built and returns the raw reply. It sets no process
     * flags and does no packing or parsing.
     */
    @Override
    public String doBussiness(String request) {
        try {
            // 建立连接
            ConnectionFactory communicationFactory = getConnectionFactory();
            IConnection connection = getConnection(communicationFactory);
            this.openConnection(connection);
            try (OutputStream out = this.getOutputStream(connection)) {
                this.send(out, request);
                try (InputStream in = this.getInputStream(connection);) {
                    return this.recv(in);
                } catch (Exception exp) {
                    String errMsg = ResManager.loadKDString("票据同步出现异常", "AbstractQueryNoteReceivableImpl_0", "ebg-note-business");
                    if (!StringUtils.isEmpty(exp.getMessage())) {
                        errMsg = String.format(ResManager.loadKDString("票据同步出现异常:%s", "AbstractQueryNoteReceivableImpl_1", "ebg-note-business"), exp.getMessage());
                    }
                    logger.error("发送异常：" + exp.getMessage());
                    throw EBExceiptionUtil.serviceException(errMsg, exp);
                }
            } catch (Exception exp) {
                logger.error("发送异常：", exp);
                String errMsg = ResManager.loadKDString("票据同步出现异常", "AbstractQueryNoteReceivableImpl_0", "ebg-note-business");
                if (!StringUtils.isEmpty(exp.getMessage())) {
                    errMsg = String.format(ResManager.loadKDString("票据同步出现异常:%s", "AbstractQueryNoteReceivableImpl_1", "ebg-note-business"), exp.getMessage());
                }
                throw EBExceiptionUtil.serviceException(errMsg, exp);
            }
        } catch (Exception exp) {
            logger.error("发送异常：" + EBExceiptionUtil.stackTraceString(exp.getStackTrace()));
            throw EBExceiptionUtil.serviceException(exp);
        }
    }

    /**
     * The auto path also runs getSendMsg on the codeless output. The manual pack result is
     * returned as it is.
     */
    public String packerUtil(BankNoteReceivableRequest request, String pageTag) {
        //自动处理时按codeless结构打包
        if (isPackerAuto()) {
            String structId = this.getStructIdPacker();
            String rsp = packerAuto(request, pageTag, structId);
            return getSendMsg(rsp);
        } else {//非自动处理时直接处理返回
            return this.pack(request, pageTag);
        }
    }

    public String packerAuto(BankNoteReceivableRequest request, String pageTag, String structId) {
        Map<String, String> structMap = getStructMapPacker();
        // The page tag enters the struct map before packing, so the codeless structure can
        // reference it. The map returned by getStructMapPacker is changed in place.
        structMap.put("pageTag", pageTag);
        String dateStr = getDateStr();
        return PackerUtil.packerReceivable(request, structMap, structId, dateStr);
    }

    /**
     * getReceiveMsg runs on the reply first, so both parse paths see the same preprocessed string.
     */
    public List<NoteReceivableInfo> parserUtil(BankNoteReceivableRequest request, String responStr) throws Exception {
        responStr = super.getReceiveMsg(responStr);
        List<NoteReceivableInfo> noteReceivableInfos;
        try {
            if (isParserAuto()) {
                // The same struct id that was used for packing is used to choose the parse
                // structure.
                String structId = this.getStructIdPacker();
                noteReceivableInfos = parserAuto(request, structId, responStr);
            } else {
                noteReceivableInfos = this.parse(request, responStr);
            }
        } catch (Exception exp) {
            logger.error(EBExceiptionUtil.stackTraceString(exp.getStackTrace()));
            // Only the message of the original exception is carried into the new service
            // exception.
            throw EBExceiptionUtil.serviceException("codeless parser  error :", exp.getMessage());
        }
        return noteReceivableInfos;
    }

    /**
     * The CodeLess definition is looked up by bank version and struct id only when the context has
     * none. Later calls in the same context, such as later pages, reuse the definition that was
     * stored.
     */
    public List<NoteReceivableInfo> parserAuto(BankNoteReceivableRequest request, String structId, String responStr) throws Exception {
        EBContext context = EBContext.getContext();
        if (context.getCodeLess() == null) {
            String bankVersion = context.getBankVersionID();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion, structId);
            context.setCodeLess(codeLess);
        }
        // The request's existing NoteReceivableInfo list is passed in with the reply.
        return ParseUtil.parseReceivable(request.getNoteReceivableInfos(), responStr);
    }
}
