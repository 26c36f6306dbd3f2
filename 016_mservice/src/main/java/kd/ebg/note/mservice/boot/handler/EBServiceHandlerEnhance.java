/*
 * Screens each incoming bank-note service request, then runs one EBServiceMethod and wraps its
 * outcome in a response of the configured response class. Pre-checks run in a fixed order: global
 * rate limit, resolving the bank version from the login or the account, per-tenant rate limit,
 * building the EBContext and logging MDC, IP list, identification code, detail-query account list,
 * ISO currency, and the account and license check. Any pre-check failure returns a response coded
 * "preException". A throwable from the service call becomes "serviceException", unless it is a
 * pre-check or argument error. The rate limiters are static and shared by every handler instance,
 * while the repositories are re-fetched from Spring on each handle call.
 */
package kd.ebg.note.mservice.boot.handler;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.RateLimiter;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.service.ServiceFactory;
import kd.bos.util.StringUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBException;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.license.EbgLicenseUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.note.common.framework.properties.SystemPropertyConfig;
import kd.ebg.note.common.framework.utils.CurrencyUtils;
import kd.ebg.note.common.utils.ReflectUtil;
import kd.ebg.note.common.utils.SpringContextUtil;
import kd.ebg.note.mservice.boot.handler.filter.IdentificationCodeHandler;

import net.sf.json.JSONObject;

import org.slf4j.MDC;

/**
 * REQ and RSP are tied to the request and response classes given to the constructor. The request
 * class is the target for JSON parsing, and the response class is instantiated reflectively for
 * error responses.
 */
public class EBServiceHandlerEnhance<REQ extends EBRequest, RSP extends EBResponse> {
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(EBServiceHandlerEnhance.class);
    private static final String REQUEST_SEQ_ID_KEY = "requestSeqID";
    private static final String BIZ_NAME_KEY = "bizName";
    private static final String BIZ_SEQ_KEY = "bizSeqID";
    private static final String CUSTOMER_ID = "customerID";
    private static final String BANK_VERSION_ID = "bankVersionID";
    private static final String TYPE = "type";
    /**
     * Assigned from the Spring context at the start of each handle(REQ) call rather than in the
     * constructor, so they are only valid while a request is running.
     */
    private BankAcntRepository bankAcntRepository;
    private BankLoginRepository bankLoginRepository;
    /**
     * When a bank login resolves to a non-empty bank version and the biz type is one of these, the
     * account lookup in handle is skipped.
     */
    private static final List<String> NOT_CHECK_ACCNO_BIZTYPE_LIST = Arrays.asList("listBankLogin",
            "syncAccount", "register", "apply");
    /**
     * Static, so all handlers in the JVM share 200 permits per second; each handle call waits up
     * to 30 seconds for one permit.
     */
    private static final RateLimiter globalRateLimiter = RateLimiter.create(200.0D);
    private static final long maxWaitTime = 30L;
    /**
     * Incremented once for every request turned away by the global limiter.
     */
    private static final AtomicInteger rateLimiterRejectCount = new AtomicInteger(0);
    /**
     * One limiter per customer ID at 100 permits per second, created lazily by createForCustom;
     * this class never removes entries.
     */
    private static final ConcurrentHashMap<String, RateLimiter> customRateLimiter = new ConcurrentHashMap();
    private final Class<REQ> requestClass;
    private final Class<RSP> responseClass;
    /**
     * Compared ignoring case with "detail" to enable the detail-account check, and searched for
     * "ping" to skip the currency check.
     */
    private final String method;
    private final EBServiceMethod<REQ, RSP> serviceMethod;

