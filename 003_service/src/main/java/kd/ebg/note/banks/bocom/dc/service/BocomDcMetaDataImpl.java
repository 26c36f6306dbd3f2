/*
 * Describes this bank version to the note framework: its identity and display names, the
 * connection settings a user fills in, the service classes that carry out note operations, and the
 * property config. Each method builds a new object or list per call and keeps no state between
 * calls. The one outside input is a JVM system property read for the concurrency count. Keys in
 * the login settings, such as corp_no and user_no, are the names that identify the values entered
 * for each setting.
 */
package kd.ebg.note.banks.bocom.dc.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.bocom.dc.service.news.CodelessNotePayablePretreatImpl;
import kd.ebg.note.banks.bocom.dc.service.news.CodelessNoteReceivablePretreatImpl;
import kd.ebg.note.banks.bocom.dc.service.news.detail.CodeLessNoteDetailPretreat;
import kd.ebg.note.banks.bocom.dc.service.news.detail.CodelessNoteDetailImpl;
import kd.ebg.note.banks.bocom.dc.service.news.detail.endorsInfo.EndorseInfoImpl;
import kd.ebg.note.banks.bocom.dc.service.news.payable.accept.CodelessAcceptNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.payable.accept.CodelessQueryAcceptNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.payable.cancle.CodelessCancleNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.payable.cancle.CodelessQueryCancleNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.payable.receive.CodelessQueryReceiveNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.payable.receive.CodelessReceiveNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.payable.register.CodelessQueryRegisterNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.payable.register.CodelessRegisterNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.payable.revocation.CodelessQueryRevocationNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.payable.revocation.CodelessRevocationNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.cancle.CodelessCancleNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.cancle.CodelessQueryCancleNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.discount.CodelessDiscountNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.discount.CodelessQueryDiscountNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.endorse.CodelessEndorseNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.endorse.CodelessQueryEndorseNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.payment.CodelessPaymentNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.payment.CodelessQueryPaymentNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.pledge.CodelessPledgeNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.pledge.CodelessQueryPledgeNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.signin.CodelessQuerySigninNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.signin.CodelessSigninNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.NotePayablePretreatImpl;
import kd.ebg.note.banks.bocom.dc.service.note.NoteReceivablePretreatImpl;
import kd.ebg.note.banks.bocom.dc.service.note.detail.NoteDetailImpl;
import kd.ebg.note.banks.bocom.dc.service.note.detail.NoteDetailPretreat;
import kd.ebg.note.banks.bocom.dc.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.payable.accept.QueryAcceptNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.payable.cancle.QueryCancleNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.payable.receive.QueryReceiveNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.payable.register.QueryRegisterNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.payable.revocation.QueryRevocationNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.cancle.QueryCancleNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.discount.QueryDiscountNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.endorse.QueryEndorseNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.payment.QueryPaymentNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.pledge.PledgeNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.pledge.QueryPledgeNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.signin.QuerySigninNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;

/**
 * All six public methods below override the collector contract, and none of them depends on
 * another being called first.
 */
public class BocomDcMetaDataImpl implements BankMetaDataCollector {

    /**
     * Key names for the enterprise code and user number login settings. They are public so the
     * same literal can be used wherever those settings are read.
     */
    public static final String corp_no = "corp_no";
    public static final String user_no = "user_no";

    /**
     * Key for the optional test-environment clearing date setting, given as yyyyMMdd according to
     * its label. It is registered as nullable below.
     */
    public static final String signDate4Test = "signDate4Test";

