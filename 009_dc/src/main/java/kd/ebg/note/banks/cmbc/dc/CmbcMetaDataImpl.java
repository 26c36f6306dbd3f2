/*
 * Registers the CMBC_DC bank version with the note framework by answering each question of the
 * metadata collector: the version identity and concurrency, the login fields a user fills in, the
 * service classes offered, the sequence ID creators and the property config. Each method builds a
 * fresh list or object per call, and the methods share no mutable state. The only outside input is
 * a JVM system property, read each time the version info is built. The version ID string here
 * matches the one BankBusinessConfig reports, and one sequence creator class is registered for
 * both batch and detail IDs.
 */
package kd.ebg.note.banks.cmbc.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cmbc.dc.services.NotePayableAdapterImpl;
import kd.ebg.note.banks.cmbc.dc.services.NoteRecivableAdapterImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.detail.NoteDetailAdapterImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.detail.NoteHoldImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.detail.NoteInfoImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.payable.CodelessNotePayableAdapterImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.payable.QueryPayableImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.payable.accept.AcceptCodelessImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.payable.cancle.CanclePayableCodelessImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.payable.receive.ReceivePayableCodelessImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.payable.register.QueryRegisterImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.payable.register.RegisterImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.payable.revocation.RevocationCodelessImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.receivable.CodelessNoteRecivableAdapterImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.receivable.QueryReceiveCodelessImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.receivable.cancle.CancleReceiveCodelessImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.receivable.discount.DiscountCodelessImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.receivable.endorse.EndorseCodelessImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.receivable.payment.PaymentCodelessImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.receivable.signin.QuerySignCodelessImpl;
import kd.ebg.note.banks.cmbc.dc.services.news.receivable.signin.SignCodelessImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.detail.NoteDetailImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.payable.accept.QueryAcceptNotePayableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.payable.cancel.CancleNotePayableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.payable.cancel.QueryCancleNotePayableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.payable.receive.QueryReceiveNotePayableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.payable.register.QueryRegisterNotePayableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.payable.revocation.QueryRevocationNotePayableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.receivable.cancle.QueryCancleNoteReceivableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.receivable.discount.QueryDiscountNoteReceivableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.receivable.endorse.QueryEndorseNoteReceivableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.receivable.payment.QueryPaymentNoteReceivableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.receivable.signin.QuerySigninNoteReceivableImpl;
import kd.ebg.note.banks.cmbc.dc.services.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;

/**
 * Holds no instance state; its only fields are the login-config key constants below.
 */
public class CmbcMetaDataImpl implements BankMetaDataCollector {

	/**
	 * Login-config key names, public static so any class can refer to the same keys. The string
	 * values, not the field names, are what getBankLoginConfig registers, so the url constant
	 * stores its entry under the key URL.
	 */
	public static final String clientId = "clientId";
	public static final String userId = "userId";
	public static final String userPswd = "userPswd";
	public static final String url = "URL";

	/**
	 * Builds the version descriptor. bankName and description resolve the same resource key, so
	 * they show the same localized text.
	 */
	@Override
	public BankVersionMetaInfo getBankVersionMetaInfo() {
		// 获取银行并发数
		String cmbc = "CMBC_DC_concurrentCount";
		// Stays 0 when the system property is unset or empty.
		int concurrentCount = 0;
		try {
			String keyvalue = System.getProperty(cmbc);
			if (!StringUtils.isEmpty(keyvalue)) {
				// For example, -DCMBC_DC_concurrentCount=5 yields 5, while a value of abc makes
				// parseInt throw NumberFormatException and the catch resets the count to 0.
				concurrentCount = Integer.parseInt(keyvalue);
			}
		} catch (Exception ex) {
			// Any parse failure, including a value outside the int range such as 3000000000, falls
			// back to 0 instead of propagating out of this method.
			concurrentCount = 0;
		}

		// keyNames is an empty list, so this version declares no key names to the framework.
		return BankVersionMetaInfo.builder()
				.bankShortName("CMBC")
				.bankName(ResManager.loadKDString("民生银行", "CmbcMetaDataImpl_0", "ebg-note-banks-cmbc-dc"
                        , new Object[0]))
				.bankVersionID("CMBC_DC")
				.bankVersionName(ResManager.loadKDString("民生银行直联系统", "CmbcMetaDataImpl_1", "ebg-note-banks-cmbc-dc"
                        , new Object[0]))
				.description(ResManager.loadKDString("民生银行", "CmbcMetaDataImpl_0", "ebg-note-banks-cmbc-dc"
                        , new Object[0]))
				.keyNames(Lists.newArrayList()).concurrentCount(concurrentCount).build();
	}

