/*
 * Turns a raw parameter map into a signed, encrypted gateway reply for one electronic-note
 * business call, and leaves the business step itself to subclasses through doBiz. service runs a
 * fixed order: tenant match, global then per-tenant rate limiting, time and signature checks in
 * check, context and log-id setup in pretreat, doBiz, then treatResponse or treatErrorResponse,
 * then optional signing. pretreat stores an EBContext that doBiz implementations and the response
 * builders read later, so pretreat must run before doBiz. The rate limiters are static and shared
 * by every subclass and instance, while properties and environment are reloaded onto the instance
 * on each call.
 */
package kd.ebg.note.mservice.impl;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.RateLimiter;

import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.service.ServiceFactory;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBException;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.entity.base.EBRequestEnhance;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.egf.common.entity.service.EBServiceRequest;
import kd.ebg.egf.common.entity.service.EBServiceResponse;
import kd.ebg.egf.common.exception.EBSecurityException;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.security.sign.other.AlgorithmEnum;
import kd.ebg.egf.common.framework.security.util.EBFrontUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.front.api.biz.EBResponseCode;
import kd.ebg.note.common.front.api.boot.utils.FrontCheckUtil;
import kd.ebg.note.common.utils.SpringContextUtil;
import kd.ebg.note.mservice.facade.config.FacadeProperties;
import kd.ebg.note.mservice.facade.utils.CommonUtils;
import kd.ebg.note.mservice.facade.utils.LogUtil;

import net.sf.json.JSONObject;

import org.slf4j.MDC;
import org.springframework.core.env.Environment;

/**
 * Each shown subclass implements doBiz and routes its plugin entry point to service; getRequest
 * helps those subclasses build typed business requests from the checked data.
 */
