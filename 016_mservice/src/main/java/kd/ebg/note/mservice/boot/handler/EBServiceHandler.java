/*
 * Adapts one EBServiceMethod to a string-in, string-out call. handler puts the method name and a
 * new business sequence into the log MDC, parses the JSON request, builds an EBContext from its
 * header and publishes it with EBContext.setContext. It then runs pre-checks: the detail-query
 * allow list and, when the method needs an account, the account number and its registered login
 * and version. It calls executeClientRequest and serializes the result. Failures inside that call
 * come back as a JSON response carrying the error message, while parse and pre-check failures are
 * thrown to the caller.
 */
package kd.ebg.note.mservice.boot.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBException;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.note.common.framework.properties.SystemPropertyConfig;
import kd.ebg.note.common.utils.ReflectUtil;

import org.slf4j.MDC;

public class EBServiceHandler<REQ extends EBRequest, RSP extends EBResponse> {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(EBServiceHandler.class);
    private final Class<REQ> requestClass;
    /**
     * Used to build an empty response by reflection when the service call fails.
     */
    private final Class<RSP> responseClass;
    private final EBServiceMethod<REQ, RSP> serviceMethod;
    private final String method;
    private static final String BIZ_NAME_KEY = "bizName";
    private static final String BIZ_SEQ_KEY = "bizSeqID";

    /**
     * Package-private, so only code in this package can create handlers.
     */
    EBServiceHandler(String method, EBServiceMethod<REQ, RSP> serviceMethod, Class<REQ> requestClass,
                     Class<RSP> responseClass) {
        this.method = method;
        this.serviceMethod = serviceMethod;
        this.requestClass = requestClass;
        this.responseClass = responseClass;
    }

