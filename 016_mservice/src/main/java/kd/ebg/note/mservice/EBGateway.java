/*
 * Serves as the web API entry point for note business requests: a parameter map becomes an
 * EBServiceRequest, which is checked, dispatched to a business service and wrapped into an
 * ApiResult. The checks run in a fixed order: tenant present, a global rate limiter, a per-tenant
 * limiter, field checks, an optional timestamp window and signature verification. An exception
 * from any of them becomes a SECURITY_ERROR response. A request that passes gets log sequence
 * numbers, an EBContext and MDC entries before the bizType switch picks the remote service. The
 * response is encrypted, signed unless signing is disabled, and marked success only for
 * BIZ_SUCCESS. One shared instance and its static limiters serve every tenant.
 */
package kd.ebg.note.mservice;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.RateLimiter;

import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.api.WebApiContext;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBException;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.entity.base.EBRequestEnhance;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.egf.common.entity.service.EBServiceRequest;
import kd.ebg.egf.common.entity.service.EBServiceResponse;
import kd.ebg.egf.common.exception.EBBaseException;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBSecurityException;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.security.util.EBFrontUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableRequest;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableRequest;
import kd.ebg.note.common.entity.biz.noteupdate.NoteStatusUpdateRequest;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableRequest;
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableRequest;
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
 * API接入
 */
public class EBGateway implements IBillWebApiPlugin {
	private static EBGLogger logger = EBGLogger.getInstance().getLogger(EBGateway.class);
	private static final String BANK_VERSION_ID = "bankVersionID";

	/**
	 * Eagerly created singleton that EBSyncServiceImpl.noteService forwards through, so its
	 * instance fields are shared by concurrent calls.
	 */
	private static EBGateway instance = new EBGateway();

	public static EBGateway getInstance() {
		return instance;
	}

	/**
	 * Upper bound, in seconds, for both limiters' tryAcquire: Guava returns false at once if a
	 * permit cannot be had within this time, and otherwise waits for it.
	 */
	private static final long maxWaitTime = 30;     //最大限流等待时间   秒

	//全局限流对象,用于多租户共用场景下控制限流
	private static final RateLimiter globalRateLimiter = RateLimiter.create(1000);
	//全局限流拒绝次数
	private static final AtomicInteger rateLimiterRejectCount = new AtomicInteger(0);
	//每个租户的限流器,不存在时默认给100
	private static final ConcurrentHashMap<String, RateLimiter> customRateLimiter = new ConcurrentHashMap<>();
	/**
	 * Called only after an unlocked get missed; the synchronized re-check makes two first requests
	 * from the same tenant share one limiter instead of each installing its own. New tenants get
	 * 100 permits per second, roughly one every 10 ms.
	 */
	private synchronized RateLimiter createForCustom(String customId) {
		RateLimiter rateLimiter = customRateLimiter.get(customId);
		if (Objects.isNull(rateLimiter)) {
			rateLimiter = RateLimiter.create(100.0);    //默认100个
			customRateLimiter.put(customId, rateLimiter);
		}
		return rateLimiter;
	}

	/**
	 * This context-based entry point does no work and always reports success with empty data.
	 */
	@Override
	public ApiResult doCustomService(WebApiContext ctx) {
		return ApiResult.success("");
	}