    /**
     * Each argument is checked with Preconditions, so a blank method or a null argument throws
     * IllegalArgumentException with a localized message before any field is set.
     */
    public EBServiceHandlerEnhance(String method, EBServiceMethod<REQ, RSP> serviceMethod, Class<REQ> requestClass, Class<RSP> responseClass) {
        Preconditions.checkArgument(StrUtil.isNotBlank(method), ResManager.loadKDString("method 不能为空值", "EBServiceHandlerEnhance_0", "ebg-note-mservice", new Object[0]));
        Preconditions.checkArgument(Objects.nonNull(serviceMethod), ResManager.loadKDString("serviceMethod 不能为空值", "EBServiceHandlerEnhance_1", "ebg-note-mservice", new Object[0]));
        Preconditions.checkArgument(Objects.nonNull(requestClass), ResManager.loadKDString("请求实体类不能为空值", "EBServiceHandlerEnhance_2", "ebg-note-mservice", new Object[0]));
        Preconditions.checkArgument(Objects.nonNull(responseClass), ResManager.loadKDString("响应实体类不能为空值", "EBServiceHandlerEnhance_3", "ebg-note-mservice", new Object[0]));
        this.method = method;
        this.serviceMethod = serviceMethod;
        this.requestClass = requestClass;
        this.responseClass = responseClass;
    }

    /**
     * Parses the JSON into the request class and then stamps the header: the caller's customer ID,
     * a new log business sequence ID, and the request time as the log request sequence ID. The
     * parsed request must therefore carry a header.
     */
    public RSP handle(String data, String customId) {
        REQ req = (REQ) JsonUtil.json2Obj(data, this.requestClass);
        req.getHeader().setCustomId(customId);
        req.getHeader().setLogBizSeqID(Sequence.gen18Sequence());
        req.getHeader().setLogRequestSeqID(String.valueOf(req.getHeader().getRequestTime()));
        return this.handle(req);
    }

    /**
     * Leaves the error code null, so the response ends up with the default code "preException".
     */
    private RSP getPreErrorResponse(REQ request, String errorMsg) {
        return this.getPreErrorResponse(request, null, errorMsg);
    }

    /**
     * The response reuses the request's header object itself and stamps the response time on it. A
     * null or empty errorCode becomes "preException"; for example, the outer catch in handle
     * passes "", which yields "preException". The inner exception is always "preException".
     */
    private RSP getPreErrorResponse(REQ request, String errorCode, String errorMsg) {
        RSP response = ReflectUtil.newInstance(this.responseClass);
        response.setHeader(request.getHeader());
        EBHeader header = response.getHeader();
        if (Objects.nonNull(header)) {
            header.setResponseTime(System.currentTimeMillis());
        }

        EBException ebException = new EBException();
        ebException.setMessage(errorMsg);
        if (StringUtils.isEmpty(errorCode)) {
            ebException.setErrorCode("preException");
        } else {
            ebException.setErrorCode(errorCode);
        }

        ebException.setInnerException("preException");
        response.setException(ebException);
        return response;
    }

    /**
     * Both the error code and the inner exception are fixed to "serviceException". A throwable
     * whose message is empty and whose cause has a message such as "timeout" produces the response
     * message "timeout".
     */
    private RSP getBizErrorResponse(REQ request, Throwable throwable) {
        RSP response = ReflectUtil.newInstance(this.responseClass);
        response.setHeader(request.getHeader());
        EBHeader header = response.getHeader();
        if (Objects.nonNull(header)) {
            header.setResponseTime(System.currentTimeMillis());
        }

        EBException ebException = new EBException();
        String errorMsg = throwable.getMessage();
        // The cause's message is appended only when the throwable's own message is empty. A null
        // message is treated as empty.
        if (StringUtils.isEmpty(errorMsg)) {
            // Turning null into "" keeps the contains call on the next line from failing on a null
            // message.
            errorMsg = Objects.isNull(errorMsg) ? "" : errorMsg;
            if (throwable != null && !Objects.isNull(throwable.getCause()) && !Objects.isNull(throwable.getCause().getMessage()) && !errorMsg.contains(throwable.getCause().getMessage())) {
                errorMsg = errorMsg + (Objects.isNull(throwable.getCause()) ? "" : throwable.getCause().getMessage());
            }
        }

        ebException.setMessage(errorMsg);
        ebException.setErrorCode("serviceException");
        ebException.setInnerException("serviceException");
        response.setException(ebException);
        return response;
    }

