/*
 * Describes one bank version to the note framework through the BankMetaDataCollector methods. It
 * gives the version's identity and concurrency limit, the login parameters an operator fills in,
 * the service classes that carry out note and codeless-note operations, the sequence-ID creators
 * and a property config. The methods keep no instance state and need no call order; each builds a
 * new list or object on every call. The only shared data are the static key constants, which also
 * serve as the login parameter keys in getBankLoginConfig.
 */
package kd.ebg.note.banks.ccb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.ccb.dc.services.codeless.CodelessNotePayableAdapterImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.CodelessNoteRecivableAdapterImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.detail.endorseInfo.CodeLessNoteDetailPretreat;
import kd.ebg.note.banks.ccb.dc.services.codeless.detail.endorseInfo.NoteInfosImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.detail.endorseInfo.PreRegisterImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.payable.accept.CodelessAcceptImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.payable.accept.CodelessQueryAcceptImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.payable.cancle.CodelessCanclePayableImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.payable.cancle.CodelessQueryCancleImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.payable.receive.CodelessQueryReceivePayableImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.payable.receive.CodelessReceiveNotePayableImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.payable.register.CodelessQueryRegister;
import kd.ebg.note.banks.ccb.dc.services.codeless.payable.register.CodelessRegisterImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.payable.revocation.CodelessQueryRevocationImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.payable.revocation.CodelessRevocationImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.cancle.CodelessCancleReceivableImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.cancle.CodelessQueryCancleReceivableImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.discount.CodelessDiscountImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.discount.CodelessQueryDiscountImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.endorse.CodelessEndorseImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.endorse.CodelessQueryEndorseImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.payment.CodelessPaymentImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.payment.CodelessQueryPaymentImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.pledge.CodelessPledgeImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.pledge.CodelessQueryPledgeImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.signin.CodelessQuerySigninImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.signin.CodelessSigninImpl;
import kd.ebg.note.banks.ccb.dc.services.note.NotePayableAdapterImpl;
import kd.ebg.note.banks.ccb.dc.services.note.NoteRecivableAdapterImpl;
import kd.ebg.note.banks.ccb.dc.services.note.detail.NoteDetailHoldImpl;
import kd.ebg.note.banks.ccb.dc.services.note.detail.NoteDetailImpl;
import kd.ebg.note.banks.ccb.dc.services.note.detail.NoteDetailPreImpl;
import kd.ebg.note.banks.ccb.dc.services.note.detail.NoteDetailPretreat;
import kd.ebg.note.banks.ccb.dc.services.note.noteinfo.NoteInfoImpl;
import kd.ebg.note.banks.ccb.dc.services.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.payable.cancle.QueryCancleNotePayableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.payable.receive.QueryReceiveNotePayableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.payable.register.QueryRegisterNotePayableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.payable.revocation.QueryRevocationNotePayableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.receivable.cancel.CancleNoteReceivableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.receivable.cancel.QueryCancleNoteReceivableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.receivable.discount.QueryDiscountNoteReceivableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.receivable.endorse.QueryEndorseNoteReceivableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.receivable.payment.QueryPaymentNoteReceivableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.receivable.pledge.PledgeNoteReceivableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.receivable.pledge.QueryPledgeNoteReceivableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.receivable.repledge.QueryRepledgeNoteReceivableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.receivable.repledge.RepledgeNoteReceivableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.receivable.signin.QuerySigninNoteReceivableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;

/**
 * Declares no fields beyond string constants, so one instance can serve any number of callers, and
 * getBankVersionMetaInfo reads the system property fresh on every call.
 */
public class CcbDcMetaDataImpl implements BankMetaDataCollector {
    //登录参数标识
    public static final String CUST_ID = "CUST_ID";
    /**
     * These constants are the keys under which getBankLoginConfig registers its entries, and other
     * code can read the stored values with them. Changing a constant's string changes the stored
     * key, so values saved under the old key would no longer be found.
     */
    public static final String USER_ID = "USER_ID";
    /**
     * The key string is "PASSWORD" even though the constant is named CIPHER; code that reads the
     * stored value must use this string.
     */
    public static final String CIPHER = "PASSWORD";
    public static final String frontProxy_protocol = "frontProxyProtocol";//建行金蝶代理服务器通讯协议
    public static final String frontProxy_ip = "frontProxy_ip";//ip
    public static final String frontProxy_port = "frontProxy_port";//金蝶代理服务器端口号
    public static final String frontProxy_timeOut = "frontProxy_timeOut";//金蝶代理服务器超时设置
    /**
     * Registered as a login parameter whose label asks for the bank test server's date in yyyyMMdd
     * form, for example 20240131.
     */
    public static final String TEST_DATE = "TEST_DATE";
    public static final String QD_ID="QD_ID";

