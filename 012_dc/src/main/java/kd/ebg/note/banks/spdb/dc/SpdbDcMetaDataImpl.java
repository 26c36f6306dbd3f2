/*
 * Describes this bank version to the note framework: its names, ID and concurrency count, the
 * login fields a user fills in, the service classes for each note operation, and the property
 * config. The framework collects these through the BankMetaDataCollector methods. None of them
 * keep state between calls, and each returns a newly built object or list. The version ID and
 * short name come from Constants, so they match what BankBusinessConfig reports.
 */
package kd.ebg.note.banks.spdb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.spdb.dc.services.NotePayableAdapterImpl;
import kd.ebg.note.banks.spdb.dc.services.NoteRecivableAdapterImpl;
import kd.ebg.note.banks.spdb.dc.services.note.detail.NoteDetailImpl;
import kd.ebg.note.banks.spdb.dc.services.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.payable.accept.QueryAcceptNotePayableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.payable.cancel.CancleNotePayableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.payable.cancel.QueryCancleNotePayableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.payable.receive.QueryReceiveNotePayableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.payable.register.QueryRegisterNotePayableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.payable.revocation.QueryRevocationNotePayableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.receivable.cancle.QueryCancleNoteReceivableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.receivable.discount.QueryDiscountNoteReceivableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.receivable.endorse.QueryEndorseNoteReceivableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.receivable.payment.QueryPaymentNoteReceivableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.receivable.pledge.PledgeNoteReceivableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.receivable.pledge.QueryPledgeNoteReceivableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.receivable.signin.QuerySigninNoteReceivableImpl;
import kd.ebg.note.banks.spdb.dc.services.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;

public class SpdbDcMetaDataImpl implements BankMetaDataCollector {


    /**
     * Used as the key of the login field for the enterprise customer number, so the entered value
     * is stored under "masterIds".
     */
    public static final String masterId = "masterIds";

    public static final String L1ACNTS = "L1ACNTS";

    public static final String receipt_is_api = "api";

    /**
     * Builds the version info. The only value not fixed in code is the concurrency count, which is
     * read from a JVM system property.
     */
    public BankVersionMetaInfo getBankVersionMetaInfo() {

        // Name of the system property, so a launch option such as -DSPDB_DC_concurrentCount=5
        // gives a count of 5.
        String spdb = "SPDB_DC_concurrentCount";
        int concurrentCount = 0;
        // A value that is not an integer, such as "five", makes parseInt throw, and the catch
        // keeps 0. A missing or empty property also leaves 0, while a negative number such as "-1"
        // parses and is passed on unchanged.
        try {
            String keyvalue = System.getProperty(spdb);
            if (!StringUtils.isEmpty(keyvalue)) {
                concurrentCount = Integer.parseInt(keyvalue);
            }
        } catch (Exception e) {
            // invalid value: keep the default of 0
        }

        return BankVersionMetaInfo.builder()
                .bankShortName(Constants.bankShortName)
                .bankName(ResManager.loadKDString("浦发银行", "SpdbDcMetaDataImpl_0", "ebg-note-banks-spdb-dc"))
                .bankVersionID(Constants.bankVersionId)
                .bankVersionName(ResManager.loadKDString("浦发银行直联版", "SpdbDcMetaDataImpl_1", "ebg-note-banks-spdb-dc"))
                .description(ResManager.loadKDString("浦发银行", "SpdbDcMetaDataImpl_0", "ebg-note-banks-spdb-dc"))
                .keyNames(Lists.newArrayList())
                .concurrentCount(concurrentCount)
                .build();
    }

    /**
     * Lists the connection fields shown for this bank version, each with its key, label and
     * default value.
     */
    public List<BankLoginConfig> getBankLoginConfig() {
        List<BankLoginConfig> bankLoginConfigList = Lists.newArrayList(
                /**
                 * 交换服务器IP
                 */
                BankLoginConfigUtil.getBankLoginConfig("ip", ResManager.loadKDString("部署NCSafeClient的服务器的IP地址", "SpdbDcMetaDataImpl_5", "ebg-note-banks-spdb-dc"), "", false,false),
                /**
                 * 安全HTTP服务端口号
                 */
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", ResManager.loadKDString("安全HTTP服务端口号,通常是5775", "SpdbDcMetaDataImpl_6", "ebg-note-banks-spdb-dc"), "5775", false,false),
                /**
                 * 签名服务端口号
                 */
                BankLoginConfigUtil.getBankLoginConfig("signPort", ResManager.loadKDString("签名服务端口号,通常是4437", "SpdbDcMetaDataImpl_7", "ebg-note-banks-spdb-dc"), "4437", false,false),
                /**
                 * 企业客户号
                 */
                BankLoginConfigUtil.getBankLoginConfig(masterId,ResManager.loadKDString("企业客户号","SpdbDcMetaDataImpl_8", "ebg-note-banks-spdb-dc"), "", false),
                /**
                 * 通讯协议
                 */
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", ResManager.loadKDString("通讯协议","SpdbDcMetaDataImpl_9", "ebg-note-banks-spdb-dc"), "http").set2ReadOnly(),
                /**
                 * 签名协议
                 */
                BankLoginConfigUtil.getBankLoginConfig("signProtocol", ResManager.loadKDString("签名协议","SpdbDcMetaDataImpl_10", "ebg-note-banks-spdb-dc"), "http").set2ReadOnly(),
                /**
                 *超时设置
                 */
                BankLoginConfigUtil.getBankLoginConfig("timeout", ResManager.loadKDString("超时设置（分钟）","SpdbDcMetaDataImpl_11","ebg-note-banks-spdb-dc"), "3"),
                /**
                 *字符集
                 */
                BankLoginConfigUtil.getBankLoginConfig("charset" ,ResManager.loadKDString("字符集","SpdbDcMetaDataImpl_12","ebg-note-banks-spdb-dc"), "GBK").set2ReadOnly()
        );

        return bankLoginConfigList;
    }

    /**
     * Registers 25 service classes for this version: one detail class, the two adapters, and for
     * each payable and receivable operation a submitting class listed beside a class whose name
     * starts with Query. Every class name that the two adapters return appears in this list.
     */
    public List<Class<? extends IBankService>> getBizImplClasses() {


        return Lists.newArrayList(


                NoteDetailImpl.class,

                AcceptNotePayableImpl.class,
                QueryAcceptNotePayableImpl.class,

                CancleNotePayableImpl.class,
                QueryCancleNotePayableImpl.class,

                QueryReceiveNotePayableImpl.class,
                ReceiveNotePayableImpl.class,

                RegisterNotePayableImpl.class,
                QueryRegisterNotePayableImpl.class,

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

                NotePayableAdapterImpl.class,
                NoteRecivableAdapterImpl.class,

                PledgeNoteReceivableImpl.class,
                QueryPledgeNoteReceivableImpl.class
               );
    }

    /**
     * No bank-specific batch sequence ID creator is supplied, so the list is empty.
     */
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * Likewise, no detail sequence ID creator is supplied.
     */
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }


    /**
     * Each call returns a new BankBusinessConfig. Its item is static, so every instance reports
     * the same customer-number item.
     */
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }



}