    // Creates the per-tenant limiter once; synchronized so concurrent first requests share one instance.
    private synchronized RateLimiter createForCustom(String customId) {
        // This re-reads the map under the lock because handle first reads it without locking; two
        // racing first requests for one tenant then both get the instance stored by whichever
        // thread enters first.
        RateLimiter rateLimiter = customRateLimiter.get(customId);
        if (Objects.isNull(rateLimiter)) {
            rateLimiter = RateLimiter.create(100.0D);
            customRateLimiter.put(customId, rateLimiter);
        }

        return rateLimiter;
    }

    /**
     * Runs the pre-checks in order and returns a pre-error response at the first one that fails.
     * Only a successful service call reaches the final return. The finally block always closes the
     * transaction handle, logs the elapsed time and destroys the EBContext, including after early
     * returns.
     */
    public RSP handle(REQ request) {
        this.bankAcntRepository = SpringContextUtil.getBean(BankAcntRepository.class);
        this.bankLoginRepository = SpringContextUtil.getBean(BankLoginRepository.class);
        long currentMs = System.currentTimeMillis();
        // MDC is per-thread, so these keys are blanked first so that values left by an earlier
        // request on a pooled thread do not appear in logs written before the new context is set.
        MDC.put("requestSeqID", "");
        MDC.put("bizSeqID", "");
        MDC.put("customerID", "");
        MDC.put("bizName", "");
        MDC.put("bankVersionID", "");
        MDC.put("type", "");
        // Closed in finally; it is marked for rollback only when an Exception escapes to the outer
        // catch.
        TXHandle txHandle = TX.notSupported();

        EBResponse response;
        try {
            // This blocks for up to 30 seconds. A rejection returns before the per-tenant limiter
            // is consulted, so the tenant's permits are untouched.
            boolean tryAcquire = globalRateLimiter.tryAcquire(30L, TimeUnit.SECONDS);
            if (!tryAcquire) {
                log.warn("触发全局限流");
                rateLimiterRejectCount.incrementAndGet();
                return this.getPreErrorResponse(request, ResManager.loadKDString("全局限流", "EBServiceHandlerEnhance_4", "ebg-note-mservice", new Object[0]));
            }

            EBHeader header = request.getHeader();
            String accountNo = header.getAccNo();
            String customId = header.getCustomId();
            String bankVersion = "";
            // The header's bank-version field is used here as a bank login ID and resolved through
            // the login repository into the real bank version ID.
            String bankLogin = header.getBankVersion();
            if (!StringUtils.isEmpty(bankLogin)) {
                BankLogin bankLoginInfo = this.bankLoginRepository.findById(bankLogin, customId);
                bankVersion = bankLoginInfo.getBankVersionId();
            }

            // The account lookup is skipped only when a version was resolved and the biz type is
            // in the exempt list. For example, a login that resolves to a version with biz type
            // "ping" and an account number still runs the lookup, and the account's version
            // replaces the login's.
            if (StringUtils.isEmpty(bankVersion) || !NOT_CHECK_ACCNO_BIZTYPE_LIST.contains(header.getBizType())) {
                if (accountNo != null) {
                    BankAcnt bankAcnt = this.bankAcntRepository.findByAccNoAndCustomID(accountNo, customId);
                    if (bankAcnt == null) {
                        return this.getPreErrorResponse(request, String.format(ResManager.loadKDString("账号[%s]不存在", "EBServiceHandlerEnhance_18", "ebg-note-mservice", new Object[0]), accountNo));
                    }

                    // When an account is found, its bank version takes precedence over the one
                    // from the login.
                    bankVersion = bankAcnt.getBankVersionId();
                }
            }

            // The fast path reads without locking; only a missing tenant goes through the
            // synchronized creator.
            RateLimiter rateLimiter = customRateLimiter.get(customId);
            if (Objects.isNull(rateLimiter)) {
                rateLimiter = this.createForCustom(customId);
            }

            // The global permit is already spent at this point. A tenant at its 100-per-second cap
            // waits up to 30 seconds and then gets a "single-tenant limit" error.
            if (!rateLimiter.tryAcquire(30L, TimeUnit.SECONDS)) {
                log.warn("租户:{} 触发限流", new Object[]{customId});
                return this.getPreErrorResponse(request, ResManager.loadKDString("单租户限流", "EBServiceHandlerEnhance_7", "ebg-note-mservice", new Object[0]));
            }

            // Requests that did not come through handle(String, String) may lack a log business
            // sequence ID, so a new one is generated; only the local value goes into the context,
            // not the header.
            String logBizSeqID = request.getHeader().getLogBizSeqID();
            if (StringUtils.isEmpty(logBizSeqID)) {
                logBizSeqID = Sequence.gen18Sequence();
            }

            if (StringUtils.isEmpty(header.getLogRequestSeqID())) {
                header.setLogRequestSeqID(String.valueOf(header.getRequestTime()));
            }

            // The three logger fields stay empty strings when there is no extData; otherwise they
            // are read as strings from its JSON.
            String extDate = request.getHeader().getExtData();
            String loggerBatchNo = "";
            String loggerDetailNo = "";
            String loggerBankNo = "";
            if (extDate != null) {
                JSONObject object = JSONObject.fromObject(extDate);
                loggerBatchNo = (String)object.get("loggerBatchNo");
                loggerDetailNo = (String)object.get("loggerDetailNo");
                loggerBankNo = (String)object.get("loggerBankNo");
            }

            // bizSeqID and requestSeqID are freshly generated here and are separate from the log
            // sequence IDs taken from the header.
            EBContext context = EBContext.builder().createTime(System.currentTimeMillis()).customID(customId).logRequestSeqID(header.getLogRequestSeqID()).bizName(header.getBizType()).subBizName(header.getSubBizType()).bankVersionID(bankVersion).logBizSeqID(logBizSeqID).bizSeqID(Sequence.gen18Sequence()).requestSeqID(Sequence.genSequence()).loggerBatchNo(loggerBatchNo).loggerDetailNo(loggerDetailNo).loggerBankNo(loggerBankNo).build();
            // The bank MDC is cleared before being filled from the new context; the explicit puts
            // below then overwrite the blank placeholders set at the start.
            MDCUtil.clearBankMDC();
            MDCUtil.initMDC(context);
            MDC.put("bussiness_type", "bussiness_process");
            MDC.put("requestSeqID", context.getRequestSeqID());
            MDC.put("bizSeqID", context.getBizSeqID());
            MDC.put("customerID", context.getCustomID());
            MDC.put("bizName", context.getBizName());
            MDC.put("bankVersionID", context.getBankVersionID());
            // A ping carries the bank version and login in its ext data instead of an account
            if ("ping".equalsIgnoreCase(header.getBizType()) && !StringUtils.isEmpty(header.getExtData())) {
                com.alibaba.fastjson.JSONObject obj = JSON.parseObject(header.getExtData());
                bankVersion = obj.getString("bankVersionID");
                bankLogin = obj.getString("bankLoginID");
                // This also reassigns the local bankLogin and bankVersion, which the account check
                // further down uses. The MDC keeps the earlier bankVersionID until initMDC runs
                // again.
                context.setBankLoginID(bankLogin);
                context.setBankVersionID(bankVersion);
            }

            // The context is published to the thread before the remaining checks so they can read
            // it; EBContext.destroy in finally undoes this on every path.
            EBContext.setContext(context);
            String ipErrorMessage = this.checkIp();
            if (StrUtil.isNotBlank(ipErrorMessage)) {
                return this.getPreErrorResponse(request, ipErrorMessage);
            }

            // The identification code is checked only while the datacenter check is switched on in
            // system properties.
            if (SystemPropertyConfig.isDatacenterCheckOpen()) {
                String identificationCode = header.getIdentificationCode();
                IdentificationCodeHandler identificationCodeHandler = IdentificationCodeHandler.build();
                if (!identificationCodeHandler.handleIdentificationCode(customId, header.getClientName(), header.getClientVersion(), identificationCode)) {
                    return this.getPreErrorResponse(request, ResManager.loadKDString("客户认证标识码认证失败，请确保数据中心配置正确，下一代需要配置账套ID", "EBServiceHandlerEnhance_8", "ebg-note-mservice", new Object[0]));
                }
            }

            SystemPropertyConfig.allowPay();
            SystemPropertyConfig.allowOtherBiz();
            // The detail-account restriction applies only to a handler whose method is "detail",
            // ignoring case, and it checks the header's account number.
            if ("detail".equalsIgnoreCase(this.method) && !this.checkQueryDetail(accountNo)) {
                return this.getPreErrorResponse(request, String.format(ResManager.loadKDString("当前账号：%s,不允许查询交易明细", "EBServiceHandlerEnhance_19", "ebg-note-mservice", new Object[0]), accountNo));
            }

            log.info("调用了 {} 方法", this.method);
            String headerCurrency = request.getHeader().getCurrency();
            // Any exception from the ISO currency check, including one for a missing currency, is
            // reported as an unsupported currency.
            if (!this.method.contains("ping")) {
                try {
                    CurrencyUtils.checkIsoCurrency(headerCurrency);
                } catch (Exception e) {
                    return this.getPreErrorResponse(request, String.format(ResManager.loadKDString("%s不是银企支持的标准币别", "EBServiceHandlerEnhance_20", "ebg-note-mservice", new Object[0]), headerCurrency));
                }
            }

            // Without a bank login, the account must exist for this customer and supplies the bank
            // login and version for the context. With a login, from the header or from ping ext
            // data, those values are used as they are.
            if (this.serviceMethod.needCheckAccNo()) {
                String accNo = header.getAccNo();
                if (StringUtils.isEmpty(bankLogin)) {
                    BankAcnt acnt = this.bankAcntRepository.findByAccNoAndCustomID(accNo, customId);
                    if (null == acnt) {
                        return this.getPreErrorResponse(request, String.format(ResManager.loadKDString("使用了银企中间件中未维护的账号:%s", "EBServiceHandlerEnhance_21", "ebg-note-mservice", new Object[0]), accNo));
                    }

                    log.info("银企平台中有这个账号: " + acnt.getAccNo());
                    context.setBankAcnt(acnt);
                    context.setBankLoginID(acnt.getBankLoginId());
                    context.setBankVersionID(acnt.getBankVersionId());
                } else {
                    context.setBankLoginID(bankLogin);
                    context.setBankVersionID(bankVersion);
                }

                // Called again so the MDC reflects the bank login and version that were just set
                // on the context.
                MDCUtil.initMDC(context);
                // Only these note biz types write the indexed "starting business processing" log
                // entry.
                if ("queryNoteDetail".equalsIgnoreCase(header.getBizType()) || "queryNoteInfo".equalsIgnoreCase(header.getBizType()) || "notePayable".equalsIgnoreCase(header.getBizType()) || "queryNotePayable".equalsIgnoreCase(header.getBizType()) || "noteReceivable".equalsIgnoreCase(header.getBizType()) || "queryNoteReceivable".equalsIgnoreCase(header.getBizType()) || "noteStatusUpdate".equalsIgnoreCase(header.getBizType())) {
                    log.infoIndex("开始进行业务处理,{}", header.getBizType());
                }

                // The license is checked against the context's bank login ID, so it must run after
                // that ID has been set above.
                String errorMessage = EbgLicenseUtil.checkLicenseValidForNote(customId, context.getBankLoginID());
                if (StrUtil.isNotBlank(errorMessage)) {
                    return this.getPreErrorResponse(request, errorMessage);
                }
            }

            // Runs only after every pre-check has passed, so rejected requests leave no
            // application log entry.
            this.recordInvoke(context);

            EBResponse result;
            try {
                log.info("开始执行请求");
                // The service's own header is replaced by the request header, which is then
                // stamped with the response time.
                result = this.serviceMethod.executeClientRequest(request, context);
                log.info("执行请求完成");
                result.setHeader(header);
                header.setResponseTime(System.currentTimeMillis());
                response = result;
            } catch (EBPreCheckException | IllegalArgumentException preCheckException) {
                log.warn("前置检查异常:", new Object[]{preCheckException});
                String errorCode = null;
                if (preCheckException instanceof EBPreCheckException) {
                    errorCode = ((EBPreCheckException)preCheckException).getErrorCode();
                }

                return this.getPreErrorResponse(request, errorCode, preCheckException.getMessage());
            } catch (Throwable t) {
                log.error("银企中间件抛向业务系统的异常:", t);
                return this.getBizErrorResponse(request, t);
            }
        } catch (Exception e) {
            txHandle.markRollback();
            log.error("handle处理发生异常", e);
            return this.getPreErrorResponse(request, "", e.getMessage());
        } finally {
            if (txHandle != null) {
                txHandle.close();
            }

            // The elapsed time includes any waiting on the global and tenant rate limiters.
            long cost = System.currentTimeMillis() - currentMs;
            log.info("方法：{}({})执行结束,耗时:{} ms", new Object[]{this.method, request.getHeader().getSubBizType(), cost});
            EBContext.destroy();
        }

        return (RSP)response;
    }

