/*
 * Describes the BOC_NET bank version to the note framework: its transport settings, display names,
 * the extra login fields a customer fills in, the service classes that carry out each note
 * operation, the id generator and the property config. baseConfigInit and metaDataInit fill the
 * template's fields through its setters, and the getters return the class lists. The public String
 * constants are the keys passed to BankLoginConfigUtil for each login field, so changing a
 * constant's value changes that field's key.
 */
package kd.ebg.note.banks.boc.net;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.note.banks.boc.net.service.codeless.detail.DetailImpl;
import kd.ebg.note.banks.boc.net.service.codeless.detail.DetailInfoImpl;
import kd.ebg.note.banks.boc.net.service.codeless.detail.NoteDetailPretreat;
import kd.ebg.note.banks.boc.net.service.codeless.payable.QueryPayableImpl;
import kd.ebg.note.banks.boc.net.service.codeless.payable.QueryPayableStatusImpl;
import kd.ebg.note.banks.boc.net.service.codeless.payable.accept.AcceptImpl;
import kd.ebg.note.banks.boc.net.service.codeless.payable.cancle.CanclePayableImpl;
import kd.ebg.note.banks.boc.net.service.codeless.payable.receive.ReceiveImpl;
import kd.ebg.note.banks.boc.net.service.codeless.payable.register.CodelessRegisterImpl;
import kd.ebg.note.banks.boc.net.service.codeless.payable.revocation.RevocationImpl;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.QueryReceiveImpl;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.cancle.CancleReceivableImpl;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.discount.DiscountImpl;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.endorse.EndorseImpl;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.payment.PaymentImpl;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.signin.QuerySignImpl;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.signin.SignImpl;
import kd.ebg.note.banks.boc.net.service.note.NotePayablePretreatImpl;
import kd.ebg.note.banks.boc.net.service.note.NoteReceivablePretreatImpl;
import kd.ebg.note.banks.boc.net.service.note.detail.NoteDetailImpl;
import kd.ebg.note.banks.boc.net.service.note.detail.OldNoteDetailPretreat;
import kd.ebg.note.banks.boc.net.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.boc.net.service.note.payable.accept.QueryAcceptNotePayableImpl;
import kd.ebg.note.banks.boc.net.service.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.boc.net.service.note.payable.cancle.QueryCancleNotePayableImpl;
import kd.ebg.note.banks.boc.net.service.note.payable.receive.QueryReceiveNotePayableImpl;
import kd.ebg.note.banks.boc.net.service.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.boc.net.service.note.payable.register.QueryRegisterNotePayableImpl;
import kd.ebg.note.banks.boc.net.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.boc.net.service.note.payable.revocation.QueryRevocationNotePayableImpl;
import kd.ebg.note.banks.boc.net.service.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.banks.boc.net.service.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.boc.net.service.note.receivable.cancle.QueryCancleNoteReceivableImpl;
import kd.ebg.note.banks.boc.net.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.boc.net.service.note.receivable.discount.QueryDiscountNoteReceivableImpl;
import kd.ebg.note.banks.boc.net.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.boc.net.service.note.receivable.endorse.QueryEndorseNoteReceivableImpl;
import kd.ebg.note.banks.boc.net.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.boc.net.service.note.receivable.payment.QueryPaymentNoteReceivableImpl;
import kd.ebg.note.banks.boc.net.service.note.receivable.pledge.PledgeNoteReceivableImpl;
import kd.ebg.note.banks.boc.net.service.note.receivable.pledge.QueryPledgeNoteReceivableImpl;
import kd.ebg.note.banks.boc.net.service.note.receivable.signin.QuerySigninNoteReceivableImpl;
import kd.ebg.note.banks.boc.net.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;

