/*
 * Describes one bank version to the note framework: who it is, which login settings and
 * certificate slots an administrator fills in, and which service classes carry out each note
 * operation. Each label is a localized string looked up under the APP resource name. The login
 * keys (ip, appId, signType) and certificate keys (private_key, public_key, ca_pub_name,
 * ca_pri_name) are the ones the test host stores under a login of this version. The returned
 * service list is the only link between this version and its request and query implementations.
 */
package kd.ebg.note.banks.icbc.opa;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.constant.CertType;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.BankConfig;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.note.banks.icbc.opa.service.note.NotePayablePretreatImpl;
import kd.ebg.note.banks.icbc.opa.service.note.NoteReceivablePretreatImpl;
import kd.ebg.note.banks.icbc.opa.service.note.detail.NoteDetailImpl;
import kd.ebg.note.banks.icbc.opa.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.payable.accept.QueryAcceptNotePayableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.payable.cancle.QueryCancleNotePayableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.payable.receive.QueryReceiveNotePayableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.payable.register.QueryRegisterNotePayableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.payable.revocation.QueryRevocationNotePayableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.cancle.QueryCancleNoteReceivableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.discount.QueryDiscountNoteReceivableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.endorse.QueryEndorseNoteReceivableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.payment.QueryPaymentNoteReceivableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.signin.QuerySigninNoteReceivableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.note.common.framework.properties.PropertyConfig;

/**
 * 中国工商银行开放平台版本的元数据信息：业务实现类、预处理类、银行登录参数和密钥证书
 */
public class IcbcOpaMetaDataImpl implements BankMetaDataCollector {

    /**
     * Resource application name passed to every ResManager.loadKDString call here, so each label
     * is looked up in this module's strings.
     */
    private static final String APP = "ebg-note-banks-icbc-opa";

    @Override
    public BankVersionMetaInfo getBankVersionMetaInfo() {
        // bankVersionID must equal the version the accounts and certificates are stored under; the
        // test host uses the same "ICBC_OPA". The description reuses resource key _1, so it always
        // shows the same text as the version name. keyNames is empty and concurrentCount is 0.
        return BankVersionMetaInfo.builder()
                .bankShortName("ICBC")
                .bankName(ResManager.loadKDString("中国工商银行", "IcbcOpaMetaDataImpl_0", APP, new Object[0]))
                .bankVersionID("ICBC_OPA")
                .bankVersionName(ResManager.loadKDString("中国工商银行开放平台版", "IcbcOpaMetaDataImpl_1", APP, new Object[0]))
                .description(ResManager.loadKDString("中国工商银行开放平台版", "IcbcOpaMetaDataImpl_1", APP, new Object[0]))
                .keyNames(Lists.newArrayList())
                .concurrentCount(0)
                .build();
    }

    /**
     * ip 是开放平台网关的地址（含协议、端口，以 / 结尾），接口路径直接拼在其后；appId、signType 用于构造 API 客户端。
     */
    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        // Three settings, stored by these keys: ip has an empty default, appId has no extra hint,
        // and signType offers a fixed choice of three values with RSA2 preselected. The boolean
        // flags are passed through to BankLoginConfigUtil unchanged.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip", ResManager.loadKDString("开放平台网关地址", "IcbcOpaMetaDataImpl_2", APP, new Object[0]),
                        ResManager.loadKDString("如 https://gw-api.icbc.com.cn/，以 / 结尾", "IcbcOpaMetaDataImpl_3", APP, new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("appId", ResManager.loadKDString("APP编号", "IcbcOpaMetaDataImpl_4", APP, new Object[0]), ""),
                BankLoginConfigUtil.getBankLoginConfig("signType", ResManager.loadKDString("签名类型", "IcbcOpaMetaDataImpl_5", APP, new Object[0]),
                        ResManager.loadKDString("RSA2、RSA 使用应用私钥；CA 使用 CA 证书私钥和证书密码", "IcbcOpaMetaDataImpl_6", APP, new Object[0]),
                        Arrays.asList("RSA2", "RSA", "CA"), "RSA2", false, false, false));
    }

    /**
     * GetStore 按这些 key 从证书库读取：应用私钥、网关公钥（RSA/RSA2），CA 证书私钥（含证书密码）、CA 证书公钥（CA）。
     */
    @Override
    public List<BankConfig> getBankConfig() {
        // All four slots are declared for every login, whichever sign type it uses; the test
        // stores private_key and public_key for an RSA2 login, and public_key, ca_pri_name and
        // ca_pub_name for a CA login. The labels use GetStore_ resource keys rather than this
        // class's prefix.
        return Lists.newArrayList(
                cert("private_key", ResManager.loadKDString("应用私钥", "GetStore_0", APP, new Object[0])),
                cert("public_key", ResManager.loadKDString("网关公钥", "GetStore_1", APP, new Object[0])),
                cert("ca_pub_name", ResManager.loadKDString("CA证书公钥", "GetStore_2", APP, new Object[0])),
                cert("ca_pri_name", ResManager.loadKDString("CA证书私钥", "GetStore_3", APP, new Object[0])));
    }

    /**
     * Builds one certificate slot. The key must match the bank_config_id on the stored certificate
     * row. Every slot gets the BANKLOGIN_CER type, the same type the test writes on those rows.
     */
    private static BankConfig cert(String key, String name) {
        BankConfig config = new BankConfig();
        config.setKey(key);
        config.setName(name);
        config.setType(CertType.BANKLOGIN_CER.getType());
        return config;
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // 23 classes: a pretreatment class for payables, then each of the five payable operations
        // followed by its query; a pretreatment class for receivables, then each of the five
        // receivable operations followed by its query; and finally the note detail service. An
        // operation is reachable for this version only if its class appears here.
        return Lists.newArrayList(
                NotePayablePretreatImpl.class,
                RegisterNotePayableImpl.class,
                QueryRegisterNotePayableImpl.class,
                AcceptNotePayableImpl.class,
                QueryAcceptNotePayableImpl.class,
                ReceiveNotePayableImpl.class,
                QueryReceiveNotePayableImpl.class,
                RevocationNotePayableImpl.class,
                QueryRevocationNotePayableImpl.class,
                CancleNotePayableImpl.class,
                QueryCancleNotePayableImpl.class,
                NoteReceivablePretreatImpl.class,
                SigninNoteReceivableImpl.class,
                QuerySigninNoteReceivableImpl.class,
                EndorseNoteReceivableImpl.class,
                QueryEndorseNoteReceivableImpl.class,
                DiscountNoteReceivableImpl.class,
                QueryDiscountNoteReceivableImpl.class,
                PaymentNoteReceivableImpl.class,
                QueryPaymentNoteReceivableImpl.class,
                CancleNoteReceivableImpl.class,
                QueryCancleNoteReceivableImpl.class,
                NoteDetailImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch sequence id creator is registered for this version.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // No detail sequence id creator is registered either.
        return Lists.newArrayList();
    }

    /**
     * 本版本没有插件配置项
     */
    @Override
    public PropertyConfig getPropertyConfig() {
        return null;
    }
}
