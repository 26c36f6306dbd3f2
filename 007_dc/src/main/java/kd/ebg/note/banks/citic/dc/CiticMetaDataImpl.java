/*
 * Registers the CITIC direct-connect bank version with the note framework by filling in the
 * metadata template hooks. baseConfigInit and metaDataInit store connection settings, IDs and
 * display names through inherited setters. The getter methods return new lists naming the login
 * extras, the service classes for each note business and the sequence-ID creator, and
 * getPropertyConfig returns BankBusinessConfig. The version ID CITIC_DC set here is the same
 * literal that BankBusinessConfig returns, so the two must be changed together. One class,
 * CITIC_DC_BankSeqIDCreator, serves as both the batch and the detail sequence-ID creator.
 */
package kd.ebg.note.banks.citic.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.note.banks.citic.dc.service.codeless.detail.CodeLessNoteDetailPretreat;
import kd.ebg.note.banks.citic.dc.service.codeless.detail.CodelessNoteDetailImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.QueryPayable;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.accept.CodelessAcceptNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.cancle.CodelessCancleNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.receive.CodelessReceiveNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.register.CodelessQueryRegisterImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.register.CodelessRegisterNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.revocation.CodelessRevocationNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.QueryReceive;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.cancle.CodelessCancleNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.discount.CodelessDiscountNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.endorse.CodelessEndorseNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.payment.CodelessPaymentNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.pledge.CodelessPledgeNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.signin.CodelessSigninNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.NotePayablePretreatImpl;
import kd.ebg.note.banks.citic.dc.service.note.NoteReceivablePretreatImpl;
import kd.ebg.note.banks.citic.dc.service.note.detail.NoteDetailImpl;
import kd.ebg.note.banks.citic.dc.service.note.detail.endorseinfo.NoteDetailPretreat;
import kd.ebg.note.banks.citic.dc.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.accept.QueryAcceptNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.cancle.QueryCancleNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.receive.QueryReceiveNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.register.QueryRegisterNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.revocation.QueryRevocationNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.cancle.QueryCancleNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.discount.QueryDiscountNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.endorse.QueryEndorseNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.payment.QueryPaymentNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.pledge.PledgeNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.pledge.QueryPledgeNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.signin.QuerySigninNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;

/**
 *  中信银行
 *  直连版
 */
