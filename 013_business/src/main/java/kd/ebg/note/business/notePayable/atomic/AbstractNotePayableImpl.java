/*
 * Queries a bank for payable notes through request/response exchanges, one connection per
 * exchange. doBiz picks a single exchange or a paged loop. Each exchange packs the request
 * (framework struct map or the subclass's pack), opens a connection from the factory, sends,
 * receives, then parses the reply into NotePayableInfo objects. Each stage sets a process flag on
 * the shared EBContext. Errors after the connection opens are stored on that context instead of
 * thrown, while earlier errors are rethrown as service exceptions. The paging hooks default to one
 * page, so a subclass must override them to page.
 */
package kd.ebg.note.business.notePayable.atomic;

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
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 查询银行应付票据的原子能力抽象层
 *
 */
public abstract class AbstractNotePayableImpl extends AbstractBankXmlImpl implements INotePayableTransfer, INotePayable {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractNotePayableImpl.class);

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        // isNeedPage returns false unless a subclass overrides it, so by default every query takes
        // the single-exchange path.
        if (isNeedPage()) {
            return doBizWithPage(request);
        } else {
            return doBizNoPage(request);
        }
    }

    public boolean isNeedPage() {
        return false;
    }

    /**
     * Package-private paging hooks: by default the first tag is "0", the next tag is always "0"
     * and isLastPage returns true, so doBizWithPage makes exactly one round trip unless these are
     * overridden.
     */
    String getFirstPageTag() {
        return "0";
    }

    String getNextPageTag(String rspStr, String pageTag) {
        return "0";
    }

    boolean isLastPage(String rspStr, String pageTag) {
        return true;
    }

    /**
     * 查询行所有的应付票据报文为XML实现方式，单笔查询，无须分页
     *
     * @param request : 包含查询应付电子票据服务请求包
     */
    public EBBankNotePayableResponse doBizNoPage(BankNotePayableRequest request) {
        String requestStr = "";
        String responseStr = "";
        try {
            // A flag is set before each stage, so the context shows whether packing, connecting,
            // sending or parsing was under way.
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            // No page tag is given here, so on the automatic route packerAuto puts a null
            // "pageTag" into the struct map.
            requestStr = packerUtil(request, null);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory factory = getConnectionFactory();
            IConnection connection = getConnection(factory);
            openConnection(connection);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            try (OutputStream outputStream = getOutputStream(connection)) {
                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(connection)) {
                    responseStr = recv(inputStream);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    return new EBBankNotePayableResponse(parserUtil(request, responseStr));
                } catch (Exception t) {
                    logger.error(EBExceiptionUtil.stackTraceString(t.getStackTrace()));
                    logger.error("接收异常：" + t.getMessage());
                    EBContext.getContext().setThrowableAfterSend(t);
                    return new EBBankNotePayableResponse(request.getNotePayableInfoList());
                }
            } catch (Exception t) {
                logger.error("发送异常：", t);
                EBContext.getContext().setThrowableAfterSend(t);
                return null;
            }
        } catch (Exception e) {
            logger.error("发送异常：", e);
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 查询应付电子票据服务（商业汇票）XML实现方式，所有的应付票据报文，需组包和解包，批量查询，需分页
     *
     * @param request : 包含查询应付电子票据服务请求包
     */
    public EBBankNotePayableResponse doBizWithPage(BankNotePayableRequest request) {

        String requestStr;
        String responseStr;
        // Assigned from each page's parse result; the do-while body runs at least once, so the
        // returned list always comes from a parsed reply.
        List<NotePayableInfo> parsedBankNotePayableList = new ArrayList<>(1);
        try {
            // Every page opens its own connection, and the page tag is the only value carried from
            // one round to the next.
            String pageTag = getFirstPageTag();
            do {
                EBContext.getContext().setProcessFlag(PROCESS_PACK);
                requestStr = packerUtil(request, pageTag);
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
                ConnectionFactory factory = getConnectionFactory();
                IConnection connection = getConnection(factory);
                openConnection(connection);
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
                try (OutputStream outputStream = getOutputStream(connection)) {
                    send(outputStream, requestStr);
                    try (InputStream inputStream = getInputStream(connection)) {
                        responseStr = recv(inputStream);
                        EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                        parsedBankNotePayableList = parserUtil(request, responseStr);
                        // The next tag comes from the reply and the current tag, and isLastPage is
                        // then checked with that new tag; with the default hooks, "0" gives "0",
                        // isLastPage is true and the loop ends after one round.
                        pageTag = getNextPageTag(responseStr, pageTag);
                    } catch (Exception t) {
                        logger.error("发送异常：", t);
                        EBContext.getContext().setThrowableAfterSend(t);
                        return null;
                    }
                } catch (Exception t) {
                    logger.error("发送异常：", t);
                    EBContext.getContext().setThrowableAfterSend(t);
                    return null;
                }
            } while (!isLastPage(responseStr, pageTag));
            return new EBBankNotePayableResponse(parsedBankNotePayableList);
        } catch (Exception e) {
            logger.error("发送异常：", e);
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Sends a ready-made request string and returns the raw reply, with no packing, parsing or
     * process flags. Receive and send failures both return null; earlier failures are rethrown
     * without setting the context's exception message.
     */
    public String doBussiness(String requestStr) {

        boolean successClose = false;
        String responseStr = "";
        try {
            ConnectionFactory factory = getConnectionFactory();
            IConnection connection = getConnection(factory);
            openConnection(connection);
            try (OutputStream outputStream = getOutputStream(connection)) {
                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(connection)) {
                    responseStr = recv(inputStream);
                    return responseStr;
                } catch (Exception t) {
                    logger.error(t.getMessage());
                    logger.error("接收异常：" + EBExceiptionUtil.stackTraceString(t.getStackTrace()));
                    EBContext.getContext().setThrowableAfterSend(t);
                    return null;
                }
            } catch (Exception t) {
                logger.error("发送异常：", t);
                EBContext.getContext().setThrowableAfterSend(t);
                return null;
            }
        } catch (Exception e) {
            logger.error("发送异常：", e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /***
     * 组包
     */
    public String packerUtil(BankNotePayableRequest request, String pageTag) {
        //框架组包，适用于结构化报文
        if (isPackerAuto()) {
            // The same struct id is used again by parserUtil for automatic parsing; the packed
            // text passes through getSendMsg before it is sent.
            String structId = getStructIdPacker();
            String rsp = packerAuto(request, pageTag, structId);
            return getSendMsg(rsp);
        }
        //统一接口组包
        return pack(request, pageTag);
    }

    public String packerAuto(BankNotePayableRequest request, String pageTag, String structId) {

        // The current page tag is written into the map from getStructMapPacker under "pageTag"
        // before packing, so the packer can read it there.
        Map<String, String> map = getStructMapPacker();
        map.put("pageTag", pageTag);
        //获取到格式化后的系统当前时间
        String dateStr = getDateStr();
        return PackerUtil.packerPayable(request, map, structId, dateStr);
    }

    /***
     * 解析
     */
    public List<NotePayableInfo> parserUtil(BankNotePayableRequest request, String responStr) {

        // getReceiveMsg runs before either parsing route, so both see the same preprocessed text.
        responStr = getReceiveMsg(responStr);
        List<NotePayableInfo> rsp = null;
        try {
            // 结构化数据，自动解析
            if (isParserAuto()) {
                String structId = getStructIdPacker();
                rsp = parserAuto(request, structId, responStr);
            } else {
                rsp = parse(request, responStr);
            }

        } catch (Exception e) {
            // Any failure, including one from a subclass's own parse, is rethrown with the
            // codeless parser message.
            logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            throw EBExceiptionUtil.serviceException("codeless parser  error :", e);
        }
        return rsp;
    }

    /*给予codeless的默认实现*/
    public List<NotePayableInfo> parserAuto(BankNotePayableRequest request, String structId, String responStr) throws Exception{

        EBContext context = EBContext.getContext();
        // The CodeLess definition is looked up only when the context holds none; otherwise the
        // stored one is reused, even for a different structId.
        if (context.getCodeLess() == null) {
            String bankVersion = context.getBankVersionID();
            CodeLess codeLess = CodeLessService.getInstance()
                    .getCodeLessByBankVersionIDAndInterfaceCode(bankVersion, structId, "notePayable");
            context.setCodeLess(codeLess);
        }
        // Parsing is given only the request's info list and the reply; the CodeLess just stored on
        // the context is not passed in.
        return ParseUtil.parsePayable(request.getNotePayableInfoList(), responStr);
    }
}
