/*
 * Describes the PAB direct-connect note bank version to the framework: its names and version ID,
 * its TCP/GBK transport settings, every service implementation class it offers, and its business
 * parameter configuration. Two of the listed services are the payable and receivable routers,
 * which hand requests on by class name. Each class those routers name appears in the service list
 * too. BankBusinessConfig supplies the parameters, keyed by the same PAB_DC version string.
 */
package kd.ebg.note.banks.pab.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.note.banks.pab.dc.service.note.NotePayablePretreatImpl;
import kd.ebg.note.banks.pab.dc.service.note.NoteReceivablePretreatImpl;
import kd.ebg.note.banks.pab.dc.service.note.detail.NoteDetailImpl;
import kd.ebg.note.banks.pab.dc.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.pab.dc.service.note.payable.accept.QueryAcceptNotePayableImpl;
import kd.ebg.note.banks.pab.dc.service.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.pab.dc.service.note.payable.cancle.QueryCancleNotePayableImpl;
import kd.ebg.note.banks.pab.dc.service.note.payable.receive.QueryReceivePayableImpl;
import kd.ebg.note.banks.pab.dc.service.note.payable.receive.ReceivePayableImpl;
import kd.ebg.note.banks.pab.dc.service.note.payable.register.QueryRegisterNotePayableImpl;
import kd.ebg.note.banks.pab.dc.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.cancle.QueryCancleNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.discount.QueryDiscountNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.endorse.QueryEndorseNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.payment.QueryPaymentNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.pledge.PledgeNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.pledge.QueryPledgeNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.signin.QuerySigninNoteReceivableImpl;
import kd.ebg.note.banks.pab.dc.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;

public class PabDcMetaDataImpl  extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Single pipe character kept as a shared constant for building delimited values.
     */
    public static final String SEPERATOR ="|";

    /**
     * Fixed key strings. A constant's name does not always match its text (oprcipher holds
     * "oprpwd"), so refer to the constant rather than retyping the string.
     */
    public static final String custid="custid";//商户编号
    public static final String cusopr="cusopr";//操作员
    public static final String oprcipher="oprpwd";//操作员密码
    public static final String grpidt="grpidt";//集团编号
    public static final String TERMID="termid";//终端编号

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("TCP");
        // The unit of this timeout value is defined by FBEMetaDataTemplate.
        setTimeOut(3);
        // Charset name for the bank exchange; EncodingUtil takes names like this to convert
        // between text and bytes.
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {

        setBankName(ResManager.loadKDString("平安银行", "PabDcMetaDataImpl_0", "ebg-note-banks-pab-dc",new Object[0]));
        // Must stay identical to BankBusinessConfig.getBankVersionID, since both describe the same
        // version.
        setBankVersionID("PAB_DC");
        setBankShortName("PAB");//这个是银行的EBG标识，请务必设置成平安的

        setBankVersionName(ResManager.loadKDString("平安银行直联版", "PabDcMetaDataImpl_1",
                "ebg-note-banks-pab-dc",new Object[0]));

        // Reuses resource key PabDcMetaDataImpl_0, so the description shows the same localized
        // text as the bank name.
        setDescription(ResManager.loadKDString("平安银行", "PabDcMetaDataImpl_0",
                "ebg-note-banks-pab-dc",new Object[0]));

        // No extra key names are declared for this version.
        setKeyNames(Lists.newArrayList());

    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {

        // No login fields beyond the base ones.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Each bank action class is listed next to its Query counterpart. The extra entries are
        // NoteDetailImpl and the two pretreat routers. A class a router names but this list leaves
        // out would not be offered for this version.
        return  Lists.newArrayList(
                NoteDetailImpl.class,
                AcceptNotePayableImpl.class,
                QueryAcceptNotePayableImpl.class,
                CancleNotePayableImpl.class,
                QueryCancleNotePayableImpl.class,
                RegisterNotePayableImpl.class,
                QueryRegisterNotePayableImpl.class,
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
                NoteReceivablePretreatImpl.class,
                PledgeNoteReceivableImpl.class,
                QueryPledgeNoteReceivableImpl.class,
                ReceivePayableImpl.class,
                QueryReceivePayableImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No custom batch sequence ID creator.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // No custom detail sequence ID creator.
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new instance on each call. Its item is a static field, so every instance reads the
        // same configured value.
        return new BankBusinessConfig();
    }
}
