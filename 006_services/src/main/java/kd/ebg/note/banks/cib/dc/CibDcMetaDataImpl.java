/*
 * Describes the CIB_DC bank version to the metadata collector: its names and id, the login
 * parameters the user fills in, the service classes for payable, receivable and note-detail
 * business, and its property config. The batch and detail sequence creator lists are empty, so
 * this version supplies none of its own.
 */
package kd.ebg.note.banks.cib.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.note.banks.cib.dc.services.newnote.NotePayablePretreatImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.NoteReceivablePretreatImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.detail.NoteDetailImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.QueryNotePayableImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.accept.CodeLessAcceptNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.cancel.CancelNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.confirm.ConfirmNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.confirm.QueryConfirmNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.register.QueryRegisterNotePayableImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.register.RegisterNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.revocation.CodeLessRevocationNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.QueryNoteReceivableImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.cancel.ReceivableCancelNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.discount.ReceivableDiscountNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.endorse.ReceivableEndorseNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.pledge.ReceivablePledgeNoteImpl;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;

/**
 * 兴业银行直连版本（CIB_DC）的元数据：业务实现类、预处理类、银行登录参数和银行业务配置。
 */
public class CibDcMetaDataImpl implements BankMetaDataCollector {

    /**
     * Resource app name used for every localised string in this class.
     */
    private static final String APP = "ebg-note-banks-cib-dc";

    @Override
    public BankVersionMetaInfo getBankVersionMetaInfo() {
        // The version id is the same "CIB_DC" that BankBusinessConfig returns; the description
        // reuses the version-name resource key CibDcMetaDataImpl_1, no key names are given, and
        // the concurrent count is 0.
        return BankVersionMetaInfo.builder()
                .bankShortName("CIB")
                .bankName(ResManager.loadKDString("兴业银行", "CibDcMetaDataImpl_0", APP))
                .bankVersionID("CIB_DC")
                .bankVersionName(ResManager.loadKDString("兴业银行直连版", "CibDcMetaDataImpl_1", APP))
                .description(ResManager.loadKDString("兴业银行直连版", "CibDcMetaDataImpl_1", APP))
                .keyNames(Lists.newArrayList())
                .concurrentCount(0)
                .build();
    }

    /**
     * 报文以 HTTP 经 ip/exchangePort 发往前置机（字符集 charset）；签到信息取 cid/userid/userpass；合同文件经
     * ip/filePort 下载到 fileReceivePath（为空时放在文件存储根目录），再上传到 url 所指的文件服务器
     * （appId/appSecuret/accountId/user）；确认合同时从 contractPath 读取合同文件。
     */
    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        // Each entry is key, localised label and default. exchangeProtocol defaults to http with
        // an extra true flag, timeout to 3, charset to GBK, and the rest to empty. Common reads
        // ip, filePort and fileReceivePath by these exact keys, so renaming one here breaks those
        // reads.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip", ResManager.loadKDString("前置机IP", "CibDcMetaDataImpl_2", APP), ""),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", ResManager.loadKDString("前置机端口", "CibDcMetaDataImpl_3", APP), ""),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", ResManager.loadKDString("通讯协议", "CibDcMetaDataImpl_4", APP), "http", true),
                BankLoginConfigUtil.getBankLoginConfig("timeout", ResManager.loadKDString("超时设置（分钟）", "CibDcMetaDataImpl_5", APP), "3"),
                BankLoginConfigUtil.getBankLoginConfig("charset", ResManager.loadKDString("字符集", "CibDcMetaDataImpl_6", APP), "GBK"),
                BankLoginConfigUtil.getBankLoginConfig("cid", ResManager.loadKDString("客户号", "CibDcMetaDataImpl_7", APP), ""),
                BankLoginConfigUtil.getBankLoginConfig("userid", ResManager.loadKDString("操作员号", "CibDcMetaDataImpl_8", APP), ""),
                BankLoginConfigUtil.getBankLoginConfig("userpass", ResManager.loadKDString("操作员密码", "CibDcMetaDataImpl_9", APP), ""),
                BankLoginConfigUtil.getBankLoginConfig("filePort", ResManager.loadKDString("前置机文件服务端口", "CibDcMetaDataImpl_10", APP), ""),
                BankLoginConfigUtil.getBankLoginConfig("fileReceivePath", ResManager.loadKDString("文件接收目录", "CibDcMetaDataImpl_11", APP), ""),
                BankLoginConfigUtil.getBankLoginConfig("contractPath", ResManager.loadKDString("合同文件目录", "CibDcMetaDataImpl_12", APP), ""),
                BankLoginConfigUtil.getBankLoginConfig("url", ResManager.loadKDString("文件服务器地址", "CibDcMetaDataImpl_13", APP), ""),
                BankLoginConfigUtil.getBankLoginConfig("appId", ResManager.loadKDString("文件服务器应用ID", "CibDcMetaDataImpl_14", APP), ""),
                BankLoginConfigUtil.getBankLoginConfig("appSecuret", ResManager.loadKDString("文件服务器应用密钥", "CibDcMetaDataImpl_15", APP), ""),
                BankLoginConfigUtil.getBankLoginConfig("accountId", ResManager.loadKDString("文件服务器数据中心", "CibDcMetaDataImpl_16", APP), ""),
                BankLoginConfigUtil.getBankLoginConfig("user", ResManager.loadKDString("文件服务器用户", "CibDcMetaDataImpl_17", APP), ""));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Payable: pretreatment, then register, accept, confirm, revoke and cancel with their
        // queries. Receivable: pretreatment, endorse, discount, pledge, cancel and query. Then
        // note detail. All six classes NotePayablePretreatImpl names by class appear in this list.
        return Lists.newArrayList(
                NotePayablePretreatImpl.class,
                RegisterNoteImpl.class,
                QueryRegisterNotePayableImpl.class,
                CodeLessAcceptNoteImpl.class,
                ConfirmNoteImpl.class,
                QueryConfirmNoteImpl.class,
                CodeLessRevocationNoteImpl.class,
                CancelNoteImpl.class,
                QueryNotePayableImpl.class,
                NoteReceivablePretreatImpl.class,
                ReceivableEndorseNoteImpl.class,
                ReceivableDiscountNoteImpl.class,
                ReceivablePledgeNoteImpl.class,
                ReceivableCancelNoteImpl.class,
                QueryNoteReceivableImpl.class,
                NoteDetailImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch sequence creators specific to this version.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // No detail sequence creators specific to this version.
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Returns a new config on each call; its item is static, so every instance reads the same
        // value.
        return new BankBusinessConfig();
    }
}