    /**
     * Builds the version descriptor with fixed identity values and a concurrency count taken from
     * a JVM system property.
     */
    @Override
    public BankVersionMetaInfo getBankVersionMetaInfo() {
        String concurrent_id = "CCB_CCIP_concurrentCount";
        // Stays 0 when the property is absent or empty, or when parsing fails.
        int concurrentCount = 0;
        try {
            // Read on every call and not cached, so a property changed at runtime is seen by the
            // next call.
            String keyvalue = System.getProperty(concurrent_id);
            // Skips parsing for a null or empty value, leaving 0 without relying on the exception.
            if (!StringUtils.isEmpty(keyvalue)) {
                // For example, "4" gives 4 and "-1" gives -1, since the parsed value is not
                // range-checked. "abc" or "99999999999" (beyond int range) throws
                // NumberFormatException, which the catch below swallows, so the count stays 0.
                concurrentCount = Integer.parseInt(keyvalue);
            }
        } catch (Exception e) {
            // 非法值时保持默认并发数0
        }
        // Passes the same resource key, CcbDcMetaDataImpl_0, for bankName, bankVersionName and
        // description, so all three show the same localized text. "CCB_DC" is the version ID that
        // ties this metadata to the version. keyNames is an empty list.
        return BankVersionMetaInfo.builder()
                .bankShortName("CCB")
                .bankName(ResManager.loadKDString("中国建设银行外联版", "CcbDcMetaDataImpl_0", "ebg-note-banks-ccb-dc", new Object[0]))
                .bankVersionID("CCB_DC")
                .bankVersionName(ResManager.loadKDString("中国建设银行外联版", "CcbDcMetaDataImpl_0", "ebg-note-banks-ccb-dc", new Object[0]))
                .description(ResManager.loadKDString("中国建设银行外联版", "CcbDcMetaDataImpl_0", "ebg-note-banks-ccb-dc", new Object[0]))
                .keyNames(Lists.newArrayList())
                .concurrentCount(concurrentCount)
                .build();
    }

    /**
     * Returns a new list of login parameter definitions on each call, in the order they are
     * listed.
     */
    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        // Each entry is a key, a localized label, a string argument and trailing boolean flags
        // handed unchanged to BankLoginConfigUtil. The credential entries pass "" as the string,
        // while entries such as the proxy port ("2302"), proxy protocol ("http"), proxy timeout
        // ("5"), exchange protocol ("tcp"), timeout ("3") and charset ("GB18030") pass non-empty
        // strings. The CIPHER entry is the only one that passes three booleans, which selects a
        // different overload. The keys "ip", "exchangePort", "exchangeProtocol", "timeout" and
        // "charset" are written as literals rather than constants, so code that reads them must
        // use these exact strings.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip", ResManager.loadKDString("建行外联版本前置机IP",
                        "CcbDcMetaDataImpl_5", "ebg-note-banks-ccb-dc", new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", ResManager.loadKDString("建行外联版本端口",
                        "CcbDcMetaDataImpl_6", "ebg-note-banks-ccb-dc", new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig(CUST_ID, ResManager.loadKDString("建行外联版本的'网银客户号'(银行提供)",
                        "CcbDcMetaDataImpl_7", "ebg-note-banks-ccb-dc", new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig(USER_ID, ResManager.loadKDString("建行外联版本的'操作员号'(银行提供)",
                        "CcbDcMetaDataImpl_8", "ebg-note-banks-ccb-dc", new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig(CIPHER, ResManager.loadKDString("建行外联版本的'操作员密码'(银行提供)）",
                        "CcbDcMetaDataImpl_9", "ebg-note-banks-ccb-dc", new Object[0]), "", false, true, true),
                BankLoginConfigUtil.getBankLoginConfig(QD_ID, ResManager.loadKDString("渠道客户号",
                        "CcbDcMetaDataImpl_17", "ebg-note-banks-ccb-dc", new Object[0]), "", false, false),
                //后续为金蝶代理服务器配置
                BankLoginConfigUtil.getBankLoginConfig(frontProxy_port, ResManager.loadKDString("金蝶代理服务器端口号(批量代发6W2102,6w0111接口需要搭建)",
                        "CcbDcMetaDataImpl_10", "ebg-note-banks-ccb-dc", new Object[0]), "2302", false, false),
                BankLoginConfigUtil.getBankLoginConfig(frontProxy_protocol, ResManager.loadKDString("金蝶代理服务器通讯协议",
                        "CcbDcMetaDataImpl_11", "ebg-note-banks-ccb-dc", new Object[0]), "http", true, true),
                BankLoginConfigUtil.getBankLoginConfig(frontProxy_timeOut, ResManager.loadKDString("金蝶代理服务器超时设置",
                        "CcbDcMetaDataImpl_12", "ebg-note-banks-ccb-dc", new Object[0]), "5", false, true),
                BankLoginConfigUtil.getBankLoginConfig(TEST_DATE, ResManager.loadKDString("银行测试服务器时间，格式yyyyMMdd",
                        "CcbDcMetaDataImpl_13", "ebg-note-banks-ccb-dc", new Object[0]), "", false, true),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", ResManager.loadKDString("通讯协议",
                        "CcbDcMetaDataImpl_14", "ebg-note-banks-ccb-dc", new Object[0]), "tcp", true, false),
                BankLoginConfigUtil.getBankLoginConfig("timeout", ResManager.loadKDString("超时设置",
                        "CcbDcMetaDataImpl_15", "ebg-note-banks-ccb-dc", new Object[0]), "3", false, false),
                BankLoginConfigUtil.getBankLoginConfig("charset", ResManager.loadKDString("字符集",
                        "CcbDcMetaDataImpl_16", "ebg-note-banks-ccb-dc", new Object[0]), "GB18030", true, false)

        );
    }

