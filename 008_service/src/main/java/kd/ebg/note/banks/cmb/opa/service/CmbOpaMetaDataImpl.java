/*
 * Describes this bank version to the note framework. It sets the bank's identity names, the
 * connection fields with defaults that depend on the environment, the encryption fields, the
 * business service classes and the property config. getBankLoginConfig merges the base-class
 * fields with the encryption fields built by getBankPGPConfig, tagging the latter with the PGP
 * config type. The production or test defaults come from the ebg.server.env system property, read
 * on each call to getBankFrontConfig. No batch or detail sequence-ID creators are registered.
 */
package kd.ebg.note.banks.cmb.opa.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.note.banks.cmb.opa.service.note.NotePayablePretreatImpl;
import kd.ebg.note.banks.cmb.opa.service.note.NoteReceivablePretreatImpl;
import kd.ebg.note.banks.cmb.opa.service.note.detail.NoteDetailImpl;
import kd.ebg.note.banks.cmb.opa.service.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.payable.cancle.QueryCancleNotePayableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.payable.register.QueryRegisterNotePayableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.payable.revocation.QueryRevocationNotePayableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.cancle.QueryCancleNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.discount.QueryDiscountNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.endorse.QueryEndorseNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.payment.QueryPaymentNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.signin.QuerySigninNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;

public class CmbOpaMetaDataImpl extends FBEMetaDataTemplate {


    /**
     * These are the keys of login config fields. signType, aesKey and rsaKey are used in
     * getBankPGPConfig. getBankFrontConfig writes the lgnnam, lmtTyp_BUSMOD and lmtBnr_BUSMOD keys
     * as literals, so renaming one of these constants means changing that literal too.
     */
    public static final String signType = "sign_type";
    public static final String SIGN_TYPE_SM = "SM";
    public static final String aesKey = "aes_key";
    public static final String rsaKey = "rsa_key";
    public static final String LGNNAM = "lgnnam";
    public static final String lmtTyp_BUSMOD = "lmtTyp_BUSMOD";
    public static final String lmtBnr_BUSMOD = "lmtBnr_BUSMOD";
    public static final String SIGN_TYPE_AES = "AES";

    /**
     * Nothing is set here; all identity values are assigned in metaDataInit.
     */
    @Override
    public void baseConfigInit() {
    }