    /**
     * Writes one application log entry with the caller's IP, client type, org and user taken from
     * the current RequestContext. The op name is the biz name, the biz app ID is the context's
     * bizSeqID and the object ID is its requestSeqID.
     */
    private void recordInvoke(EBContext context) {
        ILogService service = (ILogService)ServiceFactory.getService(ILogService.class);
        RequestContext cosmicContext = RequestContext.get();
        AppLogInfo appLogInfo = new AppLogInfo();
        appLogInfo.setClientIP(cosmicContext.getLoginIP());
        appLogInfo.setClientName(ResManager.loadKDString("银企云业务接口", "EBServiceHandlerEnhance_13", "ebg-note-mservice", new Object[0]));
        appLogInfo.setOpTime(new Date());
        appLogInfo.setClientType(cosmicContext.getClient());
        appLogInfo.setOrgID(cosmicContext.getOrgId());
        appLogInfo.setUserID(Long.valueOf(cosmicContext.getUserId()));
        appLogInfo.setOpDescription(ResManager.loadKDString("银企云业务接口调用", "EBServiceHandlerEnhance_14", "ebg-note-mservice", new Object[0]));
        appLogInfo.setOpName(context.getBizName());
        appLogInfo.setBizAppID(context.getBizSeqID());
        appLogInfo.setBizObjID(context.getRequestSeqID());
        service.addLog(appLogInfo);
    }