    /**
     * Lists every service implementation class this version offers to the framework. A class
     * missing from this list is not returned here, even if it exists in the module.
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // The note services (payable, receivable, detail, query) and the codeless services come in
        // parallel groups, each business action paired with a query class for its result. Two
        // different classes are named NoteDetailImpl. The one under services.note.detail is
        // imported, so the one under codeless.detail.endorseInfo must be written with its full
        // package name further down. Importing both would not compile.
        return Lists.newArrayList(
                // 明细
                NoteDetailImpl.class,
                NoteInfoImpl.class,
                // 应付
                CancleNotePayableImpl.class,
                ReceiveNotePayableImpl.class,
                RegisterNotePayableImpl.class,
                RevocationNotePayableImpl.class,//撤销登记票据
                // 应收
                CancleNoteReceivableImpl.class,
                DiscountNoteReceivableImpl.class,//贴现
                EndorseNoteReceivableImpl.class,//背书
                PaymentNoteReceivableImpl.class,
                PledgeNoteReceivableImpl.class,//质押
                RepledgeNoteReceivableImpl.class,//解押
                SigninNoteReceivableImpl.class,//签收

                NotePayableAdapterImpl.class,
                NoteRecivableAdapterImpl.class,
                // 应付
                CodelessNotePayableAdapterImpl.class,
                CodelessNoteRecivableAdapterImpl.class,
                CodelessCanclePayableImpl.class,
                CodelessQueryCancleImpl.class,
                CodelessQueryReceivePayableImpl.class,
                CodelessReceiveNotePayableImpl.class,
                CodelessQueryRegister.class,
                CodelessRegisterImpl.class,
                CodelessQueryRevocationImpl.class,
                CodelessRevocationImpl.class,
                // 应收
                CodelessCancleReceivableImpl.class,
                CodelessQueryCancleReceivableImpl.class,
                CodelessDiscountImpl.class,
                CodelessQueryDiscountImpl.class,
                CodelessEndorseImpl.class,
                CodelessQueryEndorseImpl.class,
                CodelessPaymentImpl.class,
                CodelessQueryPaymentImpl.class,
                CodelessPledgeImpl.class,
                CodelessQueryPledgeImpl.class,
                CodelessQuerySigninImpl.class,
                CodelessSigninImpl.class,

                NoteDetailPretreat.class,
                NoteDetailPreImpl.class,
                CodeLessNoteDetailPretreat.class,
                NoteDetailHoldImpl.class,
                kd.ebg.note.banks.ccb.dc.services.codeless.detail.endorseInfo.NoteDetailImpl.class,
                QueryRegisterNotePayableImpl.class,
                QueryReceiveNotePayableImpl.class,
                QueryCancleNotePayableImpl.class,
                QueryRevocationNotePayableImpl.class,
                QueryCancleNoteReceivableImpl.class,
                QueryDiscountNoteReceivableImpl.class,
                QueryEndorseNoteReceivableImpl.class,
                QueryPaymentNoteReceivableImpl.class,
                QueryPledgeNoteReceivableImpl.class,
                QuerySigninNoteReceivableImpl.class,
                QueryRepledgeNoteReceivableImpl.class,
                PreRegisterImpl.class,     //预登记
                NoteInfosImpl.class,      //电子票据详情获取
                CodelessQueryAcceptImpl.class,  //电子承兑汇票签发结果查询
                CodelessAcceptImpl.class //电子承兑汇票签发
        );
    }

    /**
     * Returns CCB_DC_BankSeqIDCreator, which sits in the same package as this class and so needs
     * no import.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // The element type requires CCB_DC_BankSeqIDCreator to implement IBankBatchSeqIDCreator,
        // and getDetailSeqIDClasses below requires it to implement IBankDetailSeqIDCreator too. If
        // either interface is removed from that class, this file no longer compiles.
        return Lists.newArrayList(CCB_DC_BankSeqIDCreator.class);
    }

    /**
     * Returns the same creator class as the batch method, so batch and detail sequence IDs come
     * from one implementation.
     */
    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList(CCB_DC_BankSeqIDCreator.class);
    }

    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }
}
