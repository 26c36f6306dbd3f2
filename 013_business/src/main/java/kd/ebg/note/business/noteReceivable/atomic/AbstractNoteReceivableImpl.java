/*
 * Sends one receivable-note request to a bank and turns the reply into a list of note infos. doBiz
 * picks a single round trip or a page-by-page loop. Each round trip packs the request, opens a
 * connection, writes the message, reads the reply and parses it. Packing and parsing each use
 * either struct-driven automatic code (PackerUtil, and ParseUtil with a CodeLess held on the
 * shared EBContext) or the subclass's own pack and parse methods. Failures before the send are
 * rethrown as service exceptions. Failures after it are recorded on the context and give null or a
 * fallback response.
 */
package kd.ebg.note.business.noteReceivable.atomic;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.codeless.CodeLess;
import kd.ebg.note.business.PackerUtil.PackerUtil;
import kd.ebg.note.business.ParserUtil.ParseUtil;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public abstract class AbstractNoteReceivableImpl extends AbstractBankXmlImpl implements INoteReceivableTransfer, INoteReceivable {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractNoteReceivableImpl.class);

    public AbstractNoteReceivableImpl() {
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest bankNoteReceivableRequest) {
        // The paging hooks below only matter when isNeedPage is overridden to return true.
        if (isNeedPage()) {
            return doBizWithPage(bankNoteReceivableRequest);
        } else {
            return doBizNoPage(bankNoteReceivableRequest);
        }
    }

    /**
     * Defaults to a single request with no page tag.
     */
    public boolean isNeedPage() {
        return false;
    }

    /**
     * Together with getNextPageTag and isLastPage, this is a no-op paging scheme. With these
     * defaults, doBizWithPage stops after the first page.
     */
    protected String getFirstPageTag() {
        return "0";
    }

    protected String getNextPageTag(String responseMsg, String pageTag) {
        return "0";
    }

    /**
     * Called after getNextPageTag has already run, so pageTag here is the tag for the next
     * request, not the one just sent.
     */
    protected boolean isLastPage(String responseMsg, String pageTag) {
        return true;
    }

    public EBBankNoteReceivableResponse doBizNoPage(BankNoteReceivableRequest bankNoteReceivableRequest) {
        try {
            // Each stage is recorded on the shared context before it starts, so a later failure
            // can be tied to the step that was running.
            EBContext.getContext().setProcessFlag(PROCESS_PACK);

            // A null page tag marks a request without paging. On the automatic path it is stored
            // under "pageTag" in the struct map.
            String requestStr = packerUtil(bankNoteReceivableRequest, null);

            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);

            ConnectionFactory connectionFactory = getConnectionFactory();
            IConnection connection = getConnection(connectionFactory);
            openConnection(connection);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);

            try (OutputStream outputStream = getOutputStream(connection)) {
                // 2 发送报文
                send(outputStream, requestStr);
                // 4 接收报文
                try (InputStream inputStream = getInputStream(connection)) {
                    // A failure here or in parsing happens after the message was sent, so it is
                    // caught by the inner handler and never reaches the outer rethrow.
                    String responseStr = recv(inputStream);
                    // 5 解析报文
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    return new EBBankNoteReceivableResponse(
                            parserUtil(bankNoteReceivableRequest, responseStr));
                } catch (Exception e) {
                    logger.error("发送异常：", e);
                    EBContext.getContext().setThrowableAfterSend(e);
                    // Receive and parse failures, including the service exception that parserUtil
                    // throws, yield a response built from the request's own note infos rather than
                    // null.
                    EBBankNoteReceivableResponse noteReceivableResponse =
                            new EBBankNoteReceivableResponse(bankNoteReceivableRequest.getNoteReceivableInfos());
                    return noteReceivableResponse;
                }
            } catch (Exception e) {

                // Failures while getting the output stream or sending return null instead of a
                // response.
                logger.error("发送异常：", e);
                EBContext.getContext().setThrowableAfterSend(e);
                return null;
            }
        } catch (Exception e) {
            // Only exceptions from packing, the connection factory or opening the connection get
            // here, and they are rethrown as service exceptions.
            logger.error("发送异常：" + EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            EBContext.getContext().setExceptionMsg(e);

            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public EBBankNoteReceivableResponse doBizWithPage(BankNoteReceivableRequest bankNoteReceivableRequest) {
        boolean successClose = false;
        // Each page assigns a new list here, so the returned response holds only the last page's
        // parsed infos.
        List<NoteReceivableInfo> infolist = new ArrayList<>();
        try {
            // Example with the defaults: the tag starts at "0" and the next tag is "0". isLastPage
            // returns true, so exactly one request is sent.
            String pageTag = getFirstPageTag();
            String responseStr = "";
            while (true) {
                EBContext.getContext().setProcessFlag(PROCESS_PACK);

                String requestStr = packerUtil(bankNoteReceivableRequest, pageTag);

                EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);

                // A new connection is opened for every page. Nothing is reused between iterations.
                ConnectionFactory connectionFactory = getConnectionFactory();
                IConnection connection = getConnection(connectionFactory);
                openConnection(connection);
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);

                try (OutputStream outputStream = getOutputStream(connection)) {
                    // 2 发送报文
                    send(outputStream, requestStr);
                    // 4 接收报文
                    try (InputStream inputStream = getInputStream(connection)) {
                        responseStr = recv(inputStream);
                        // 5 解析报文
                        EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                        infolist = parserUtil(bankNoteReceivableRequest, responseStr);
                        // The next tag is computed from the reply before the last-page check,
                        // which then sees both the reply and this new tag.
                        pageTag = getNextPageTag(responseStr, pageTag);
                    } catch (Exception e) {
                        logger.error("发送异常：", e);
                        EBContext.getContext().setThrowableAfterSend(e);
                        // Any receive or parse failure on any page abandons the whole loop with
                        // null, dropping pages already read.
                        return null;
                    }
                } catch (Exception e) {

                    logger.error("发送异常：", e);
                    EBContext.getContext().setThrowableAfterSend(e);
                    return null;
                }
                //判断是否最后一页
                if (isLastPage(responseStr, pageTag)) {
                    break;
                }
            }
            return new EBBankNoteReceivableResponse(infolist);
        } catch (Exception e) {
            logger.error("发送异常：", e);
            EBContext.getContext().setExceptionMsg(e);

            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Raw pass-through: sends a message that was packed elsewhere and returns the unparsed reply.
     * It sets no process flags and does no parsing.
     */
    public String doBussiness(String bankRequest) {
        try {

            ConnectionFactory connectionFactory = getConnectionFactory();
            IConnection connection = getConnection(connectionFactory);
            openConnection(connection);
            try (OutputStream outputStream = getOutputStream(connection)) {
                // 2 发送报文
                send(outputStream, bankRequest);
                // 4 接收报文
                try (InputStream inputStream = getInputStream(connection)) {
                    return recv(inputStream);
                } catch (Throwable t) {
                    // Throwable is caught here, not just Exception, so errors after the connection
                    // opens also end as null.
                    logger.error("发送异常：", t);
                    EBContext.getContext().setThrowableAfterSend(t);
                    return null;
                }
            } catch (Throwable t) {
                logger.error("发送异常：", t);
                EBContext.getContext().setThrowableAfterSend(t);
                return null;
            }
        } catch (Exception e) {
            // Reached only from the connection factory or connection setup.
            logger.error("发送异常：" + e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * On the automatic path, getSendMsg gets the final say over the struct-packed text. The manual
     * pack method gets the page tag directly.
     */
    public String packerUtil(BankNoteReceivableRequest bankNoteReceivableRequest, String pageTag) {
        if (isPackerAuto()) {
            String structId = getStructIdPacker();
            String receivableStr = packerAuto(bankNoteReceivableRequest, pageTag, structId);
            return getSendMsg(receivableStr);
        } else {
            return pack(bankNoteReceivableRequest, pageTag);
        }
    }

    public String packerAuto(BankNoteReceivableRequest bankNoteReceivableRequest, String pageTag, String structId) {
        Map<String, String> struct_map = getStructMapPacker();
        // The struct map from getStructMapPacker is modified in place with the current tag.
        struct_map.put("pageTag", pageTag);
        String receivableStr;
        String dateStr = getDateStr();
        receivableStr = PackerUtil.packerReceivable(bankNoteReceivableRequest, struct_map, structId, dateStr);
        return receivableStr;
    }

    /**
     * getReceiveMsg runs first, so both the automatic and the manual parser see the reply after
     * that step.
     */
    public List<NoteReceivableInfo> parserUtil(BankNoteReceivableRequest bankNoteReceivableRequest, String responStr) throws Exception {
        responStr = getReceiveMsg(responStr);
        List<NoteReceivableInfo> infolist;
        try {
            // The automatic parser uses getStructIdPacker, the same struct id used for packing.
            if (isParserAuto()) {
                String structId = getStructIdPacker();
                infolist = parserAuto(bankNoteReceivableRequest, structId, responStr);
            } else {
                infolist = parse(bankNoteReceivableRequest, responStr);
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            // Failures from either branch, including the subclass's own parse, are rewrapped with
            // the codeless-parser message and only the original message text.
            throw EBExceiptionUtil.serviceException("codeless parser  error :", e.getMessage());
        }
        return infolist;
    }

    public List<NoteReceivableInfo> parserAuto(BankNoteReceivableRequest bankNoteReceivableRequest, String structId, String responStr) throws Exception {
        EBContext ebContext = EBContext.getContext();
        // The CodeLess is loaded only when the context has none. One already on the context is
        // reused whatever interface code it was loaded for.
        if (ebContext.getCodeLess() == null) {
            String bankVersion = ebContext.getBankVersionID();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion, structId);
            ebContext.setCodeLess(codeLess);
        }
        // The parser receives the request's own info list rather than a new one.
        return ParseUtil.parseReceivable(bankNoteReceivableRequest.getNoteReceivableInfos(), responStr);
    }

}