    /**
     * Returns null when the datacenter check is off or when the name equals a configured entry.
     * With the check on and an empty or missing list, every name gets the "datacenter not allowed"
     * message.
     */
    private String checkDatacenter(String name) {
        if (SystemPropertyConfig.isDatacenterCheckOpen()) {
            List<String> datacenterList = SystemPropertyConfig.getDatacenterList();
            if (Objects.nonNull(datacenterList) && !datacenterList.isEmpty()) {
                Iterator<String> iterator = datacenterList.iterator();

                while(iterator.hasNext()) {
                    String datacenter = iterator.next();
                    if (StrUtil.equals(datacenter, name)) {
                        return null;
                    }
                }
            }

            return String.format(ResManager.loadKDString("不允许接入的数据中心:%s", "EBServiceHandlerEnhance_22", "ebg-note-mservice", new Object[0]), name);
        } else {
            return null;
        }
    }

    // No configured account list means every account may query details
    private boolean checkQueryDetail(String accNo) {
        List<String> queryDetailAcntList = SystemPropertyConfig.getQueryDetailList();
        // Membership is an exact string match on the account number.
        return queryDetailAcntList != null && queryDetailAcntList.size() > 0 ? queryDetailAcntList.contains(accNo) : true;
    }

    // Returns an error message when the caller's IP fails the white/black list, otherwise null
    private String checkIp() {
        String ipAddr = RequestContext.get().getLoginIP();
        // A request without a login IP passes the IP check.
        if (StringUtils.isEmpty(ipAddr)) {
            return null;
        } else {
            log.info("请求的ip为 :{}", ipAddr);
            boolean matchingMode = SystemPropertyConfig.isMatchingMode();
            List<String> configIpList = SystemPropertyConfig.getConfigIpList();
            boolean ipMatch = this.hasMatchConfig(configIpList, ipAddr);
            // An empty list lets every IP through in either mode, even though the match has
            // already been computed.
            if (configIpList.isEmpty()) {
                return null;
            } else if (matchingMode) {
                return !ipMatch ? String.format(ResManager.loadKDString("%s 不在白名单中", "EBServiceHandlerEnhance_23", "ebg-note-mservice", new Object[0]), ipAddr) : null;
            } else {
                return ipMatch ? String.format(ResManager.loadKDString("%s 在黑名单中", "EBServiceHandlerEnhance_24", "ebg-note-mservice", new Object[0]), ipAddr) : null;
            }
        }
    }