    @Override
    public BankVersionMetaInfo getBankVersionMetaInfo() {
        // Builds the system property name from the version ID, giving BOCOM_DC_concurrentCount.
        // Changing BANK_VERSION_ID renames this property too.
        String bocomCount = BOCOM_DC_Constants.BANK_VERSION_ID + "_concurrentCount";
        // Stays 0 when the property is absent, empty or not a valid int.
        int concurrentCount = 0;
        try {
            // The property is read on every call, so a change to it takes effect the next time the
            // meta info is built.
            String keyvalue = System.getProperty(bocomCount);
            if (!StringUtils.isEmpty(keyvalue)) {
                // Example: -DBOCOM_DC_concurrentCount=4 gives 4, and "-1" passes through as -1. A
                // value such as "4x" makes parseInt throw; the catch below swallows the exception
                // and the count keeps its initial 0.
                concurrentCount = Integer.parseInt(keyvalue);
            }
        } catch (Exception e) {
        }

        // The bank name, version name and description go through ResManager.loadKDString with a
        // resource key, so they can be localized. bankName and description share the key
        // BocomDcMetaDataImpl_0 and so resolve to the same text. keyNames is an empty list.
        return BankVersionMetaInfo.builder()
                .bankShortName("BOCOM")
                .bankName(ResManager.loadKDString("交通银行","BocomDcMetaDataImpl_0", "ebg-note-banks-bocom-dc"))
                .bankVersionID(BOCOM_DC_Constants.BANK_VERSION_ID)
                .bankVersionName(ResManager.loadKDString("中国交通银行直联版","BocomDcMetaDataImpl_1", "ebg-note-banks-bocom-dc"))
                .description(ResManager.loadKDString("交通银行","BocomDcMetaDataImpl_0", "ebg-note-banks-bocom-dc")).keyNames(Lists.newArrayList())
                .concurrentCount(concurrentCount)
                .build();
    }

    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        // Returns the connection settings in this order: host IP, HTTP port, enterprise code, user
        // number, protocol fixed at http and read-only, timeout defaulting to 3 minutes, the
        // optional test clearing date with an empty default, and charset fixed at GBK and
        // read-only. Only the first two entries use the overload that takes extra description text
        // and two boolean flags; the rest use shorter overloads.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip",ResManager.loadKDString("'交通银行网银企业端通讯机'的IP","BocomDcMetaDataImpl_4", "ebg-note-banks-bocom-dc"),"",false,false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort",ResManager.loadKDString("'HTTP端口'","BocomDcMetaDataImpl_5", "ebg-note-banks-bocom-dc"),ResManager.loadKDString("交通银行网银企业端通讯机'的'本机HTTP端口'","BocomDcMetaDataImpl_6", "ebg-note-banks-bocom-dc"),"",false,false),
                BankLoginConfigUtil.getBankLoginConfig(corp_no,ResManager.loadKDString("企业代码（银行提供）","BocomDcMetaDataImpl_7", "ebg-note-banks-bocom-dc")),
                BankLoginConfigUtil.getBankLoginConfig(user_no,ResManager.loadKDString("企业用户号（银行提供）","BocomDcMetaDataImpl_8", "ebg-note-banks-bocom-dc")),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol",ResManager.loadKDString("通讯协议","BocomDcMetaDataImpl_9", "ebg-note-banks-bocom-dc"),"http").set2ReadOnly(),
                BankLoginConfigUtil.getBankLoginConfig("timeout",ResManager.loadKDString("超时设置（分钟）","BocomDcMetaDataImpl_10", "ebg-note-banks-bocom-dc"),"3"),
                BankLoginConfigUtil.getBankLoginConfig(signDate4Test,ResManager.loadKDString("银行测试环境清算日期","BocomDcMetaDataImpl_11", "ebg-note-banks-bocom-dc"),ResManager.loadKDString("银行测试环境清算日期，用于测试环境，格式为yyyyMMdd","BocomDcMetaDataImpl_12", "ebg-note-banks-bocom-dc"),"").set2Nullable(),
                BankLoginConfigUtil.getBankLoginConfig("charset",ResManager.loadKDString("字符集","BocomDcMetaDataImpl_13", "ebg-note-banks-bocom-dc"),"GBK").set2ReadOnly()
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Lists the service classes this version offers in two parallel sets: the note-package
        // classes and their Codeless-prefixed counterparts from the news package. Each operation
        // has a request class and a matching query class (accept, cancel, receive, register and
        // revocation on the payable side; discount, endorse, payment, pledge, sign-in and cancel
        // on the receivable side), plus pretreat and detail classes. EndorseInfoImpl has no
        // counterpart. A service class left out of this list is not reported by this collector.
        return Lists.newArrayList(
                NoteDetailImpl.class,
                AcceptNotePayableImpl.class,
                QueryAcceptNotePayableImpl.class,
                CancleNotePayableImpl.class,
                QueryCancleNotePayableImpl.class,
                QueryReceiveNotePayableImpl.class,
                ReceiveNotePayableImpl.class,
                QueryRegisterNotePayableImpl.class,
                RegisterNotePayableImpl.class,
                QueryRevocationNotePayableImpl.class,
                RevocationNotePayableImpl.class,
                DiscountNoteReceivableImpl.class,
                QueryDiscountNoteReceivableImpl.class,
                EndorseNoteReceivableImpl.class,
                QueryEndorseNoteReceivableImpl.class,
                PaymentNoteReceivableImpl.class,
                QueryPaymentNoteReceivableImpl.class,
                PledgeNoteReceivableImpl.class,
                QueryPledgeNoteReceivableImpl.class,
                QuerySigninNoteReceivableImpl.class,
                SigninNoteReceivableImpl.class,
                NotePayablePretreatImpl.class,
                NoteReceivablePretreatImpl.class,
                CancleNoteReceivableImpl.class,
                QueryCancleNoteReceivableImpl.class,
                CodelessNoteDetailImpl.class,
                CodelessAcceptNotePayableImpl.class,
                CodelessQueryAcceptNotePayableImpl.class,
                CodelessCancleNotePayableImpl.class,
                CodelessQueryCancleNotePayableImpl.class,
                CodelessQueryReceiveNotePayableImpl.class,
                CodelessReceiveNotePayableImpl.class,
                CodelessQueryRegisterNotePayableImpl.class,
                CodelessRegisterNotePayableImpl.class,
                CodelessQueryRevocationNotePayableImpl.class,
                CodelessRevocationNotePayableImpl.class,
                CodelessDiscountNoteReceivableImpl.class,
                CodelessQueryDiscountNoteReceivableImpl.class,
                CodelessEndorseNoteReceivableImpl.class,
                CodelessQueryEndorseNoteReceivableImpl.class,
                CodelessPaymentNoteReceivableImpl.class,
                CodelessQueryPaymentNoteReceivableImpl.class,
                CodelessPledgeNoteReceivableImpl.class,
                CodelessQueryPledgeNoteReceivableImpl.class,
                CodelessQuerySigninNoteReceivableImpl.class,
                CodelessSigninNoteReceivableImpl.class,
                CodelessCancleNoteReceivableImpl.class,
                CodelessQueryCancleNoteReceivableImpl.class,
                CodelessNotePayablePretreatImpl.class,
                CodelessNoteReceivablePretreatImpl.class,
                CodeLessNoteDetailPretreat.class,
                NoteDetailPretreat.class,
                EndorseInfoImpl.class
        );
    }

    /**
     * No batch sequence ID creators are supplied; a new empty list is returned on every call.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * Likewise, no detail sequence ID creators are supplied, and callers get an empty mutable
     * list.
     */
    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Returns a new BankBusinessConfig on each call. Its version ID comes from the same
        // BANK_VERSION_ID constant used in the meta info, so the two stay in step.
        return new BankBusinessConfig();
    }

}