	@Override
	public ApiResult doCustomService(Map<String, Object> params) {

		MDCUtil.clearBussinessMDC();

		//接收到请求的时间戳
		long currentMs = System.currentTimeMillis();
		ApiResult result = new ApiResult();

		EBServiceResponse response = null;
		String responseData = "";
		// The map is round-tripped through JSON so that its keys bind to EBServiceRequest fields
		// by name.
		String jsonMap = JSONObject.fromObject(params).toString();
		EBServiceRequest request = JsonUtil.json2Obj(jsonMap, EBServiceRequest.class);
		// Runs before the try block, so a failure while recording the call propagates to the
		// caller instead of becoming an error response.
		recordInvoke(request);
		//配置
		properties = SpringContextUtil.getBean(FacadeProperties.class);
		environment = SpringContextUtil.getBean(Environment.class);


		try {//安全异常
			//验证层
			String customID = RequestContext.get().getTenantId();
			//1 是否属于有权限的租户
			if (StringUtils.isEmpty(customID)) {
				// customID is empty or null on this branch, so the formatted message shows that
				// empty value.
				throw new EBSecurityException(String.format(ResManager.loadKDString("当前租户[%s]不存在", "EBGateway_0", "ebg-note-mservice", new Object[0]), customID));
			}
			request.setCustomerID(customID);

			//全局限流
			boolean tryAcquire = globalRateLimiter.tryAcquire(maxWaitTime, TimeUnit.SECONDS);
			if (!tryAcquire) {
				// Counts only global rejections; tenant rejections are logged but not counted.
				rateLimiterRejectCount.incrementAndGet();
				throw new EBSecurityException(ResManager.loadKDString("全局限流", "EBGateway_1", "ebg-note-mservice", new Object[0]));
			}

			//先检查租户的
            RateLimiter rateLimiter = customRateLimiter.get(request.getCustomerID());
            if (Objects.isNull(rateLimiter)) {
                rateLimiter = createForCustom(request.getCustomerID());
            }
            if(!rateLimiter.tryAcquire(maxWaitTime, TimeUnit.SECONDS)){
                logger.warn("租户:{} 触发限流", request.getCustomerID());
                throw new EBSecurityException(ResManager.loadKDString("单租户限流", "EBGateway_2", "ebg-note-mservice", new Object[0]));
            }

			// 校验 检查非空等
			FrontCheckUtil.checkRequest(request);
			// 检查时间
			if (properties.isTimeLimitCheck() && !FrontCheckUtil.checkTimeLimited(request, properties.getTimeLimit(), properties.getTimeTolerate())) {
				throw new EBSecurityException(String.format(ResManager.loadKDString("请求时效:请求时间戳不能超过银企服务器时间或请求间隔太久,%s", "EBGateway_9", "ebg-note-mservice", new Object[0]), Math.abs(System.currentTimeMillis() - request.getTimestamp()) + "ms"));
			}
			// 检查签名
			boolean isIgnoreCheckSign = Boolean.parseBoolean(System.getProperty("ignoreCheckSign"));
			if (!isIgnoreCheckSign) {
				LogUtil.infoRequest(request);
				boolean isValid = EBFrontUtil.decryptAndVerifyEBSecurityRequest(request);
				if (!isValid) {
					throw new EBSecurityException(ResManager.loadKDString("验证签名未通过", "EBGateway_4", "ebg-note-mservice", new Object[0]));
				}
			}


			// 解析请求数据
			EBRequestEnhance ebRequestEnhance = JsonUtil.json2Obj(request.getData(), EBRequestEnhance.class);

			LogUtil.debugRequest(request);
			String data = request.getData();
			// Preconditions throws IllegalArgumentException on blank data, which the outer catch
			// turns into a SECURITY_ERROR response.
			Preconditions.checkArgument(StrUtil.isNotBlank(data), ResManager.loadKDString("data 为空", "EBGateway_5", "ebg-note-mservice", new Object[0]));

			String bizType = request.getBizType();
			String customId = request.getCustomerID();
			String requestSeqID = "";
			//生成日志所需字段
			String bizSeqID = Sequence.gen18Sequence();
			String batchSeqId = ebRequestEnhance.getBody().getBatchSeqId();
			if (!StringUtils.isEmpty(batchSeqId)) {
				bizSeqID = batchSeqId;
			}
			// 获取版本ID
			if ("ping".equalsIgnoreCase(ebRequestEnhance.getHeader().getBizType())) {
				MDC.put(BANK_VERSION_ID, ebRequestEnhance.getHeader().getExtData());
			}
			// The header's request time, turned into text, becomes the log request sequence id.
			requestSeqID = String.valueOf(ebRequestEnhance.getHeader().getRequestTime());

			ebRequestEnhance.setLogRequestSeqId(requestSeqID);
			ebRequestEnhance.setCustomId(customId);
			ebRequestEnhance.setLogBizSeqId(bizSeqID);
			String logger_bank_no = Sequence.gen18Sequence();
			// The same bizSeqID fills logBizSeqID, loggerBatchNo and loggerDetailNo, while the
			// context's own bizSeqID and requestSeqID get separately generated sequences.
			EBContext context = EBContext.builder().createTime(System.currentTimeMillis())
					.customID(customId)
					.logRequestSeqID(requestSeqID)
					.bizName(bizType).subBizName(bizType)
					.bankVersionID("")
					.logBizSeqID(bizSeqID)
					.bizSeqID(Sequence.gen18Sequence())
					.requestSeqID(Sequence.genSequence())
					.loggerBatchNo(bizSeqID)
					.loggerDetailNo(bizSeqID)
					.loggerBankNo(logger_bank_no)
					.build();
			EBContext.setContext(context);
			JSONObject object = new JSONObject();
			object.put("loggerBatchNo", bizSeqID);
			object.put("loggerDetailNo", bizSeqID);
			object.put("loggerBankNo", logger_bank_no);
			// Replaces the header's extData with a JSON object of the three logger numbers;
			// getRequest copies it onto each business request, so downstream services receive the
			// same numbers.
			ebRequestEnhance.getHeader().setExtData(object.toString());
			// mdc for service provider
			MDCUtil.initMDC();

			logger.infoRequest("请求数据: \n{}", CommonUtils.prettyJson(data));
			EBResponse ebResponse = null;
			//调用业务服务
			try {// 业务异常
				// Each case parses data again into its concrete request type through getRequest
				// and calls the ebg/note service of the same name. An unknown bizType throws
				// inside this try, so the business catch below handles it, not the security catch.
				switch (bizType) {
					//note
					case "queryNoteDetail":
						ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg","note","queryNoteDetail","queryNoteDetail", getRequest(NoteDetailRequest.class, data, ebRequestEnhance));
						break;
					case "queryNoteInfo":
						ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg","note","queryNoteInfo","queryNoteInfo", getRequest(NoteInfoRequest.class, data, ebRequestEnhance));
						break;
					case "notePayable":
						ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg","note","notePayable","notePayable", getRequest(NotePayableRequest.class, data, ebRequestEnhance));
						break;
					case "queryNotePayable":
						ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg","note","queryNotePayable","queryNotePayable", getRequest(QueryNotePayableRequest.class, data, ebRequestEnhance));
						break;
					case "noteReceivable":
						ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg","note","noteReceivable","noteReceivable", getRequest(NoteReceivableRequest.class, data, ebRequestEnhance));
						break;
					case "queryNoteReceivable":
						ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg","note","queryNoteReceivable","queryNoteReceivable", getRequest(QueryNoteReceivableRequest.class, data, ebRequestEnhance));
						break;
					case "noteStatusUpdate":
						ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg","note","noteStatusUpdate","noteStatusUpdate", getRequest(NoteStatusUpdateRequest.class, data, ebRequestEnhance));
						break;

					default:
						throw new EBBaseException(ResManager.loadKDString("未知的业务类型", "EBGateway_6", "ebg-note-mservice", new Object[0]));
				}

			} catch (Throwable e) {
				//异常处理
				//dubbo层的异常
				System.setProperty("NoteGate1", String.valueOf(e.getMessage()));
				// Catching Throwable keeps service-call errors, an unknown bizType included, out
				// of the security catch; the exception is recorded on ebResponse so that the
				// status mapping after this block can read it.
				logger.monitorInfo("ebgnote" + e.getMessage());
				logger.error(e.getMessage());
				response = new EBServiceResponse();
				response.setVersion(request.getVersion());


				response.setResponseCode(EBResponseCode.BIZ_ERROR.getResponseCode());
				response.setResponseMsg(EBResponseCode.BIZ_ERROR.getResponseMessage());
				EBException ebException = new EBException();
				ebException.setParams(EBExceiptionUtil.stackTrace(e.getStackTrace()));
				ebException.setMessage(e.getMessage());
				if (ebResponse != null) {
					ebResponse.setException(ebException);
					responseData = JsonUtil.toJsonLine(ebResponse);
				} else {
					ebResponse = new EBResponse();
					ebResponse.setException(ebException);
				}
				setContextResponse();
				logger.infoResponse("响应结果：\n{}", CommonUtils.prettyJson(responseData));
				//API层的加密
				response.setData(responseData);
				EBFrontUtil.encryptResponse(request, response);
			}


			//再对应答数据加密签名,写入网关的应答中
			response = new EBServiceResponse();
			//继承版本号
			response.setVersion(request.getVersion());
			//应答包装
			String responseCode = null;
			String responseMsg = null;
			// No exception means success; "preException" maps to BASE_ERROR, "serviceException" to
			// BIZ_ERROR, and a missing inner marker to DUBBO_ERROR. Any other marker also maps to
			// BIZ_ERROR.
			if (Objects.isNull(ebResponse.getException())) {
				responseCode = EBResponseCode.BIZ_SUCCESS.getResponseCode();
				responseMsg = EBResponseCode.BIZ_SUCCESS.getResponseMessage();
			} else {
				EBException ebException = ebResponse.getException();
				if (ebException.getInnerException() != null) {
					if (ebException.getInnerException().equals("preException")) {
						responseCode = EBResponseCode.BASE_ERROR.getResponseCode();
						responseMsg = EBResponseCode.BASE_ERROR.getResponseMessage() + "," + ebException.getMessage();
					} else {//bean之间调用
						responseCode = EBResponseCode.BIZ_ERROR.getResponseCode();
						responseMsg = EBResponseCode.BIZ_ERROR.getResponseMessage() + "," +  ebException.getMessage();
					}
				} else {//dubbo之间调用
					responseCode = EBResponseCode.DUBBO_ERROR.getResponseCode();
					responseMsg = EBResponseCode.DUBBO_ERROR.getResponseMessage();
				}
			}
			response.setResponseCode(responseCode);
			response.setResponseMsg(responseMsg);
			// ebResponse is serialized whole, so any attached exception, with its stack trace in
			// params, goes into the encrypted data.
			responseData = JsonUtil.toJsonLine(ebResponse);
			setContextResponse();
			logger.infoResponse("响应结果：\n{}", CommonUtils.prettyJson(responseData));
			response.setData(responseData);
			EBFrontUtil.encryptResponse(request, response);
		} catch (Exception e) {
			// Any Exception from tenant, limiter, parsing or signature checks, or from the
			// response steps above, ends here and yields SECURITY_ERROR, with the same code also
			// set as the EBException's error code.
			logger.monitorInfo("ebgnote2" + e.getMessage());
			//安全校验失败
			System.setProperty("NoteGate2", String.valueOf(e.getMessage()));
			logger.error(e.getMessage());
			response = new EBServiceResponse();
			response.setVersion(request.getVersion());
			response.setResponseCode(EBResponseCode.SECURITY_ERROR.getResponseCode());
			response.setResponseMsg(EBResponseCode.SECURITY_ERROR.getResponseMessage());
			EBResponse ebResponse = new EBResponse();
			EBException ebException = new EBException();
			ebException.setErrorCode(EBResponseCode.SECURITY_ERROR.getResponseCode());
			ebException.setMessage(e.getMessage());
			ebException.setParams(EBExceiptionUtil.stackTrace(e.getStackTrace()));
			ebResponse.setException(ebException);
			responseData = JsonUtil.toJsonLine(ebResponse);
			setContextResponse();
			logger.info("响应结果：\n{}", CommonUtils.prettyJson(responseData));
			response.setData(responseData);
			EBFrontUtil.encryptResponse(request, response);
		}
		// 签名
		boolean isIgnoreSign = Boolean.parseBoolean(System.getProperty("ignoreSign"));
		if (!isIgnoreSign) {
			EBFrontUtil.signResponse(response, request);
		}

		// 统一数据格式
		if (response.getResponseCode().equals(EBResponseCode.BIZ_SUCCESS.getResponseCode())) {
			result.setErrorCode("success");
			result.setData(response);
			result.setSuccess(true);
		} else {
			result.setErrorCode("fail");
			result.setData(response);
			result.setSuccess(false);
		}
		// The cost runs from receipt of the call to here, so it includes time spent waiting on the
		// rate limiters.
		long cost = System.currentTimeMillis() - currentMs;
		MDC.put("bussiness_type", "bussiness_process");
		logger.info("API请求{},处理耗时：{}ms", request.getBizType(), cost);


		return result;
	}


