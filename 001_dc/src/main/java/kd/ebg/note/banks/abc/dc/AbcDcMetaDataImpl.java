/*
 * Describes the ABC_DC bank version to the note framework. It supplies the version's identity and
 * display names, the login and connection settings a user fills in, the service classes that carry
 * out each note operation, the sequence-ID creator classes and the business property config.
 * Concurrency is the only value read at run time, from a JVM system property. The string constants
 * below are the keys of some of the login settings built in getBankLoginConfig, so the keys
 * declared there and these constants stay in step.
 */
package kd.ebg.note.banks.abc.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_BankBatchSeqIdCreator;
import kd.ebg.note.banks.abc.dc.service.NotePayablePretreatImpl;
import kd.ebg.note.banks.abc.dc.service.NoteReceivablePretreatImpl;
import kd.ebg.note.banks.abc.dc.service.note.detail.NoteDetailImpl;
import kd.ebg.note.banks.abc.dc.service.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.abc.dc.service.note.payable.cancle.QueryCancleNotePayableImpl;
import kd.ebg.note.banks.abc.dc.service.note.payable.register.QueryRegisterNotePayableImpl;
import kd.ebg.note.banks.abc.dc.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.abc.dc.service.note.payable.revocation.QueryRevocationNotePayableImpl;
import kd.ebg.note.banks.abc.dc.service.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.banks.abc.dc.service.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.abc.dc.service.note.receivable.cancle.QueryCancleNoteReceivableImpl;
import kd.ebg.note.banks.abc.dc.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.abc.dc.service.note.receivable.discount.QueryDiscountNoteReceivableImpl;
import kd.ebg.note.banks.abc.dc.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.abc.dc.service.note.receivable.endorse.QueryEndorseNoteReceivableImpl;
import kd.ebg.note.banks.abc.dc.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.abc.dc.service.note.receivable.payment.QueryPaymentNoteReceivableImpl;
import kd.ebg.note.banks.abc.dc.service.note.receivable.signin.QuerySigninNoteReceivableImpl;
import kd.ebg.note.banks.abc.dc.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;

/**
 * 中国农业银行版本的元数据信息
 *
 */
public class AbcDcMetaDataImpl implements BankMetaDataCollector {

    /**
     * Changing any of these constant values changes the key under which the matching login setting
     * is declared in getBankLoginConfig.
     */
    public static final String CorpNo = "CorpNo";//企业机构编号
    public static final String OpNo = "OpNo";//操作员
    /**
     * Key of a setting with a preset of "500", labelled as the wait in milliseconds while reading
     * a stream, and made nullable there.
     */
    public static final String waiting4Data = "waiting4Data";
    /**
     * Key of a setting that offers only "true" or "false", preset to "false".
     */
    public static final String oppAccNo17LengthInDetail = "oppAccNo17LengthInDetail";
    /**
     * Key of an optional setting whose description asks for a yyyy-MM-dd date and says to leave it
     * empty in production.
     */
    public static final String testServerDate = "testServerDate";

    /**
     * Builds the version metadata with an empty key-name list and a concurrency count that may
     * come from the environment.
     */
    @Override
    public BankVersionMetaInfo getBankVersionMetaInfo() {

        String concurrentCountKey = "ABC_DC_concurrentCount";
        // Stays 0 when the property is unset, empty or not an integer: -DABC_DC_concurrentCount=4
        // gives 4, while "four" makes parseInt throw and the catch keeps 0.
        int concurrentCount = 0;

        // Catching Exception also covers a SecurityException from System.getProperty, so metadata
        // is still built when properties cannot be read.
        try {
            String keyvalue = System.getProperty(concurrentCountKey);
            if (!StringUtils.isEmpty(keyvalue)) {
                concurrentCount = Integer.parseInt(keyvalue);
            }
        } catch (Exception ignore) {
            // 未配置或格式不正确时保持默认并发数
        }

        // The version code "ABC_DC" also appears in BankBusinessConfig.getBankVersionID and
        // Constants.bankVersionId, so all three must change together; the description reuses the
        // bank-name resource key AbcDcMetaDataImpl_0.
        return BankVersionMetaInfo
                .builder()
                .bankShortName("ABC")
                /*
                 * 银行名字
                 */
                .bankName(ResManager.loadKDString("中国农业银行", "AbcDcMetaDataImpl_0",
                        "ebg-note-banks-abc-dc", new Object[0]))
                /*
                 * 版本编码
                 */
                .bankVersionID("ABC_DC")
                /*
                 * 版本显示的中文名称
                 */
                .bankVersionName(ResManager.loadKDString("中国农业银行公网版", "AbcDcMetaDataImpl_1",
                        "ebg-note-banks-abc-dc", new Object[0]))
                /*
                 * 描述
                 */
                .description(ResManager.loadKDString("中国农业银行", "AbcDcMetaDataImpl_0",
                        "ebg-note-banks-abc-dc", new Object[0]))
                /*
                 * 银行账号属性集合
                 */
                .keyNames(Lists.newArrayList())
                .concurrentCount(concurrentCount)
                .build();
    }