    public String handler(String content, String customID) {
        // One sequence per call, shared by the MDC and the context so every log line of this call
        // can be correlated.
        String bizSeqID = Sequence.gen18Sequence();
        MDC.put(BIZ_NAME_KEY, method);
        MDC.put(BIZ_SEQ_KEY, bizSeqID);
        // Parsing happens outside the try below, so bad JSON or a request without a header fails
        // here and is thrown to the caller instead of becoming an error response.
        REQ request = JsonUtil.json2Obj(content, requestClass);
        EBHeader header = request.getHeader();
        String accountNo = header.getAccNo();
        String customId = header.getCustomId();
        String bankVersion = "";
        String bankLogin = header.getBankVersion();
        if (!StringUtils.isEmpty(bankLogin)) {
            // The version ID is the header's value up to the first hyphen, e.g. ABC-01 gives ABC;
            // the full value stays in bankLogin.
            bankVersion = bankLogin.split("-")[0];
        } else if (null != accountNo) {
            bankVersion = "";
        }
        EBContext context =
                EBContext.builder().createTime(System.currentTimeMillis()).customID(customID).requestSeqID("")
                        .bizName(header.getBizType()).subBizName(header.getSubBizType()).bankVersionID(bankVersion)
                        .bizSeqID(bizSeqID).requestSeqID(Sequence.gen18Sequence()).build();
        EBContext.setContext(context);
        String accNo = header.getAccNo();
        // Ping requests carry the version and login in the header's extData JSON; these override
        // the derived values, and a non-empty login from there skips the account lookup below.
        if ("ping".equalsIgnoreCase(header.getBizType())) {
            JSONObject obj = JSON.parseObject(header.getExtData());
            bankVersion = obj.getString("bankVersionID");
            bankLogin = obj.getString("bankLoginID");
            context.setBankLoginID(bankLogin);
            context.setBankVersionID(bankVersion);
        }
        logger.info("调用了 {}", method);
        // Only the detail method is gated by the configured allow list of accounts.
        if ("detail".equalsIgnoreCase(method)) {
            if (!checkQueryDetail(accNo)) {
                throw EBExceiptionUtil.preCheckException(
                        String.format(ResManager.loadKDString("当前账号：%s,不允许查询交易明细", "EBServiceHandler_7",
                                "ebg-note-mservice", new Object[0]), accNo));
            }

        }

        if (serviceMethod.needCheckAccNo()) {
            if (StrUtil.isBlank(accNo)) {
                throw EBExceiptionUtil.preCheckException(
                        ResManager.loadKDString("未在请求头中找到帐号", "EBServiceHandler_2",
                                "ebg-note-mservice", new Object[0]));
            }

            // Without a login from the request, the account must be registered for the caller's
            // customID parameter; its login and version then replace the derived ones, otherwise
            // the request's own values are used.
            if (StringUtils.isEmpty(bankLogin)) {
                BankAcnt acnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, customID);
                if (null == acnt) {
                    throw EBExceiptionUtil.preCheckException(
                            String.format(ResManager.loadKDString("使用了银企中间件中未维护的账号:%s", "EBServiceHandler_8",
                                    "ebg-note-mservice", new Object[0]), accNo));
                }
                logger.info("银企平台中有这个账号: " + acnt.getAccNo());

                context.setBankAcnt(acnt);
                context.setBankLoginID(acnt.getBankLoginId());
                context.setBankVersionID(acnt.getBankVersionId());
            } else {
                context.setBankLoginID(bankLogin);
                context.setBankVersionID(bankVersion);
            }
        }
        recordInvoke(context);
        RSP response = null;
        try {
            response = (RSP) serviceMethod.executeClientRequest(request, context);
            // The request header is echoed back in the response, stamped with the response time.
            response.setHeader(header);
            EBHeader rspHeader = response.getHeader();
            rspHeader.setResponseTime(Long.valueOf(System.currentTimeMillis()));
            header.setResponseTime(Long.valueOf(System.currentTimeMillis()));
            return JsonUtil.toJson(response);
        } catch (Throwable t) {
            logger.error("银企中间件抛向业务系统的异常:" + t.getMessage(), t);
            if (Objects.isNull(header)) {
                header = new EBHeader();
                header.setOperationName(method);
            }
            header.setResponseTime(Long.valueOf(System.currentTimeMillis()));
            response = ReflectUtil.newInstance(responseClass);
            response.setHeader(header);
            LocalDateTime now = LocalDateTime.now();
            EBHeader rspHeader = response.getHeader();
            rspHeader.setResponseTime(Long.valueOf(System.currentTimeMillis()));
            EBException ebException = new EBException();
            ebException.setMessage(t.getMessage());
            response.setException(ebException);
            return JsonUtil.toJson(response);
        } finally {
            // Runs on success and failure of the service call, but not when a pre-check threw
            // earlier.
            logger.info("结束 {}", method);
        }
    }

    private void recordInvoke(EBContext context) {
        String accNo = "";
        String bankVersionID = "";
        String bankLoginID = "";
        if (!Objects.isNull(context.getBankAcnt())) {
            accNo = context.getBankAcnt().getAccNo();
            bankVersionID = context.getBankVersionID();
            bankLoginID = context.getBankLoginID();
        }
        String bizName = context.getBizName();
        String subBizName = context.getSubBizName();
        String customID = context.getCustomID();
        String requestSeqID = context.getRequestSeqID();
        String bizSeqID = context.getBizSeqID();
    }


    private BankAcnt convertAdress(BankAcnt acnt) {
        if (StrUtil.isBlank(acnt.getBankAddress())) {
            throw EBExceiptionUtil.preCheckException(
                    String.format(ResManager.loadKDString(
                            "请维护%1$s帐号%2$s的[银行地址]或者开户地区信息[国家、省份和城市名称]", "EBServiceHandler_9", "ebg-note-mservice", new Object[0]),
                            acnt.getBankName(), acnt.getAccNo()));
        }
        return acnt;
    }


    /**
     * A null or empty allow list permits every account; otherwise the account must appear exactly,
     * e.g. with list [A1, B2] the account B2 passes and C3 is refused.
     */
    private boolean checkQueryDetail(String accNo) {

        List<String> queryDetailAcntList = SystemPropertyConfig.getQueryDetailList();
        if (queryDetailAcntList != null && queryDetailAcntList.size() > 0) {
            return queryDetailAcntList.contains(accNo);
        }

        return true;
    }
}
