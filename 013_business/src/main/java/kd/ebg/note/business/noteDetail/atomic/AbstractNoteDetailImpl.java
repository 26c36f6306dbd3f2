/*
 * Runs a bill-note detail query against a bank: the request is packed into a message, sent over a
 * connection from the connection factory, and the reply is read and parsed into Detail records
 * returned in an EBBankDetailResponse. doBiz picks one of three flows: one page named by the
 * caller (doBizHold), one unpaged exchange (doBizNoPage), or a loop over pages (doBizWithPage).
 * Packing and parsing use either configured structures (PackerUtil, ParseUtil and a CodeLess kept
 * on the shared EBContext) or the subclass's own pack and parse. When isCodelessSide is true,
 * getSideImpl sends one extra request per record through doBussiness to fetch that record's
 * endorsement sides.
 */
package kd.ebg.note.business.noteDetail.atomic;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.codeless.CodeLess;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.PackerUtil.PackerUtil;
import kd.ebg.note.business.ParserUtil.ParseUtil;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

/**
 * Subclasses for a bank override the hook methods: paging tags, isNeedPage, isUsePage,
 * isCodelessSide, revertSide and getStructIdSide. The defaults here describe a bank that answers
 * with one unpaged reply and needs no side lookup, so with no overrides doBiz always goes to
 * doBizNoPage.
 */