public class CiticMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * Key of the single extra login field built in getBankLoginExtraConfig; anything that reads
     * the configured user number must use this same key.
     */
    public static final String USERNAME = "username";

    /**
     * Sets the transport basics: plain HTTP exchange, a timeout and the message character set.
     */
    @Override
    public void baseConfigInit() {
         /**
         * HTTP/HTTPS
         * http://ip:port/pathInfo
        */
        setExchangeProtocol("HTTP");
        // The timeout is passed as the bare number 3; its unit is whatever setTimeOut applies.
        setTimeOut(3);
        // Messages for this bank use GBK, so the Chinese text in requests and responses is read
        // correctly only if the bank side uses the same encoding.
        setCharSet("GBK");
    }

    /**
     * Fills in identity and display data. Each display string is loaded through
     * ResManager.loadKDString with a resource key and the module ID ebg-note-banks-citic-dc, and
     * the Chinese literal serves as the default text.
     */
    @Override
    public void metaDataInit() {
        // The bank name and the description at the end of this method use the same resource key,
        // CiticMetaDataImpl_0, so they always show the same translated text.
        setBankName(ResManager.loadKDString("中信银行","CiticMetaDataImpl_0","ebg-note-banks-citic-dc",new Object[0]));
        // Must stay equal to the value returned by BankBusinessConfig.getBankVersionID, which is
        // also "CITIC_DC".
        setBankVersionID("CITIC_DC");
        setBankShortName("CITIC");
        // The version name has its own resource key, CiticMetaDataImpl_1, so it can be translated
        // separately from the bank name.
        setBankVersionName(ResManager.loadKDString("中信银行直联版","CiticMetaDataImpl_1","ebg-note-banks-citic-dc",new Object[0]));
        setDescription(ResManager.loadKDString("中信银行","CiticMetaDataImpl_0","ebg-note-banks-citic-dc",new Object[0]));
        // 您银行登陆使用的几个参数用空格分开，按实际绑定的先后顺序填写：如ERP,NOTE等
        setKeyNames(Lists.newArrayList());
    }

    /**
     * Returns exactly one extra login field, the user number. A change to its key must also be
     * applied to USERNAME and to every reader of that value.
     */
    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {

        // Builds the field from the USERNAME key, a label (用户号), a hint text (用户代码/用户号), an empty
        // default value and two false flags, whose meaning is defined by
        // BankLoginConfigUtil.getBankLoginConfig.
        return Lists.newArrayList(BankLoginConfigUtil.getBankLoginConfig(USERNAME, ResManager.loadKDString("用户号","CiticMetaDataImpl_5","ebg-note-banks-citic-dc",new Object[0]),
                ResManager.loadKDString("用户代码/用户号","CiticMetaDataImpl_6","ebg-note-banks-citic-dc",new Object[0]), "", false, false
        ));

    }

    /**
     *  查询业务，配置不同的业务实现类
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Lists every service implementation for this version: note information queries,
        // operations on payable and receivable notes, query classes that check those operations,
        // pretreatment classes and the classes that mark notes as read. Many classic classes from
        // the service.note packages have a Codeless counterpart from the service.codeless packages
        // for the new electronic notes (新电票). For example, CodelessNoteDetailImpl is the
        // counterpart of NoteDetailImpl. A business that has only a classic class here, such as
        // the classic query classes, has no Codeless handler registered by this method.
        return Lists.newArrayList(NoteDetailImpl.class,
                /***************查询**************************/
                CodelessNoteDetailImpl.class,
                /****************企业开立票据-应付票据*********************/
                AcceptNotePayableImpl.class,
                /****************新电票企业开立票据-应付票据*********************/
                CodelessAcceptNotePayableImpl.class,
                /****************企业开立票据查询-应付票据*********************/
                QueryAcceptNotePayableImpl.class,
                /***************撤票-应付票据**************************/
                CancleNotePayableImpl.class,
                /***************新电票撤票-应付票据**************************/
                CodelessCancleNotePayableImpl.class,
                /***************撤票查询-应付票据**************************/
                QueryCancleNotePayableImpl.class,
                /***************背书转让-应付票据**************************/
                ReceiveNotePayableImpl.class,
                /***************新电票背书转让-应付票据**************************/
                CodelessReceiveNotePayableImpl.class,
                /***************提示承兑登记-提示收票**************************/
                RegisterNotePayableImpl.class,
                /***************新电票提示承兑登记-提示收票**************************/
                CodelessRegisterNotePayableImpl.class,
                /***************提示承兑登记查询-提示收票**************************/
                QueryRegisterNotePayableImpl.class,
                /***************提示承兑撤销-提示收票**************************/
                RevocationNotePayableImpl.class,
                /***************提示承兑撤销查询-提示收票**************************/
                QueryRevocationNotePayableImpl.class,
                /***************提示收票撤票**************************/
                CancleNoteReceivableImpl.class,
                /***************新电票提示收票撤票**************************/
                CodelessCancleNoteReceivableImpl.class,
                /***************提示收票撤票查询**************************/
                QueryCancleNoteReceivableImpl.class,
                /***************贴现申请-票据贴现**************************/
                DiscountNoteReceivableImpl.class,
                /***************新电票贴现申请-票据贴现**************************/
                CodelessDiscountNoteReceivableImpl.class,
                /***************贴现申请查询-票据贴现**************************/
                QueryDiscountNoteReceivableImpl.class,
                /*********************背书转让申请-票据背书************************/
                EndorseNoteReceivableImpl.class,
                /*********************新电票背书转让申请-票据背书************************/
                CodelessEndorseNoteReceivableImpl.class,
                /*********************背书转让申请查询-票据背书************************/
                QueryEndorseNoteReceivableImpl.class,
                /*********************委托收款申请-票据收款************************/
                PaymentNoteReceivableImpl.class,
                /*********************新电票委托收款申请-票据收款************************/
                CodelessPaymentNoteReceivableImpl.class,
                /*********************委托收款申请查询-票据收款************************/
                QueryPaymentNoteReceivableImpl.class,
                /*********************票据签收申请-票据贴现**************************/
                SigninNoteReceivableImpl.class,
                /*********************新电票据签收申请-票据贴现**************************/
                CodelessSigninNoteReceivableImpl.class,
                /*********************票据签收申请查询-票据贴现**************************/
                QuerySigninNoteReceivableImpl.class,
                /*********************企业开立票据-应付票据预处理**********************/
                NotePayablePretreatImpl.class,
                /*********************提示收票-票据贴现预处理**********************/
                NoteReceivablePretreatImpl.class,
                /*********************背书转让查询-应付票据**************************/
                QueryReceiveNotePayableImpl.class,
                /*************************质押申请-票据质押*****************************/
                PledgeNoteReceivableImpl.class,
                /*************************质押申请查询-票据质押*****************************/
                QueryPledgeNoteReceivableImpl.class,
                /********************收到电票读为已读***********************/
                QueryPayable.class,
                /********************已收票读为已读***********************/
                QueryReceive.class,
                /********************新版电票读为已读***********************/
                CodeLessNoteDetailPretreat.class,
                /********************电票读为已读***********************/
                NoteDetailPretreat.class,
                /***************新电票提示承兑撤销-提示收票**************************/
                CodelessRevocationNotePayableImpl.class,
                /***************新电票质押申请-票据质押**************************/
                CodelessPledgeNoteReceivableImpl.class,
                /***************新电票提示承兑登记查询-提示收票**************************/
                CodelessQueryRegisterImpl.class
                );
    }

    /**
     * Batch sequence IDs come from CITIC_DC_BankSeqIDCreator, whose batch IDs are numeric sequence
     * values turned into text.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList(CITIC_DC_BankSeqIDCreator.class);
    }

    /**
     * Detail sequence IDs come from the same CITIC_DC_BankSeqIDCreator class that creates the
     * batch IDs.
     */
    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList(CITIC_DC_BankSeqIDCreator.class);
    }


    /**
     * Returns a new BankBusinessConfig on each call, so no instance is shared between callers.
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }
}