	/**
	 * Both fields are overwritten from the Spring context on each call to doCustomService.
	 */
	private FacadeProperties properties;
	private Environment environment;
	/**
	 * EBContext is set only after the checks pass, so a security failure can arrive here with no
	 * context; the resulting NullPointerException is swallowed so that building the error response
	 * continues.
	 */
	private void setContextResponse() {
		try {
			EBContext.getContext().setType("response");
		} catch (NullPointerException e) {
			//异步轮询，不影响
		}
	}

	/**
	 * 记录调用日志
	 */
	private void recordInvoke(EBServiceRequest request) {
		// Records the caller's IP, client type, org, user and bizType in the platform log service
		// before any validation runs.
		ILogService service = ServiceFactory.getService(ILogService.class);
		RequestContext cosmicContext = RequestContext.get();
		AppLogInfo appLogInfo = new AppLogInfo();
		appLogInfo.setClientIP(cosmicContext.getLoginIP());
		appLogInfo.setClientName(ResManager.loadKDString("银企云微服务网关", "EBGateway_7", "ebg-note-mservice", new Object[0]));
		appLogInfo.setOpTime(new Date());
		appLogInfo.setClientType(cosmicContext.getClient());
		appLogInfo.setOrgID(cosmicContext.getOrgId());
		appLogInfo.setUserID(Long.valueOf(cosmicContext.getUserId()));
		appLogInfo.setOpDescription(ResManager.loadKDString("接收业务请求", "EBGateway_8", "ebg-note-mservice", new Object[0]));
		appLogInfo.setOpName(request.getBizType());
		appLogInfo.setBizAppID("");
		appLogInfo.setBizObjID("");
		service.addLog(appLogInfo);
	}

	// 把数据转为具体的业务请求,并补充日志字段
	public static <T extends EBRequest> T getRequest(Class<T> requestClass, String data, EBRequestEnhance ebRequestEnhance) {
		T request = JsonUtil.json2Obj(data, requestClass);
		request.getHeader().setCustomId(ebRequestEnhance.getCustomId());
		request.getHeader().setLogBizSeqID(ebRequestEnhance.getLogBizSeqId());
		request.getHeader().setLogRequestSeqID(ebRequestEnhance.getLogRequestSeqId());
		request.getHeader().setExtData(ebRequestEnhance.getHeader().getExtData());
		return request;
	}
}