    public void metaDataInit() {

        setBankName(ResManager.loadKDString("招商银行", "CmbOpaMetaDataImpl_0", "ebg-note-banks-cmb-opa", new Object[0]));
        // This ID repeats the literal returned by BankBusinessConfig.getBankVersionID, and the two
        // must stay equal for this metadata and its property config to name the same version.
        setBankVersionID("CMB_OPA");
        setBankShortName("CMB");
        setBankVersionName(ResManager.loadKDString("招商银行开放平台版", "CmbOpaMetaDataImpl_1", "ebg-note-banks-cmb-opa", new Object[0]));
        setDescription(ResManager.loadKDString("招商银行", "CmbOpaMetaDataImpl_0", "ebg-note-banks-cmb-opa", new Object[0]));
        // No key names are declared for this version, so an empty list is passed.
        setKeyNames(Lists.newArrayList());

    }

    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        String ipAddr;
        int port;
        String protocol;
        // Only the exact value "prod" picks the production defaults. Any other value, or an unset
        // property (null), gives the test host, port 80 and HTTP.
        if ("prod".equals(System.getProperty("ebg.server.env"))) {
            ipAddr = "cdc.cmbchina.com";
            port = 443;
            protocol = "HTTPS";//生产环境选择HTTPS
        } else {
            ipAddr = "cdctest.cmburl.cn";
            port = 80;
            protocol = "HTTP";//测试环境选择HTTP
        }
        // The gateway address is prefilled with the host chosen above. Its two descriptions
        // explain the direct-cloud modes and the mode that uses a front-end machine.
        BankLoginConfig ipBankLoginConfig = BankLoginConfigUtil.getMlBankLoginConfig("ip", new MultiLangEnumBridge(ResManager.loadKDString("服务网关地址", "CmbOpaMetaDataImpl_4", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_4", "ebg-note-banks-cmb-opa"), null, ipAddr, false, false);
        ipBankLoginConfig.setMlDescs(Arrays.asList(
                new MultiLangEnumBridge(ResManager.loadKDString("标准模式云直连/SAAS模式云直连：生产环境为cdc.cmbchina.com，测试环境为cdctest.cmburl.cn；", "CmbOpaMetaDataImpl_5", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_5", "ebg-note-banks-cmb-opa")
                ,new MultiLangEnumBridge(ResManager.loadKDString("有前置机模式云直连：安装前置机的服务器IP地址；", "CmbOpaMetaDataImpl_51", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_51", "ebg-note-banks-cmb-opa")
        ));
        // The port is turned into a string default, so 443 becomes "443". Input is limited to
        // integers from 0 to 65535.
        BankLoginConfig portBankLoginConfig = BankLoginConfigUtil.getMlBankLoginConfig("exchangePort", new MultiLangEnumBridge(ResManager.loadKDString("端口号", "CmbOpaMetaDataImpl_6", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_6", "ebg-note-banks-cmb-opa"), null, port + "", false, false)
                .set2InputType(ConfigInputType.INTEGER.getInputType())
                .set2MinValueNum(0)
                .set2MaxValueNum(65535);
        portBankLoginConfig.setMlDescs(Arrays.asList(
                new MultiLangEnumBridge(ResManager.loadKDString("标准模式云直连/SAAS模式云直连：生产环境为443，测试环境为80；", "CmbOpaMetaDataImpl_7", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_7", "ebg-note-banks-cmb-opa")
                ,new MultiLangEnumBridge(ResManager.loadKDString("有前置机模式云直连：前置机开放的服务端口号；", "CmbOpaMetaDataImpl_71", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_71", "ebg-note-banks-cmb-opa")
        ));
        // This assembles the fields in a fixed order. The URI has a fixed default, the protocol
        // offers HTTPS or HTTP with the default chosen above, and the timeout defaults to "3"
        // minutes. The charset is UTF-8 and read-only, and the concurrency lease count is an
        // integer defaulting to "1". The user name and the two agreement fields start empty.
        return Lists.newArrayList(ipBankLoginConfig,
                portBankLoginConfig,
                BankLoginConfigUtil.getBankLoginConfig("exchangeUri", ResManager.loadKDString("URI路径", "CmbOpaMetaDataImpl_8", "ebg-note-banks-cmb-opa", new Object[0]), ResManager.loadKDString("固定为/cdcserver/api/v2", "CmbOpaMetaDataImpl_9", "ebg-note-banks-cmb-opa", new Object[0]), "/cdcserver/api/v2", false, true),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", ResManager.loadKDString("通讯协议", "CmbOpaMetaDataImpl_10", "ebg-note-banks-cmb-opa", new Object[0]), ResManager.loadKDString("生产环境选择HTTPS，测试环境选择HTTP", "CmbOpaMetaDataImpl_11", "ebg-note-banks-cmb-opa", new Object[0]), Arrays.asList("HTTPS", "HTTP"), protocol, false, false, false),
                BankLoginConfigUtil.getBankLoginConfig("timeout", ResManager.loadKDString("超时设置(单位：分钟)", "CmbOpaMetaDataImpl_12", "ebg-note-banks-cmb-opa", new Object[0]), "3"),
                BankLoginConfigUtil.getBankLoginConfig("charset", ResManager.loadKDString("字符集", "CmbOpaMetaDataImpl_13", "ebg-note-banks-cmb-opa", new Object[0]), "UTF-8").set2ReadOnly(),
                    BankLoginConfigUtil.getBankLoginConfig("leaseNum", ResManager.loadKDString("并发锁数量", "CmbOpaMetaDataImpl_74", "ebg-note-banks-cmb-opa", new Object[0]), ResManager.loadKDString("默认1，连接并发数设置，设置之前必须向银行确认当前前置机版本支持的并发访问线程最大数，设置不能超出最大数，重启服务生效。", "CmbOpaMetaDataImpl_75", "ebg-note-banks-cmb-opa", new Object[0]), "1", false, false).set2Integer(),
                BankLoginConfigUtil.getBankLoginConfig("lgnnam", ResManager.loadKDString("用户名", "CmbOpaMetaDataImpl_31", "ebg-note-banks-cmb-opa", new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("lmtTyp_BUSMOD", ResManager.loadKDString("银承合作协议分行", "CmbOpaMetaDataImpl_76", "ebg-note-banks-cmb-opa", new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("lmtBnr_BUSMOD", ResManager.loadKDString("银承合作协议编号", "CmbOpaMetaDataImpl_77", "ebg-note-banks-cmb-opa", new Object[0]), "", false, false));
    }

    public List<BankLoginConfig> getBankLoginConfig() {
        List<BankLoginConfig> loginConfigs = super.getBankLoginConfig();
        // Base entries already typed as PGP config are removed first, because the encryption
        // fields are added again below and would otherwise appear twice.
        loginConfigs = loginConfigs.stream().filter(l -> !MetaDataConfigType.PGP_CONFIG.getName().equals(l.getType()))
                .collect(Collectors.toList());
        List<BankLoginConfig> configs = getBankPGPConfig().stream()
                .map(b -> {
                    // getBankPGPConfig builds new objects on every call, so setting the type here
                    // changes only this call's copies.
                    b.setType(MetaDataConfigType.PGP_CONFIG.getName());
                    return b;
                })
                .collect(Collectors.toList());
        // The encryption fields always go after the base fields in the returned list.
        loginConfigs.addAll(configs);
        return loginConfigs;
    }
    /**
     * 加解密相关配置：算法、对称密钥、私钥
     */
    private List<BankLoginConfig> getBankPGPConfig() {

        // One ShowByFieldAndVal instance is shared by all three encryption fields. It is bound to
        // the CLOUD_TYPE property with an empty value, so the three fields follow the same display
        // condition.
        ShowByFieldAndVal showByFieldAndVal = new ShowByFieldAndVal(BankBusinessConfig.CLOUD_TYPE, "");
        // The display labels pair with the stored values by position: the first label stores SM
        // and the second stores AES. SM is the default.
        BankLoginConfig signTypeConfig = BankLoginConfigUtil.getMlBankLoginConfig(signType, new MultiLangEnumBridge(ResManager.loadKDString("加解密算法", "CmbOpaMetaDataImpl_18", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_18", "ebg-note-banks-cmb-opa"),
                new MultiLangEnumBridge(ResManager.loadKDString("存量客户可继续使用AES，新客户使用国密。如不清楚当前属于哪种算法，可咨询银行方。", "CmbOpaMetaDataImpl_19", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_19", "ebg-note-banks-cmb-opa"), Arrays.asList(
                        new MultiLangEnumBridge(ResManager.loadKDString("国密(SM)", "CmbOpaMetaDataImpl_20", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_20", "ebg-note-banks-cmb-opa"),
                        new MultiLangEnumBridge("AES", "", "")),
                Arrays.asList(SIGN_TYPE_SM, SIGN_TYPE_AES), SIGN_TYPE_SM, false, false, false);
        signTypeConfig.setShowByFieldAndVal(showByFieldAndVal);

        // The symmetric key is supplied as an uploaded file and starts empty. Its description says
        // it must be an SM4 key when the algorithm is SM and an AES key when it is AES.
        BankLoginConfig aes = BankLoginConfigUtil.getMlBankLoginConfig(aesKey, new MultiLangEnumBridge(ResManager.loadKDString("用户对称密钥", "CmbOpaMetaDataImpl_21", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_21", "ebg-note-banks-cmb-opa"), "", false, false, "upload");
        aes.setMlDesc(new MultiLangEnumBridge(ResManager.loadKDString("加解密算法如果为国密(SM)，请上传SM4密钥；如果为AES，请上传AES密钥。客户自己保存，用户报文加密、解密使用，请妥善保管，防止泄露。", "CmbOpaMetaDataImpl_29", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_29", "ebg-note-banks-cmb-opa"));
        aes.setShowByFieldAndVal(showByFieldAndVal);

        // The private key is also an upload. It must be an SM private key for SM or an RSA private
        // key for AES, and it is used for signing and verifying messages.
        BankLoginConfig rsa = BankLoginConfigUtil.getMlBankLoginConfig(rsaKey, new MultiLangEnumBridge(ResManager.loadKDString("用户私钥", "CmbOpaMetaDataImpl_23", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_23", "ebg-note-banks-cmb-opa"), "", false, false, "upload");
        rsa.setMlDesc(new MultiLangEnumBridge(ResManager.loadKDString("加解密算法如果为国密(SM)，请上传SM私钥；如果为AES，请上传RSA私钥。客户自己保存，用户报文签名、验签时使用，请妥善保管，防止泄露。", "CmbOpaMetaDataImpl_30", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_30", "ebg-note-banks-cmb-opa"));
        rsa.setShowByFieldAndVal(showByFieldAndVal);

        return Lists.newArrayList(signTypeConfig, aes, rsa);
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // These service classes are the business operations the framework can dispatch for this
        // version: note detail, payable and receivable operations each paired with its query, and
        // the two pretreatment classes.
        return Lists.newArrayList(
                NoteDetailImpl.class,
                CancleNotePayableImpl.class,
                QueryCancleNotePayableImpl.class,
                QueryRegisterNotePayableImpl.class,
                RegisterNotePayableImpl.class,
                QueryRevocationNotePayableImpl.class,
                RevocationNotePayableImpl.class,
                CancleNoteReceivableImpl.class,
                QueryCancleNoteReceivableImpl.class,
                DiscountNoteReceivableImpl.class,
                QueryDiscountNoteReceivableImpl.class,
                EndorseNoteReceivableImpl.class,
                QueryEndorseNoteReceivableImpl.class,
                PaymentNoteReceivableImpl.class,
                QueryPaymentNoteReceivableImpl.class,
                QuerySigninNoteReceivableImpl.class,
                SigninNoteReceivableImpl.class,
                NotePayablePretreatImpl.class,
                NoteReceivablePretreatImpl.class

        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // This version uses no batch sequence-ID creator.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // Detail sequence IDs are likewise not customised here.
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Each call returns a new instance, but its property items are static fields, so every
        // instance reads the same configuration.
        return new BankBusinessConfig();
    }


}