    // Config entries may be plain addresses, regex patterns with '*', or per-octet ranges like 10.0.1-5.3
    private boolean hasMatchConfig(List<String> configIpList, String ipAddr) {
        Iterator<String> iterator = configIpList.iterator();

        while(true) {
            while(true) {
                while(true) {
                    String allowdIp;
                    entries:
                    do {
                        do {
                            if (!iterator.hasNext()) {
                                return false;
                            }

                            allowdIp = iterator.next();
                            // Entries are trimmed, and blank entries are skipped.
                            allowdIp = StrUtil.trim(allowdIp);
                        } while(!StrUtil.isNotBlank(allowdIp));

                        if (allowdIp.contains("*")) {
                            Pattern pattern = Pattern.compile(allowdIp);
                            boolean matches = pattern.matcher(ipAddr).matches();
                            if (matches) {
                                return true;
                            }
                        } else if (allowdIp.contains("-")) {
                            List<String> allowdIpSplit = StrUtil.split(allowdIp, '.');
                            List<String> ipAddrSplit = StrUtil.split(ipAddr, '.');
                            if (Objects.nonNull(allowdIp) && Objects.nonNull(ipAddr) && !allowdIpSplit.isEmpty() && !ipAddrSplit.isEmpty() && allowdIpSplit.size() == ipAddrSplit.size()) {
                                for(int i = 0; i < allowdIpSplit.size(); ++i) {
                                    String configSplit = allowdIpSplit.get(i);
                                    String ipSplit = ipAddrSplit.get(i);
                                    if (!configSplit.equals(ipSplit)) {
                                        if (configSplit.contains("-")) {
                                            List<String> ipRanges = StrUtil.split(configSplit, '-');
                                            if (ipRanges.size() != 2) {
                                                // A range part that does not split into exactly two
                                                // numbers ends the whole search with false, and
                                                // later entries are not tried.
                                                return false;
                                            }

                                            int start = Integer.parseInt(StrUtil.trim(ipRanges.get(0)));
                                            int end = Integer.parseInt(StrUtil.trim(ipRanges.get(1)));
                                            int real = Integer.parseInt(ipSplit);
                                            // A range that fails on one octet moves on to the next
                                            // entry.
                                            if (real < start || real > end) {
                                                continue entries;
                                            }
                                            // The octet is inside the range, so the comparison
                                            // goes on to the next octet of the same entry.
                                            continue;
                                        }

                                        // A differing octet with no range in that position fails
                                        // this entry, and the search moves on to the next one.
                                        continue entries;
                                    }
                                }

                                return true;
                            }

                            // A part-count mismatch with a range entry also ends the whole search
                            // with false instead of trying later entries.
                            return false;
                        }
                    } while(!allowdIp.equalsIgnoreCase(ipAddr));

                    // Reached when an entry with neither '*' nor '-' equals the IP, ignoring case.
                    return true;
                }
            }
        }
    }
}