    /**
     * Declares twelve settings: ip, exchangePort, CorpNo, OpNo, testServerDate,
     * oppAccNo17LengthInDetail, waiting4Data, frontProxy_Port, frontProxyProtocol, charset,
     * exchangeProtocol and timeout. Preset values include GBK for charset, tcp for
     * exchangeProtocol, 3 for timeout (minutes per its label) and 2302 for frontProxy_Port.
     * frontProxyProtocol is fixed to HTTP and marked read-only.
     */
    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        // Labels come from ResManager.loadKDString by resource key, with the Chinese text as the
        // fallback. CorpNo and OpNo each use one key for both label and description, so both show
        // the same text.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig(
                        "ip",
                        ResManager.loadKDString("'银行网银企业端通讯机'的IP", "AbcDcMetaDataImpl_4",
                                "ebg-note-banks-abc-dc", new Object[0]),
                        "",
                        false,
                        false),
                BankLoginConfigUtil.getBankLoginConfig(
                        "exchangePort",
                        ResManager.loadKDString("'HTTP端口'", "AbcDcMetaDataImpl_5",
                                "ebg-note-banks-abc-dc", new Object[0]),
                        ResManager.loadKDString("银行网银企业端通讯机'的'本机HTTP端口'", "AbcDcMetaDataImpl_6",
                                "ebg-note-banks-abc-dc", new Object[0]),
                        "",
                        false,
                        false
                )
                , BankLoginConfigUtil.getBankLoginConfig(
                        CorpNo,
                        ResManager.loadKDString("企业机构编号", "AbcDcMetaDataImpl_7",
                                "ebg-note-banks-abc-dc", new Object[0]),
                        ResManager.loadKDString("企业机构编号", "AbcDcMetaDataImpl_7",
                                "ebg-note-banks-abc-dc", new Object[0]),
                        "",
                        false,
                        false
                )
                , BankLoginConfigUtil.getBankLoginConfig(
                        OpNo,
                        ResManager.loadKDString("操作员编号", "AbcDcMetaDataImpl_8",
                                "ebg-note-banks-abc-dc", new Object[0]),
                        ResManager.loadKDString("操作员编号", "AbcDcMetaDataImpl_8",
                                "ebg-note-banks-abc-dc", new Object[0]),
                        "",
                        false,
                        false
                )
                , BankLoginConfigUtil.getBankLoginConfig(
                        testServerDate,
                        ResManager.loadKDString("银行测试系统日期", "AbcDcMetaDataImpl_9",
                                "ebg-note-banks-abc-dc", new Object[0]),
                        ResManager.loadKDString("测试服务器日期非当前系统日期时设置，票据测试需要，格式为yyyy-MM-dd，正式环境留空",
                                "AbcDcMetaDataImpl_10",
                                "ebg-note-banks-abc-dc", new Object[0]),
                        "",
                        false,
                        true
                )
                , BankLoginConfigUtil.getBankLoginConfig(
                        oppAccNo17LengthInDetail,
                        ResManager.loadKDString("是否显示为17位", "AbcDcMetaDataImpl_11",
                                "ebg-note-banks-abc-dc", new Object[0]),
                        ResManager.loadKDString("交易明细中对方帐号属于农行时，选择false则不对付款账号加工处理；" +
                                        "选择true则付款账号显示为17位",
                                "AbcDcMetaDataImpl_12",
                                "ebg-note-banks-abc-dc", new Object[0]),
                        Lists.newArrayList("true", "false"),
                        "false",
                        false,
                        false,
                        false
                )
                , BankLoginConfigUtil.getBankLoginConfig(
                        waiting4Data,
                        ResManager.loadKDString("流读取过程中等待间隔(单位：毫秒)",
                                "AbcDcMetaDataImpl_13",
                                "ebg-note-banks-abc-dc", new Object[0]),
                        "500"
                ).set2Nullable()
                , BankLoginConfigUtil.getBankLoginConfig(
                        "frontProxy_Port",
                        ResManager.loadKDString("金蝶代理服务器端口号",
                                "AbcDcMetaDataImpl_14",
                                "ebg-note-banks-abc-dc", new Object[0]),
                        ResManager.loadKDString("代理程序的服务端口，批量付款和交易明细业务所需," +
                                        "由金蝶方提供部署程序，需要与银行前置机软件部署在一台服务器上",
                                "AbcDcMetaDataImpl_15",
                                "ebg-note-banks-abc-dc", new Object[0]),
                        "2302",
                        false,
                        true
                )
                , BankLoginConfigUtil.getBankLoginConfig(
                        "frontProxyProtocol",
                        ResManager.loadKDString("金蝶代理服务器通讯协议",
                                "AbcDcMetaDataImpl_16",
                                "ebg-note-banks-abc-dc", new Object[0]),
                        "HTTP"
                ).set2ReadOnly()
                , BankLoginConfigUtil.getBankLoginConfig(
                        "charset",
                        ResManager.loadKDString("字符集", "AbcDcMetaDataImpl_17",
                                "ebg-note-banks-abc-dc", new Object[0]),
                        "GBK",
                        true,
                        false
                )
                , BankLoginConfigUtil.getBankLoginConfig(
                        "exchangeProtocol",
                        ResManager.loadKDString("通讯协议", "AbcDcMetaDataImpl_18",
                                "ebg-note-banks-abc-dc", new Object[0]),
                        "tcp",
                        true,
                        false
                )
                , BankLoginConfigUtil.getBankLoginConfig(
                        "timeout",
                        ResManager.loadKDString("超时设置（分钟）", "AbcDcMetaDataImpl_19",
                                "ebg-note-banks-abc-dc", new Object[0]),
                        "3",
                        false,
                        false
                )
        );
    }

    /**
     * Lists nineteen service classes. Each operation class is paired with its Query class: payable
     * register, cancel and revocation, and receivable cancel, discount, endorse, payment and
     * sign-in. The list also holds the detail class and the two pretreat classes. A service class
     * left out of this list is not returned to the framework by this collector.
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(
                NoteDetailImpl.class,
                CancleNotePayableImpl.class,
                QueryCancleNotePayableImpl.class,
                RegisterNotePayableImpl.class,
                QueryRegisterNotePayableImpl.class,
                RevocationNotePayableImpl.class,
                QueryRevocationNotePayableImpl.class,
                CancleNoteReceivableImpl.class,
                QueryCancleNoteReceivableImpl.class,
                DiscountNoteReceivableImpl.class,
                QueryDiscountNoteReceivableImpl.class,
                EndorseNoteReceivableImpl.class,
                QueryEndorseNoteReceivableImpl.class,
                PaymentNoteReceivableImpl.class,
                QueryPaymentNoteReceivableImpl.class,
                SigninNoteReceivableImpl.class,
                QuerySigninNoteReceivableImpl.class,
                NotePayablePretreatImpl.class,
                NoteReceivablePretreatImpl.class
        );
    }

    /**
     * Returns an empty mutable list: the capacity of 16 only preallocates space and the size is
     * zero, so no batch sequence-ID creators are declared.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayListWithCapacity(16);
    }

    /**
     * Declares exactly one detail sequence-ID creator class.
     */
    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList(
                ABC_DC_BankBatchSeqIdCreator.class
        );
    }

    /**
     * A new BankBusinessConfig is made on each call, but its pool item is static, so every
     * instance reads and writes the same values.
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }
}