public abstract class BaseService {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BaseService.class);

    /**
     * MDC key under which pretreat stores the header extData of ping requests.
     */
    private static final String BANK_VERSION_ID = "bankVersionID";

    /**
     * Seconds a request may block in each tryAcquire; the global and tenant waits add up, so one
     * request can wait up to 60 s before it is rejected.
     */
    private static final long maxWaitTime = 30L;

    /**
     * Shared by every tenant and subclass: about 1000 permits per second for the whole process,
     * and each request takes one permit.
     */
    private static final RateLimiter globalRateLimiter = RateLimiter.create(1000);

    /**
     * Counts only global-limit rejections; tenant-limit rejections are logged as warnings instead.
     */
    private static final AtomicInteger rateLimiterRejectCount = new AtomicInteger(0);

    /**
     * Maps a tenant id to its own limiter; createForCustom fills it lazily and nothing here
     * removes entries, so it holds one entry per distinct tenant seen.
     */
    private static final ConcurrentHashMap<String, RateLimiter> customRateLimiter = new ConcurrentHashMap<>();

    /**
     * Replaced from the Spring context at the start of every service call; check reads its
     * time-limit settings.
     */
    private FacadeProperties properties;

    private Environment environment;

    /**
     * The synchronized second lookup means two threads that both missed in acquireLimiter share
     * one limiter for a tenant instead of each creating one; a new tenant gets 100 permits per
     * second.
     */
    private synchronized RateLimiter createForCustom(String customId) {
        RateLimiter rateLimiter = customRateLimiter.get(customId);
        if (Objects.isNull(rateLimiter)) {
            rateLimiter = RateLimiter.create(100);
            customRateLimiter.put(customId, rateLimiter);
        }
        return rateLimiter;
    }

    /**
     * Writes one platform log entry per accepted request, with client IP, client type, org and
     * user taken from the current RequestContext and bizType as the operation name.
     */
    private void recordInvoke(String bizType) {
        ILogService service = ServiceFactory.getService(ILogService.class);
        RequestContext cosmicContext = RequestContext.get();

        AppLogInfo appLogInfo = new AppLogInfo();
        appLogInfo.setClientIP(cosmicContext.getLoginIP());
        appLogInfo.setClientName(ResManager
                .loadKDString("银企云微服务网关", "BaseService_0", "ebg-note-mservice"));
        appLogInfo.setOpTime(new Date());
        appLogInfo.setClientType(cosmicContext.getClient());
        appLogInfo.setOrgID(cosmicContext.getOrgId());
        appLogInfo.setUserID(Long.valueOf(cosmicContext.getUserId()));
        appLogInfo.setOpDescription(ResManager
                .loadKDString("接收业务请求", "BaseService_1", "ebg-note-mservice"));
        appLogInfo.setOpName(bizType);
        appLogInfo.setBizAppID("");
        appLogInfo.setBizObjID("");
        service.addLog(appLogInfo);
    }


    /**
     * 处理微服务请求：租户校验、限流、验签、执行业务并签名返回
     *
     * @param params 参数
     * @return api http响应
     */
    public ApiResult service(Map<String, Object> params) {
        ApiResult result = new ApiResult();
        // The map is serialized back to JSON and bound to EBServiceRequest, so its keys must match
        // that class's property names.
        String jsonMap = JSONObject.fromObject(params).toString();
        EBServiceRequest request = JsonUtil.json2Obj(jsonMap, EBServiceRequest.class);
        EBServiceResponse response;

        // Looked up on every call and stored on the instance, because check reads properties
        // afterwards.
        properties = SpringContextUtil.getBean(FacadeProperties.class);
        environment = SpringContextUtil.getBean(Environment.class);

        try {

            // 租户号
            String customID = RequestContext.get().getTenantId();
            // An empty tenant id is rejected before anything else; the exception reaches the outer
            // catch and becomes SECURITY_ERROR.
            if (StringUtils.isEmpty(customID)) {
                throw new EBSecurityException(String.format(
                        ResManager.loadKDString("当前租户[%s]不存在",
                                "BaseService_2", "ebg-note-mservice"),
                        customID));
            }
            // The comparison ignores case, so a caller value of "ABC" matches a context tenant
            // "abc".
            if (!StringUtils.equalsIgnoreCase(customID, request.getCustomerID())) {
                throw new EBSecurityException(
                        String.format(ResManager.loadKDString("业务请求租户号与当前租户[%s]不匹配",
                                "BaseService_3", "ebg-note-mservice"), customID));
            }
            // Overwriting with the context value makes limiter keys and headers use the context's
            // spelling of the tenant id even when the caller's case differs.
            request.setCustomerID(customID);

            //限流 默认30s超时
            acquireLimiter(request, true);

            //验证入参
            String data = check(request, true);

            //解析请求报文
            EBRequestEnhance ebRequestEnhance = JsonUtil.json2Obj(request.getData(),
                    EBRequestEnhance.class);
            // The platform log entry is written only after the limits, checks and parsing of data
            // have passed.
            recordInvoke(request.getBizType());
            LogUtil.debugRequest(request);
            // Envelope values replace what the inner data carried, so pretreat sees the verified
            // tenant id and the envelope timestamp.
            ebRequestEnhance.getHeader().setCustomId(request.getCustomerID());
            ebRequestEnhance.getHeader().setRequestTime(request.getTimestamp());
            //预处理
            pretreat(ebRequestEnhance, data);

            // Two catches split failures: anything doBiz throws, Errors included, becomes
            // BIZ_ERROR here, while failures in earlier steps or in treatResponse fall to the
            // outer catch as SECURITY_ERROR.
            EBResponse ebResponse = null;
            EBServiceResponse bizErrorResponse = null;
            try {
                ebResponse = doBiz(data, ebRequestEnhance);
            } catch (Throwable e) {
                logger.info("电票业务异常：" + e.getStackTrace());
                EBResponseCode responseCode = EBResponseCode.BIZ_ERROR;
                bizErrorResponse = treatErrorResponse(request, e.getMessage(), responseCode);
            }
            // A null bizErrorResponse means doBiz returned normally, and its EBResponse is then
            // mapped by treatResponse.
            response = bizErrorResponse != null ? bizErrorResponse : treatResponse(request, ebResponse);
        } catch (Exception e) {
            // Reached by tenant, limiter, timestamp, signature, blank-data and parsing failures,
            // and by any exception from treatResponse.
            EBResponseCode responseCode = EBResponseCode.SECURITY_ERROR;
            logger.error("电票业务异常：", e);
            response = treatErrorResponse(request, e.getMessage(), responseCode);
        }
        // 响应签名
        boolean isIgnoreSign = Boolean.parseBoolean(System.getProperty("ignoreSign"));
        if (!isIgnoreSign) {
            EBFrontUtil.signResponse(response, request);
        }
        // 程序最终返回
        if (response.getResponseCode().equals(EBResponseCode.BIZ_SUCCESS.getResponseCode())) {
            result.setErrorCode("success");
            result.setData(response);
            result.setSuccess(true);
        } else {
            result.setErrorCode("fail");
            result.setData(response);
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * Package-private hook for the business call; it runs after pretreat has stored the EBContext,
     * so implementations may read the biz name from it, and whatever it throws is reported as
     * BIZ_ERROR.
     */
    abstract EBResponse doBiz(String data, EBRequestEnhance ebRequestEnhance);


    /**
     * 如果违反限流规则(等待超时),报错
     *
     * @param request request
     * @param isUse   是否使用限流
     */
    private void acquireLimiter(EBServiceRequest request, boolean isUse) {
        // The two limits are tried in this order, so a request that passes the global limit but
        // fails the tenant limit has still used a global permit.
        if (isUse) {
            //全局限流
            boolean tryAcquire = globalRateLimiter.tryAcquire(maxWaitTime, TimeUnit.SECONDS);
            if (!tryAcquire) {
                //统计被拒绝的次数
                rateLimiterRejectCount.incrementAndGet();
                throw new EBSecurityException(
                        ResManager.loadKDString("全局限流", "BaseService_4", "ebg-note-mservice"));
            }

            //租户限流
            RateLimiter rateLimiter = customRateLimiter.get(request.getCustomerID());
            if (Objects.isNull(rateLimiter)) {
                rateLimiter = createForCustom(request.getCustomerID());
            }
            if (!rateLimiter.tryAcquire(maxWaitTime, TimeUnit.SECONDS)) {
                logger.warn("租户:{} 触发限流", request.getCustomerID());
                throw new EBSecurityException(ResManager
                        .loadKDString("单租户限流", "BaseService_5", "ebg-note-mservice"));
            }

        }
    }


    /**
     * 入参检查
     *
     * @param request request
     * @param isUse   是否使用安全
     */
    private String check(EBServiceRequest request, boolean isUse) {
        // Both calls in service pass true; with false, only the blank-data check below would run.
        if (isUse) {
            // 请求的检查数据
            FrontCheckUtil.checkRequest(request);
            logger.info("properties:" + properties.toString());
            //请求时效检测
            if (properties.isTimeLimitCheck() && !FrontCheckUtil
                    .checkTimeLimited(request, properties.getTimeLimit(),
                            properties.getTimeTolerate())) {
                throw new EBSecurityException(String.format(
                        ResManager.loadKDString(
                                "请求时效:请求时间戳不能超过银企服务器时间或请求间隔太久,%s",
                                "BaseService_9", "ebg-note-mservice"),
                        Math.abs(System.currentTimeMillis() - request.getTimestamp()) + "ms"));
            }
            // ignoreCheckSign=true skips decryption and signature checking, except for bizType
            // "register" in any case, which is always verified.
            boolean isIgnoreCheckSign = Boolean.parseBoolean(System.getProperty("ignoreCheckSign"));
            if ("register".equalsIgnoreCase(request.getBizType())) {
                isIgnoreCheckSign = false;
            }
            if (!isIgnoreCheckSign) {
                // 记录请求日志
                LogUtil.infoRequest(request);
                // 解密并校验签名
                boolean isValid = EBFrontUtil.decryptAndVerifyEBSecurityRequest(request);
                if (!isValid) {
                    throw new EBSecurityException(ResManager
                            .loadKDString("验证签名未通过", "BaseService_7", "ebg-note-mservice"));
                }
            }
        }
        //校验外部入参的通用参数
        String data = request.getData();
        // Blank data raises Guava's IllegalArgumentException, which the outer catch in service
        // reports as SECURITY_ERROR.
        Preconditions.checkArgument(StrUtil.isNotBlank(data),
                ResManager.loadKDString("data 为空", "BaseService_8", "ebg-note-mservice"));
        return data;
    }


    /**
     * 对外部请求(内部业务请求)进行预处理，重建EBContext，必要的业务参数,并且获取 MDC需要的业务标识
     */
    private EBRequestEnhance pretreat(EBRequestEnhance ebRequestEnhance, String data) {
        // Repeats the blank-data check from check, so pretreat also rejects blank data when it is
        // called on its own.
        Preconditions.checkArgument(StrUtil.isNotBlank(data),
                ResManager.loadKDString("data 为空", "BaseService_8", "ebg-note-mservice"));
        String bizType = ebRequestEnhance.getHeader().getBizType();
        String customId = ebRequestEnhance.getHeader().getCustomId();
        String requestSeqID = "";
        // The business sequence id defaults to a newly generated value; a non-empty batchSeqId
        // from the body replaces it, so calls that carry the same batch number log under the same
        // id.
        String bizSeqID = Sequence.gen18Sequence();
        String batchSeqId = ebRequestEnhance.getBody().getBatchSeqId();
        //如果传入了批次号,则复用批次号
        if (!StringUtils.isEmpty(batchSeqId)) {
            bizSeqID = batchSeqId;
        }
        //ping 请求将扩展数据作为银行版本号放入 MDC
        if ("ping".equalsIgnoreCase(bizType)) {
            MDC.put(BANK_VERSION_ID, ebRequestEnhance.getHeader().getExtData());
        }
        // requestTime was set from the envelope timestamp in service, so a timestamp of 12345
        // gives requestSeqID "12345".
        requestSeqID = String.valueOf(ebRequestEnhance.getHeader().getRequestTime());

        ebRequestEnhance.setLogRequestSeqId(requestSeqID);
        ebRequestEnhance.setCustomId(customId);
        ebRequestEnhance.setLogBizSeqId(bizSeqID);
        String logger_bank_no = Sequence.gen18Sequence();
        // bizSeqID fills logBizSeqID, loggerBatchNo and loggerDetailNo, while the context's own
        // bizSeqID and requestSeqID get newly generated values and bankVersionID starts empty.
        EBContext context = EBContext.builder()
                .createTime(System.currentTimeMillis())
                .customID(customId)
                .logRequestSeqID(requestSeqID)
                .bizName(bizType)
                .subBizName(bizType)
                .bankVersionID("")
                .logBizSeqID(bizSeqID)
                .bizSeqID(Sequence.gen18Sequence())
                .requestSeqID(Sequence.genSequence())
                .loggerBatchNo(bizSeqID)
                .loggerDetailNo(bizSeqID)
                .loggerBankNo(logger_bank_no).build();

        // The header extData is replaced with a JSON object holding the three logger numbers;
        // getRequest later copies this string into each typed business request.
        JSONObject object = new JSONObject();
        object.put("loggerBatchNo", bizSeqID);
        object.put("loggerDetailNo", bizSeqID);
        object.put("loggerBankNo", logger_bank_no);
        ebRequestEnhance.getHeader().setExtData(object.toString());
        // The context is stored and marked "request" before the MDC is initialized;
        // setContextResponse later switches the type to "response".
        EBContext.setContext(context);
        EBContext.getContext().setType("request");
        MDCUtil.initMDC();
        logger.infoRequest("请求数据: \n{}", CommonUtils.prettyJson(data));
        return ebRequestEnhance;
    }

    /**
     * Maps an EBResponse to a reply code. No exception gives BIZ_SUCCESS; an inner exception of
     * "preException" gives BASE_ERROR; no inner exception gives DUBBO_ERROR. The error codes that
     * carry an inner exception append its message to the standard text, and the whole EBResponse,
     * as one-line JSON, becomes the data before encryption.
     */
    private EBServiceResponse treatResponse(EBServiceRequest request, EBResponse ebResponse) {
        String responseData = "";
        EBServiceResponse response = new EBServiceResponse();
        response.setVersion(request.getVersion());
        String responseCode = null;
        String responseMsg = null;
        // A null ebResponse fails here with NullPointerException, which the outer catch in service
        // reports as SECURITY_ERROR.
        if (Objects.isNull(ebResponse.getException())) {
            responseCode = EBResponseCode.BIZ_SUCCESS.getResponseCode();
            responseMsg = EBResponseCode.BIZ_SUCCESS.getResponseMessage();
        } else {
            EBException ebException = ebResponse.getException();
            if (ebException.getInnerException() != null) {
                // Any other inner-exception value is reported as BIZ_ERROR.
                if (ebException.getInnerException().equals("preException")) {
                    responseCode = EBResponseCode.BASE_ERROR.getResponseCode();
                    responseMsg =
                            EBResponseCode.BASE_ERROR.getResponseMessage() + "," + ebException
                                    .getMessage();
                } else {
                    responseCode = EBResponseCode.BIZ_ERROR.getResponseCode();
                    responseMsg =
                            EBResponseCode.BIZ_ERROR.getResponseMessage() + "," + ebException
                                    .getMessage();
                }
            } else {
                responseCode = EBResponseCode.DUBBO_ERROR.getResponseCode();
                responseMsg = EBResponseCode.DUBBO_ERROR.getResponseMessage();
            }
        }
        response.setResponseCode(responseCode);
        response.setResponseMsg(responseMsg);

        // The sign algorithm is set on the request before encryptResponse receives it;
        // treatErrorResponse does not set it, so error replies use whatever value the request
        // already holds.
        request.setSignAlgorithm(AlgorithmEnum.SHA1withRAS.getAlgorithm());
        responseData = JsonUtil.toJsonLine(ebResponse);
        setContextResponse();

        logger.infoResponse("响应结果：\n{}", CommonUtils.prettyJson(responseData));
        response.setData(responseData);
        EBFrontUtil.encryptResponse(request, response);
        return response;
    }

    /**
     * Builds the reply for any failure. responseMsg gets the code's standard text, while the
     * actual errorMsg travels inside an EBException wrapped in an EBResponse, which is serialized
     * as data and encrypted against the request.
     */
    private EBServiceResponse treatErrorResponse(EBServiceRequest request, String errorMsg,
            EBResponseCode responseCode) {
        EBServiceResponse response = new EBServiceResponse();
        response.setVersion(request.getVersion());
        response.setResponseCode(responseCode.getResponseCode());
        response.setResponseMsg(responseCode.getResponseMessage());
        EBException ebException = new EBException();
        ebException.setErrorCode(responseCode.getResponseCode());
        ebException.setMessage(errorMsg);
        EBResponse ebResponse = new EBResponse();
        ebResponse.setException(ebException);
        String responseData = JsonUtil.toJsonLine(ebResponse);
        setContextResponse();
        logger.info("响应结果：\n{}", CommonUtils.prettyJson(responseData));
        response.setData(responseData);
        EBFrontUtil.encryptResponse(request, response);
        return response;
    }

    /**
     * 将当前 EBContext 标记为 response 阶段
     */
    private void setContextResponse() {
        // A NullPointerException is swallowed so that the response builders still work when the
        // failure happened before pretreat stored an EBContext.
        try {
            EBContext.getContext().setType("response");
        } catch (NullPointerException ignore) {

        }
    }


    /**
     * Binds data to the requested type and copies the tenant id, the log sequence ids and the
     * extData set by pretreat into its header, so the business service receives the ids generated
     * for this call.
     */
    public <T extends EBRequest> T getRequest(Class<T> requestClass, String data,
            EBRequestEnhance ebRequestEnhance) {
        T request = JsonUtil.json2Obj(data, requestClass);
        request.getHeader().setCustomId(ebRequestEnhance.getCustomId());
        request.getHeader().setLogBizSeqID(ebRequestEnhance.getLogBizSeqId());
        request.getHeader().setLogRequestSeqID(ebRequestEnhance.getLogRequestSeqId());
        request.getHeader().setExtData(ebRequestEnhance.getHeader().getExtData());
        return request;
    }


}