	/**
	 * Lists the connection fields for this version: host IP, exchange port and the three
	 * bank-issued credentials, with the password entry flagged by set2password.
	 */
	@Override
	public List<BankLoginConfig> getBankLoginConfig() {
		// Protocol and charset get the defaults http and GBK and are set read-only, so those two
		// values are fixed. Timeout gets no default here. The URL entry defaults to the bank
		// servlet path and is the only entry marked nullable.
		return Lists.newArrayList(
				BankLoginConfigUtil.getBankLoginConfig("ip", ResManager.loadKDString("民生银行银企直联服务器的IP", "CmbcMetaDataImpl_4", "ebg-note-banks-cmbc-dc"
                        , new Object[0])),
				BankLoginConfigUtil.getBankLoginConfig("exchangePort", ResManager.loadKDString("民生银行银企直联服务器的'端口'", "CmbcMetaDataImpl_5", "ebg-note-banks-cmbc-dc"
                        , new Object[0])),
				BankLoginConfigUtil.getBankLoginConfig(clientId, ResManager.loadKDString("民生银行银企直联的'企业客户号'（银行提供）", "CmbcMetaDataImpl_6", "ebg-note-banks-cmbc-dc"
                        , new Object[0])),
				BankLoginConfigUtil.getBankLoginConfig(userId, ResManager.loadKDString("民生银行银企直联的'登录用户号'（银行提供）", "CmbcMetaDataImpl_7", "ebg-note-banks-cmbc-dc"
                        , new Object[0])),
				BankLoginConfigUtil.getBankLoginConfig(userPswd, ResManager.loadKDString("民生银行银企直联的'登录密码'（银行提供）", "CmbcMetaDataImpl_8", "ebg-note-banks-cmbc-dc"
                        , new Object[0])).set2password(),
				BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol",
						ResManager.loadKDString("通讯协议", "CmbcMetaDataImpl_9", "ebg-note-banks-cmbc-dc"
                        , new Object[0]), "http").set2ReadOnly(),
				BankLoginConfigUtil.getBankLoginConfig("timeout",
						ResManager.loadKDString("超时设置", "CmbcMetaDataImpl_10", "ebg-note-banks-cmbc-dc"
                        , new Object[0])),
				BankLoginConfigUtil.getBankLoginConfig("charset",
						ResManager.loadKDString("字符集", "CmbcMetaDataImpl_11", "ebg-note-banks-cmbc-dc"
                        , new Object[0]), "GBK").set2ReadOnly(),
				BankLoginConfigUtil.getBankLoginConfig(url, ResManager.loadKDString("银行前置机URL地址", "CmbcMetaDataImpl_12", "ebg-note-banks-cmbc-dc"
                        , new Object[0]),
						"/weblogic/servlets/EService/CSM/E2B/E2BSignServlet")
								.set2Nullable());
	}

	/**
	 * Every service implementation this bank version exposes, covering both the note services and
	 * the codeless variants under the news packages. A class left out of this list is not offered
	 * for this bank. Both NoteDetailImpl classes are listed: the classic one and the news one the
	 * codeless detail adapter names as its reply class.
	 */
	@Override
	public List<Class<? extends IBankService>> getBizImplClasses() {
		// The news-package NoteDetailImpl is written with its full package name because the simple
		// name NoteDetailImpl is already bound by the import of the classic note.detail class. The
		// two entries are distinct classes.
		return Lists.newArrayList(NoteDetailImpl.class, AcceptNotePayableImpl.class, QueryAcceptNotePayableImpl.class,
				CancleNotePayableImpl.class, QueryCancleNotePayableImpl.class, QueryReceiveNotePayableImpl.class,
				ReceiveNotePayableImpl.class, RegisterNotePayableImpl.class, QueryRegisterNotePayableImpl.class,
				QueryRevocationNotePayableImpl.class, RevocationNotePayableImpl.class,
				CancleNoteReceivableImpl.class, QueryCancleNoteReceivableImpl.class, DiscountNoteReceivableImpl.class,
				QueryDiscountNoteReceivableImpl.class, EndorseNoteReceivableImpl.class, QueryEndorseNoteReceivableImpl.class,
				PaymentNoteReceivableImpl.class, QueryPaymentNoteReceivableImpl.class, QuerySigninNoteReceivableImpl.class,
				SigninNoteReceivableImpl.class, NotePayableAdapterImpl.class, NoteRecivableAdapterImpl.class,
				NoteDetailAdapterImpl.class, kd.ebg.note.banks.cmbc.dc.services.news.detail.NoteDetailImpl.class,
				NoteHoldImpl.class, NoteInfoImpl.class,
				AcceptCodelessImpl.class, CanclePayableCodelessImpl.class, ReceivePayableCodelessImpl.class,
				RegisterImpl.class, QueryRegisterImpl.class, RevocationCodelessImpl.class, CodelessNotePayableAdapterImpl.class,
				QueryPayableImpl.class, CancleReceiveCodelessImpl.class, DiscountCodelessImpl.class,
				EndorseCodelessImpl.class, PaymentCodelessImpl.class, QuerySignCodelessImpl.class,
				SignCodelessImpl.class, CodelessNoteRecivableAdapterImpl.class, QueryReceiveCodelessImpl.class);
	}

	/**
	 * Batch and detail sequence IDs come from the same creator class, which implements both
	 * interfaces: batch IDs use Sequence.gen16Sequence and detail IDs use gen8Sequence.
	 */
	@Override
	public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
		return Lists.newArrayList(CMBC_DC_BankSeqIdCreator.class);
	}

	/**
	 * Returns a new single-entry list on each call, naming the same class used for batch IDs.
	 */
	@Override
	public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
		return Lists.newArrayList(CMBC_DC_BankSeqIdCreator.class);
	}

	/**
	 * Returns a new BankBusinessConfig on every call. Because that config declares no property
	 * items, this version adds no bank-specific properties.
	 */
	@Override
	public BankPropertyConfig getPropertyConfig() {
		return new BankBusinessConfig();
	}

}