public abstract class AbstractNoteDetailImpl extends AbstractBankXmlImpl implements INoteDetailTransfer, INoteDetail {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractNoteDetailImpl.class);

    /**
     * Returns whatever the chosen flow returns. Each flow reports failures as service exceptions,
     * so callers only see those.
     */
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        // Banks' own follow-up queries (e.g. a note's flow) build the request without a header.
        String subBizType = request.getHeader() == null ? null : request.getHeader().getSubBizType();
        // "hold" queries, and any subclass with isUsePage() true, fetch just the one page named in
        // the request. Otherwise paging is decided by isNeedPage().
        if ("hold".equals(subBizType) || this.isUsePage()) {
            return this.doBizHold(request);
        } else {
            return this.isNeedPage() ? this.doBizWithPage(request) : this.doBizNoPage(request);

        }
    }

    /**
     * The default false sends non-hold requests to doBizNoPage; returning true switches them to
     * the doBizWithPage loop.
     */
    public boolean isNeedPage() {
        return false;
    }

    /**
     * Tag that doBizWithPage passes to packerUtil for its first request.
     */
    public String getFirstPageTag() {
        return "0";
    }

    /**
     * Works out the tag for the next request from the reply just read and the current tag. The
     * default always returns "0", so a paging subclass has to override this together with
     * isLastPage, or the loop would keep asking for the same tag.
     */
    public String getNextPageTag(String rspStr, String pageTag) {
        return "0";
    }

    /**
     * The default true stops the doBizWithPage loop after one request, and makes doBizHold return
     * keepFlag "1".
     */
    public boolean isLastPage(String rspStr, String pageTag) {
        return true;
    }

    /**
     * The paging loop's check, with the request at hand (a bank that pages by sub-type reads it).
     * Default: the two-argument check.
     */
    public boolean isLastPage(String rspStr, String pageTag, BankNoteDetailRequest request) {
        return isLastPage(rspStr, pageTag);
    }

    /**
     * When true, doBiz sends every request to doBizHold. The caller then pages one request at a
     * time, using the page number in the body and the returned keep flag.
     */
    public boolean isUsePage() {
        return false;
    }

    /**
     * Fetches the single page whose number is in the request body, and reports in keepFlag whether
     * it was the last one ("1") or more remain ("0"). It calls the two-argument isLastPage, skips
     * setData, and runs the side lookup whenever isCodelessSide is true, without checking the
     * transfer type.
     */
    public EBBankDetailResponse doBizHold(BankNoteDetailRequest request) {
        try {
            // The page number only seeds the tag for getNextPageTag. packerUtil receives null as
            // its tag here, so the packed message can carry the page only through the request
            // body.
            String pageTag = request.getBody().getPageNum() + "";
            // Process flags on the shared context record the stage the call has reached: pack,
            // connection, connected, then parse.
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String requestStr = this.packerUtil(request, null);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory factory = getConnectionFactory();
            IConnection connection = this.getConnection(factory);
            this.openConnection(connection);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);

            // Any failure after the connection opens is logged, stored with setThrowableAfterSend,
            // and rethrown as a service exception. The outer catch then wraps that exception again
            // under the localized message.
            try {
                OutputStream outputStream = this.getOutputStream(connection);
                // outError and inError hold the failure from their try blocks. If close() then
                // also fails, its error is added as suppressed and does not replace the first
                // failure; this is the same close handling that try-with-resources gives.
                Throwable outError = null;

                EBBankDetailResponse result;
                try {
                    this.send(outputStream, requestStr);
                    try {
                        InputStream inputStream = this.getInputStream(connection);
                        Throwable inError = null;

                        try {
                            String responseStr = this.recv(inputStream);
                            EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                            List<Detail> list = this.parserUtil(request, responseStr);
                            // The next tag is computed only so that isLastPage can inspect it; it
                            // is not returned to the caller.
                            pageTag = this.getNextPageTag(responseStr, pageTag);
                            String keepFlag = "0";
                            // Example: if the subclass's isLastPage says this reply is the final
                            // page, keepFlag becomes "1"; otherwise it stays "0" and the caller
                            // asks for the next page.
                            if (this.isLastPage(responseStr, pageTag)) {
                                keepFlag = "1";
                            }

                            if (this.isCodelessSide()) {
                                list = this.getSideImpl(list);
                            }

                            EBBankDetailResponse response = new EBBankDetailResponse(list);
                            response.setKeepFlag(keepFlag);
                            result = response;
                        } catch (Throwable readError) {
                            inError = readError;
                            throw readError;
                        } finally {
                            if (inputStream != null) {
                                if (inError != null) {
                                    try {
                                        inputStream.close();
                                    } catch (Throwable closeError) {
                                        inError.addSuppressed(closeError);
                                    }
                                } else {
                                    inputStream.close();
                                }
                            }

                        }
                    } catch (Throwable recvError) {
                        // A receive or parse failure is recorded on the context as happening after
                        // the send, then rethrown carrying only its message.
                        this.logger.error("接收异常：" + recvError.getMessage());
                        EBContext.getContext().setThrowableAfterSend(recvError);
                        throw EBExceiptionUtil.serviceException(recvError.getMessage());
                    }
                } catch (Throwable sendError) {
                    outError = sendError;
                    throw sendError;
                } finally {
                    if (outputStream != null) {
                        if (outError != null) {
                            try {
                                outputStream.close();
                            } catch (Throwable closeError) {
                                outError.addSuppressed(closeError);
                            }
                        } else {
                            outputStream.close();
                        }
                    }

                }


                return result;
            } catch (Throwable t) {
                this.logger.error("异常：" + t.getMessage());
                EBContext.getContext().setThrowableAfterSend(t);
                throw EBExceiptionUtil.serviceException(t.getMessage());
            }
        } catch (Exception e) {
            this.logger.error(e.getMessage());
            EBContext.getContext().setExceptionMsg(e);
            // Uses the generic localized text when the exception has no message, and the formatted
            // variant embedding the exception when it has one.
            String errorMsg = ResManager.loadKDString("待签收票据查询出现异常", "AbstractNoteDetailImpl_0", "ebg-note-business", new Object[0]);
            if (!StringUtils.isEmpty(e.getMessage())) {
                errorMsg = String.format(ResManager.loadKDString("待签收票据查询出现异常:%s", "AbstractNoteDetailImpl_1", "ebg-note-business", new Object[0]), e);
            }

            this.logger.error("发送异常：" + e.getMessage());
            this.logger.error(errorMsg);
            throw EBExceiptionUtil.serviceException(errorMsg, e);
        }
    }

    /**
     * Makes one request and reads one reply. The message is packed without a page tag, the whole
     * reply is parsed, setData stamps each record with the request's isNewECDS, and endorsement
     * sides are fetched only when isCodelessSide is true and isNeedEndorse accepts the transfer
     * type.
     */
    public EBBankDetailResponse doBizNoPage(BankNoteDetailRequest request) {
        try {
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String requestStr = this.packerUtil(request, null);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory factory = getConnectionFactory();
            IConnection connection = this.getConnection(factory);
            this.openConnection(connection);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            OutputStream outputStream = this.getOutputStream(connection);
            Throwable outError = null;

            EBBankDetailResponse result;
            try {
                this.send(outputStream, requestStr);
                InputStream inputStream = this.getInputStream(connection);
                Throwable inError = null;

                try {
                    String responseStr = this.recv(inputStream);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    List<Detail> list = this.parserUtil(request, responseStr);
                    list = this.setData(request, list);
                    // Both conditions must hold. With transfer type "10" but the default
                    // isCodelessSide false, no side requests are sent.
                    if (this.isCodelessSide() && isNeedEndorse(request)) {
                        list = this.getSideImpl(list);
                    }

                    result = new EBBankDetailResponse(list);
                } catch (Throwable readError) {
                    inError = readError;
                    throw readError;
                } finally {
                    if (inputStream != null) {
                        if (inError != null) {
                            try {
                                inputStream.close();
                            } catch (Throwable closeError) {
                                inError.addSuppressed(closeError);
                            }
                        } else {
                            inputStream.close();
                        }
                    }

                }
            } catch (Throwable sendError) {
                outError = sendError;
                throw sendError;
            } finally {
                if (outputStream != null) {
                    if (outError != null) {
                        try {
                            outputStream.close();
                        } catch (Throwable closeError) {
                            outError.addSuppressed(closeError);
                        }
                    } else {
                        outputStream.close();
                    }
                }
            }
            return result;
        } catch (Exception e) {
            this.logger.error(e.getMessage());
            EBContext.getContext().setExceptionMsg(e);
            String errorMsg = ResManager.loadKDString("待签收票据查询出现异常", "AbstractNoteDetailImpl_0", "ebg-note-business", new Object[0]);
            if (!StringUtils.isEmpty(e.getMessage())) {
                errorMsg = String.format(ResManager.loadKDString("待签收票据查询出现异常:%s", "AbstractNoteDetailImpl_1", "ebg-note-business", new Object[0]), e);
            }

            this.logger.error(errorMsg);
            throw EBExceiptionUtil.serviceException(errorMsg, e);
        }
    }

    /**
     * True only for transfer type "10". A null type gives false, because equals is called on the
     * constant.
     */
    public static boolean isNeedEndorse(BankNoteDetailRequest request) {
        String tranType = request.getBody().getTranType();
        if ("10".equals(tranType)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Repeats pack, send, receive and parse, opening a fresh connection for each page and
     * appending every page's records to one list, until the three-argument isLastPage returns
     * true. Example: if a subclass's first tag is "1", getNextPageTag steps "1" to "2" to "3", and
     * isLastPage is true at "3", then two requests are sent, for pages "1" and "2".
     */
    public EBBankDetailResponse doBizWithPage(BankNoteDetailRequest request) {

        List<Detail> list = new ArrayList<>();

        try {
            String pageTag = this.getFirstPageTag();
            // The do-while always sends at least one request, so this empty value is never passed
            // to isLastPage.
            String responseStr = "";
            do {
                EBContext.getContext().setProcessFlag(PROCESS_PACK);
                String requestStr = this.packerUtil(request, pageTag);
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
                ConnectionFactory factory = getConnectionFactory();
                IConnection connection = this.getConnection(factory);
                this.openConnection(connection);
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
                OutputStream outputStream = this.getOutputStream(connection);
                Throwable outError = null;

                try {
                    this.send(outputStream, requestStr);
                    InputStream inputStream = this.getInputStream(connection);
                    Throwable inError = null;

                    try {
                        responseStr = this.recv(inputStream);
                        EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                        // Records from every page collect in one list. A parse failure on any page
                        // aborts the whole query, and records from earlier pages are not returned.
                        list.addAll(this.parserUtil(request, responseStr));
                        pageTag = this.getNextPageTag(responseStr, pageTag);
                    } catch (Throwable readError) {
                        inError = readError;
                        throw readError;
                    } finally {
                        if (inputStream != null) {
                            if (inError != null) {
                                try {
                                    inputStream.close();
                                } catch (Throwable closeError) {
                                    inError.addSuppressed(closeError);
                                }
                            } else {
                                inputStream.close();
                            }
                        }

                    }
                } catch (Throwable sendError) {
                    outError = sendError;
                    throw sendError;
                } finally {
                    if (outputStream != null) {
                        if (outError != null) {
                            try {
                                outputStream.close();
                            } catch (Throwable closeError) {
                                outError.addSuppressed(closeError);
                            }
                        } else {
                            outputStream.close();
                        }
                    }

                }
            } while (!this.isLastPage(responseStr, pageTag, request));

            // setData and the side lookup run once, on the combined list, after the last page.
            list = this.setData(request, list);
            if (this.isCodelessSide() && this.isNeedEndorse(request)) {
                list = this.getSideImpl(list);
            }

            return new EBBankDetailResponse(list);
        } catch (Exception e) {
            this.logger.error(e.getMessage());
            EBContext.getContext().setExceptionMsg(e);
            this.logger.error("发送异常：" + EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Sends an already packed message and returns the raw reply string, without setting process
     * flags and without parsing; getSideImpl uses it for each record's side query. An
     * EBServiceException is logged and rethrown unchanged, and any other exception is wrapped in a
     * service exception.
     */
    public String doBussiness(String requestStr) {
        try {
            ConnectionFactory factory = getConnectionFactory();
            IConnection connection = this.getConnection(factory);
            this.openConnection(connection);
            OutputStream outputStream = this.getOutputStream(connection);
            Throwable outError = null;

            String result;
            try {
                this.send(outputStream, requestStr);
                InputStream inputStream = this.getInputStream(connection);
                Throwable inError = null;

                try {
                    String responseStr = this.recv(inputStream);
                    result = responseStr;
                } catch (Throwable readError) {
                    inError = readError;
                    throw readError;
                } finally {
                    if (inputStream != null) {
                        if (inError != null) {
                            try {
                                inputStream.close();
                            } catch (Throwable closeError) {
                                inError.addSuppressed(closeError);
                            }
                        } else {
                            inputStream.close();
                        }
                    }

                }
            } catch (Throwable sendError) {
                outError = sendError;
                throw sendError;
            } finally {
                if (outputStream != null) {
                    if (outError != null) {
                        try {
                            outputStream.close();
                        } catch (Throwable closeError) {
                            outError.addSuppressed(closeError);
                        }
                    } else {
                        outputStream.close();
                    }
                }

            }

            return result;
        } catch (EBServiceException e) {
            this.logger.error(e.getMessage());
            this.logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            throw e;
        } catch (Exception e) {
            this.logger.error("发送异常：" + e.getMessage());
            this.logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            throw EBExceiptionUtil.serviceException(e);
        }
    }


    /**
     * When isPackerAuto is true, the message is built from the configured structure and then
     * passed through getSendMsg. Otherwise the subclass's pack builds it, and getSendMsg is not
     * applied.
     */
    public String packerUtil(BankNoteDetailRequest request, String pageTag) {
        if (this.isPackerAuto()) {
            String structId = this.getStructIdPacker();
            String rsp = this.packerAuto(request, pageTag, structId);
            return getSendMsg(rsp);
        } else {
            return this.pack(request, pageTag);
        }
    }

    /**
     * Puts the current tag under the key "pageTag" in the map from getStructMapPacker, then packs
     * using that map, the structure id and getDateStr.
     */
    public String packerAuto(BankNoteDetailRequest request, String pageTag, String structId) {
        Map<String, String> map = this.getStructMapPacker();
        map.put("pageTag", pageTag);
        String dateStr = this.getDateStr();
        return PackerUtil.packerDetail(request, map, structId, dateStr);
    }

    /**
     * getReceiveMsg is applied to the reply before either parsing mode. Any parse exception is
     * logged with its stack trace and rethrown as a service exception whose text keeps only the
     * cause's message.
     */
    public List<Detail> parserUtil(BankNoteDetailRequest request, String responStr) {
        responStr = this.getReceiveMsg(responStr);

        try {
            if (this.isParserAuto()) {
                String structId = this.getStructIdPacker();
                return this.parserAuto(request, structId, responStr);
            } else {
                return this.parse(request, responStr);
            }
        } catch (Exception e) {
            this.logger.error("票据信息业务出现异常" + e.getMessage());
            this.logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("票据信息业务出现异常%s", "AbstractNoteDetailImpl_3", "ebg-note-business", new Object[0]), e.getMessage()));
        }
    }

    /**
     * Reads the reply with ParseUtil.parseDetail, against the CodeLess held on the context.
     * structId is the packer structure id that parserUtil passes in.
     */
    public List<Detail> parserAuto(BankNoteDetailRequest request, String structId, String responStr) throws Exception {
        this.getStructMapPacker();
        EBContext ebContext = EBContext.getContext();
        // The CodeLess is fetched by bank version and structure id only when none is set yet, so
        // this lookup runs once per context.
        if (ebContext.getCodeLess() == null) {
            String bankVersion = ebContext.getBankVersionID();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion, structId);
            ebContext.setCodeLess(codeLess);
        }

        return ParseUtil.parseDetail(request, responStr);
    }


    /**
     * For each record, packs a side query from the side structure id, the context's account number
     * and getDateStr, and sends it through doBussiness. The reply is parsed into endorsement sides
     * and numbered by sortSide. Records are changed in place, and the same list is returned.
     */
    public List<Detail> getSideImpl(List<Detail> list) throws Exception {
        EBContext ebContext = EBContext.getContext();
        // If the context holds no account, this throws before any record is processed.
        String accno = ebContext.getAcnt().getAccNo();
        String dateStr = this.getDateStr();
        Map<String, String> map = this.getStructMapPacker();
        String structId = this.getStructIdSide();
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            Detail detail = (Detail) iterator.next();

            try {
                String rsp = PackerUtil.packerInfo(detail, map, structId, dateStr, accno);
                String responseStr = this.doBussiness(rsp);
                List<NoteSidesInfo> noteSidesInfos = ParseUtil.parseSide(detail, responseStr);
                noteSidesInfos = this.sortSide(noteSidesInfos);
                detail.setNoteSidesInfo(noteSidesInfos);
            } catch (Exception e) {
                detail.setIsNoteSidesError("Y");
            }
        }

        return list;
    }

    // Numbers the endorsement sides in resv1, counting down when revertSide() is true
    public List<NoteSidesInfo> sortSide(List<NoteSidesInfo> noteSidesInfos) {
        // Example with three sides: list order gets resv1 values "1", "2", "3", and with
        // revertSide true they get "3", "2", "1". A null or empty list is returned as it is.
        if (noteSidesInfos != null && noteSidesInfos.size() != 0) {
            int i;
            NoteSidesInfo info;
            if (this.revertSide()) {
                for (i = 0; i < noteSidesInfos.size(); ++i) {
                    info = noteSidesInfos.get(i);
                    info.setResv1(noteSidesInfos.size() - i + "");
                }
            } else {
                for (i = 0; i < noteSidesInfos.size(); ++i) {
                    info = noteSidesInfos.get(i);
                    info.setResv1(i + 1 + "");
                }
            }

            return noteSidesInfos;
        } else {
            return noteSidesInfos;
        }
    }

    /**
     * The default false numbers sides from "1" upward in list order.
     */
    public boolean revertSide() {
        return false;
    }

    /**
     * Structure id that getSideImpl uses to pack side queries; the default is an empty string.
     */
    public String getStructIdSide() {
        return "";
    }

    /**
     * Copies the request body's isNewECDS value onto each record in place and returns the same
     * list. An empty list comes back unchanged.
     */
    private List<Detail> setData(BankNoteDetailRequest request, List<Detail> detailList) {
        String isNewECDS = request.getBody().getIsNewECDS();
        Iterator iterator = detailList.iterator();

        while (iterator.hasNext()) {
            Detail detail = (Detail) iterator.next();
            detail.setIsNewECDS(isNewECDS);
        }

        return detailList;
    }

    /**
     * The default false turns off side lookups in all three flows.
     */
    public boolean isCodelessSide() {
        return false;
    }
}
