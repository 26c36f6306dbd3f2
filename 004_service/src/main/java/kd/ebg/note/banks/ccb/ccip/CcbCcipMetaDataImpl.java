/*
 * Describes one bank version to the note framework through BankMetaDataCollector. It supplies the
 * version's identity and display texts, the login settings a user fills in per bank login, and the
 * service classes that handle each note operation. Every display text is loaded through ResManager
 * under the APP resource group. No sequence-ID creators are registered and no property config is
 * supplied. The methods keep no state and can be called in any order.
 */
package kd.ebg.note.banks.ccb.ccip;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.note.banks.ccb.ccip.service.news.NoteNewPayablePretreatImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.NoteNewReceivableIPretreatImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.detail.BillInfoImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.detail.DetailImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.detail.NoteDetailPretreateImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.Revocation.QueryRevocationImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.Revocation.RevocationImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.accept.AcceptImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.accept.QueryAcceptImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.cancle.CanclePayableImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.cancle.QueryCancleImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.receive.QueryReceiveImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.receive.ReceiveImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.register.QueryRegisterImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.register.RegisterImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.cancle.CancleReceivableImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.discount.DiscountImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.discount.QueryDiscountImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.endorse.EndorseImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.endorse.QueryEndorseImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.payment.PaymentImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.payment.QueryPaymentImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.pledge.PledgeImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.pledge.QueryPledgeImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.sign.QuerySignImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.sign.SigninImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.NotePayablePretreatImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.detail.NoteDetailImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.accept.QueryAcceptNotePayableImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.receive.QueryReceiveNotePayableImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.register.QueryRegisterNotePayableImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.note.common.framework.properties.PropertyConfig;

/**
 * 中国建设银行CCIP版本的元数据信息：业务实现类、预处理类和银行登录参数
 */
public class CcbCcipMetaDataImpl implements BankMetaDataCollector {

    /**
     * Resource group passed to every ResManager.loadKDString call in this class. Keys
     * CcbCcipMetaDataImpl_0 through _10 are looked up under it, so changing it alone breaks all of
     * those lookups.
     */
    private static final String APP = "ebg-note-banks-ccb-ccip";

    @Override
    public BankVersionMetaInfo getBankVersionMetaInfo() {
        // Short name and version ID are fixed strings, while the names are localized. Name and
        // description both read key CcbCcipMetaDataImpl_1, so they always show the same text.
        // keyNames is an empty list and concurrentCount is 0.
        return BankVersionMetaInfo.builder()
                .bankShortName("CCB")
                .bankName(ResManager.loadKDString("中国建设银行", "CcbCcipMetaDataImpl_0", APP, new Object[0]))
                .bankVersionID("CCB_CCIP")
                .bankVersionName(ResManager.loadKDString("中国建设银行CCIP版", "CcbCcipMetaDataImpl_1", APP, new Object[0]))
                .description(ResManager.loadKDString("中国建设银行CCIP版", "CcbCcipMetaDataImpl_1", APP, new Object[0]))
                .keyNames(Lists.newArrayList())
                .concurrentCount(0)
                .build();
    }

    /**
     * 报文经 ip/exchangePort 发往前置机，票据文件经 ip/frontProxy_Port 上传；custid、cusopr 写入报文头和文件名。
     */
    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        // Each entry pairs a settings key with a localized label and a default value.
        // exchangeProtocol defaults to "tcp" and alone passes the extra true flag. frontProxy_Port
        // alone carries a second localized text as its description. timeout defaults to "3"
        // (minutes, per its label), charset to "GBK", and the address, ports and both numbers
        // default to empty strings. The keys are the names under which the values are stored per
        // login, so renaming one orphans what was saved.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip", ResManager.loadKDString("前置机IP", "CcbCcipMetaDataImpl_2", APP, new Object[0]), ""),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", ResManager.loadKDString("前置机端口", "CcbCcipMetaDataImpl_3", APP, new Object[0]), ""),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", ResManager.loadKDString("通讯协议", "CcbCcipMetaDataImpl_4", APP, new Object[0]), "tcp", true),
                BankLoginConfigUtil.getBankLoginConfig("frontProxy_Port", ResManager.loadKDString("金蝶代理服务器端口号", "CcbCcipMetaDataImpl_5", APP, new Object[0]),
                        ResManager.loadKDString("票据文件上传所用代理程序的服务端口", "CcbCcipMetaDataImpl_6", APP, new Object[0]), ""),
                BankLoginConfigUtil.getBankLoginConfig("timeout", ResManager.loadKDString("超时设置（分钟）", "CcbCcipMetaDataImpl_7", APP, new Object[0]), "3"),
                BankLoginConfigUtil.getBankLoginConfig("charset", ResManager.loadKDString("字符集", "CcbCcipMetaDataImpl_8", APP, new Object[0]), "GBK"),
                BankLoginConfigUtil.getBankLoginConfig("custid", ResManager.loadKDString("客户编号", "CcbCcipMetaDataImpl_9", APP, new Object[0]), ""),
                BankLoginConfigUtil.getBankLoginConfig("cusopr", ResManager.loadKDString("操作员编号", "CcbCcipMetaDataImpl_10", APP, new Object[0]), ""));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Registered in groups: the classic payable flow (pretreat, then register, accept and
        // receive, each with its query), then classic detail. Next comes the new payable flow,
        // which adds revocation and cancel with their queries, and the new receivable flow
        // (sign-in, endorse, discount, payment and pledge, each with a query).
        // CancleReceivableImpl has no query class of its own because it confirms through
        // QueryPaymentImpl. Detail pretreat, detail and bill info close the list; a class left out
        // here is not available for this version.
        return Lists.newArrayList(
                NotePayablePretreatImpl.class,
                RegisterNotePayableImpl.class,
                QueryRegisterNotePayableImpl.class,
                AcceptNotePayableImpl.class,
                QueryAcceptNotePayableImpl.class,
                ReceiveNotePayableImpl.class,
                QueryReceiveNotePayableImpl.class,
                NoteDetailImpl.class,
                NoteNewPayablePretreatImpl.class,
                RegisterImpl.class,
                QueryRegisterImpl.class,
                AcceptImpl.class,
                QueryAcceptImpl.class,
                ReceiveImpl.class,
                QueryReceiveImpl.class,
                RevocationImpl.class,
                QueryRevocationImpl.class,
                CanclePayableImpl.class,
                QueryCancleImpl.class,
                NoteNewReceivableIPretreatImpl.class,
                SigninImpl.class,
                QuerySignImpl.class,
                EndorseImpl.class,
                QueryEndorseImpl.class,
                DiscountImpl.class,
                QueryDiscountImpl.class,
                PaymentImpl.class,
                QueryPaymentImpl.class,
                PledgeImpl.class,
                QueryPledgeImpl.class,
                CancleReceivableImpl.class,
                NoteDetailPretreateImpl.class,
                DetailImpl.class,
                BillInfoImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // An empty list means this version adds no custom batch sequence-ID creator; the detail
        // list below is empty in the same way.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * 本版本没有插件配置项
     */
    @Override
    public PropertyConfig getPropertyConfig() {
        // Callers get null here, not an empty PropertyConfig.
        return null;
    }
}