public class BocNetMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    //企业在中行网银系统的客户编码(由银行提供)
    public static final String custid = "custid";

    //企业操作员代码 (由银行提供)
    public static final String cusopr = "cusopr";

    //登录密码 (由银行提供)
    public static final String oprcipher = "oprpwd";

    //集团号(由银行提供，联动支付和划拨业务需要填写)
    public static final String grpidt = "grpidt";

    //中行报文头终端号(测试环境下使用，如E127000000001,正式环境留空)
    public static final String TERMID = "termid";

    /**
     * Sets the transport. The protocol name must be one of those the inline comment lists, and the
     * timeout is in minutes, so 3 means three minutes.
     */
    @Override
    public void baseConfigInit() {
        //设置eb-agent与银行交互的报文协议名称 HTTP:http协议;TCP:tcp/ip协议
        this.setExchangeProtocol("HTTP");
        // 设置eb-agent与银行交互的超时时间 单位:分钟
        this.setTimeOut(3);
        //设置eb-agent与银行交互的报文字符集
        this.setCharSet("UTF-8");
    }

    /**
     * Sets the names and the version id. The version id comes from Constants.bankVersionId, the
     * same "BOC_NET" literal that BankBusinessConfig.getBankVersionID returns, so both must change
     * together to stay matched.
     */
    @Override
    public void metaDataInit() {
        //银行名称,银行的全称
        this.setBankName(ResManager.loadKDString("中国银行", "BocNetMetaDataImpl_0", "ebg-note-banks-boc-net"));
        //银行版本分类，请注意命名规则 一级标识_二级标识
        this.setBankVersionID(Constants.bankVersionId);
        //一级命名
        this.setBankShortName("BOC");
        //银行版本名称，子版本在这里存放，命名规则:一级标识+二级标识+版本号
        this.setBankVersionName(ResManager.loadKDString("中国银行BOC_NET版本", "BocNetMetaDataImpl_1", "ebg-note-banks-boc-net"));
        //设置bankdesc
        this.setDescription(ResManager.loadKDString("中行银行", "BocNetMetaDataImpl_2", "ebg-note-banks-boc-net"));
        //客户唯一标识
        List<String> keyNames = Lists.newArrayList();
        // An empty list is passed, so no key names are set for identifying the customer.
        this.setKeyNames(keyNames);
    }

    /**
     * Lists the extra login fields in this order: customer code, operator code, password, group
     * number and terminal number.
     */
    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // The first two fields use the two-argument form. The password uses the six-argument form
        // with an empty string and flags false, false, true, while grpidt and termid use the
        // five-argument form with an empty string and flags false, true. The password field's key
        // is the value of oprcipher, "oprpwd", not the constant's name.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig(custid, ResManager.loadKDString("企业在中行网银系统的客户编码(由银行提供)", "BocNetMetaDataImpl_4", "ebg-note-banks-boc-net")),
                BankLoginConfigUtil.getBankLoginConfig(cusopr,
                        ResManager.loadKDString("企业操作员代码(由银行提供)", "BocNetMetaDataImpl_5", "ebg-note-banks-boc-net")),
                BankLoginConfigUtil.getBankLoginConfig(oprcipher, ResManager.loadKDString("登录密码(由银行提供,当日输错5次锁定；累计输错15次锁定当日输错5次锁定；累计输错15次锁定)",
                        "BocNetMetaDataImpl_6", "ebg-note-banks-boc-net"), "", false, false, true),
                BankLoginConfigUtil.getBankLoginConfig(grpidt,
                        ResManager.loadKDString("集团号(由银行提供，联动支付和划拨业务需要填写)", "BocNetMetaDataImpl_7", "ebg-note-banks-boc-net"), "", false, true),
                BankLoginConfigUtil.getBankLoginConfig(TERMID,
                        ResManager.loadKDString("中行报文头终端号（测试环境下使用，如E127000000001,正式环境留空）", "BocNetMetaDataImpl_8", "ebg-note-banks-boc-net"), "", false, true));
    }

    /**
     * Registers the service classes for this bank: first the electronic-note (电票) group, then the
     * codeless (无票) group. In the electronic-note group, each action class (accept, cancel,
     * receive, register, revocation, discount, endorse, payment, sign-in, pledge) has a Query
     * counterpart, though QueryReceiveNotePayableImpl is listed further down than
     * ReceiveNotePayableImpl.
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // The codeless pretreat classes share simple names with the imported note pretreat
        // classes, so they are written with full package names; importing both would clash.
        return Lists.newArrayList(
                //查询电票
                NoteDetailImpl.class,
                AcceptNotePayableImpl.class, QueryAcceptNotePayableImpl.class,
                CancleNotePayableImpl.class, QueryCancleNotePayableImpl.class,
                ReceiveNotePayableImpl.class,
                RegisterNotePayableImpl.class, QueryRegisterNotePayableImpl.class,
                RevocationNotePayableImpl.class, QueryRevocationNotePayableImpl.class,
                CancleNoteReceivableImpl.class, QueryCancleNoteReceivableImpl.class,
                DiscountNoteReceivableImpl.class, QueryDiscountNoteReceivableImpl.class,
                EndorseNoteReceivableImpl.class, QueryEndorseNoteReceivableImpl.class,
                PaymentNoteReceivableImpl.class, QueryPaymentNoteReceivableImpl.class,
                SigninNoteReceivableImpl.class, QuerySigninNoteReceivableImpl.class,
                NotePayablePretreatImpl.class, NoteReceivablePretreatImpl.class,
                QueryReceiveNotePayableImpl.class,
                PledgeNoteReceivableImpl.class, QueryPledgeNoteReceivableImpl.class,
                //查询无票
                kd.ebg.note.banks.boc.net.service.codeless.NoteReceivablePretreatImpl.class,
                kd.ebg.note.banks.boc.net.service.codeless.NotePayablePretreatImpl.class,
                QueryReceiveImpl.class,
                SignImpl.class, QuerySignImpl.class,
                PaymentImpl.class, EndorseImpl.class, DiscountImpl.class, CancleReceivableImpl.class,
                QueryPayableImpl.class, QueryPayableStatusImpl.class, RevocationImpl.class, CodelessRegisterImpl.class, ReceiveImpl.class, CanclePayableImpl.class,
                AcceptImpl.class, DetailImpl.class, DetailInfoImpl.class, NoteDetailPretreat.class, OldNoteDetailPretreat.class
        );
    }

    /**
     * Returns an empty list, so no batch id creator is registered for this version, although
     * BankBatchSeqIdCreator also implements IBankBatchSeqIDCreator.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // Registers BankBatchSeqIdCreator here, so detail ids come from Sequence.gen8Sequence
        // through its getBankDetailSeqID.
        return Lists.newArrayList(BankBatchSeqIdCreator.class);
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Creates a new BankBusinessConfig on each call; its property item is a static field, so
        // every instance shares it.
        return new BankBusinessConfig();
    }

    @Override
    public String getSplit4SubRange() {
        return "-";
    }

}
