/*
 * Completes a NotePayableInfo before its query runs by choosing, from its sub-business type, the
 * implementation class name and package key that a subclass supplies. A default package key is set
 * first and is replaced only by a non-empty type-specific key. A missing implementation class
 * stops processing with a service exception. Then the chosen class is instantiated by reflection
 * to record its default query class name.
 */
package kd.ebg.note.business.notePayable.atomic;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 查询银行应付票据接口的预处理器
 *
 */
public abstract class AbstractNotePayablePretreatImpl implements INotePayablePretreat {

    protected abstract String getDefautPackageKey(NotePayableInfo notePayableInfo);

    protected abstract String getRemitAcceptImplClass();

    protected abstract String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo);

    protected abstract String getRemitReceiveImplClass();

    protected abstract String getRemitReceivePackageKey(NotePayableInfo notePayableInfo);

    protected abstract String getRemitRegisterImplClass();

    protected abstract String getRemitRegisterPackageKey(NotePayableInfo notePayableInfo);

    protected abstract String getRemitRevocationImplClass();

    protected abstract String getRemitRevocationPackageKey(NotePayableInfo notePayableInfo);

    protected abstract String getNoteCancleImplClass();

    protected abstract String getNoteCanclePackageKey(NotePayableInfo notePayableInfo);

    /**
     * The confirm hooks return null by default, so a remit_confirm request fails in setImplClass
     * unless a subclass overrides them.
     */
    protected String getRemitConfirmImplClass() {
        return null;
    }

    protected String getRemitConfirmPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    protected void setImplClass(NotePayableInfo notePayableInfo, String implClass, String subBizType) {
        // Throws on an empty class name; the message uses %S, so the type appears upper-cased,
        // e.g. "remit_confirm" becomes "REMIT_CONFIRM".
        if (StringUtils.isEmpty(implClass)) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("未找到%S业务的实现类型。",
                            "AbstractNotePayablePretreatImpl_3", "ebg-note-business"), subBizType));
        }

        notePayableInfo.setImplClassName(implClass);
    }

    protected void setPackageKey(NotePayableInfo notePayableInfo, String key) {
        // An empty key keeps the default package key that completeBusiImplInfo set earlier.
        if (!StringUtils.isEmpty(key)) {
            notePayableInfo.setPackageKey(key);
        }
    }

    @Override
    public void completeBusiImplInfo(NotePayableInfo notePayableInfo) {

        // 设置默认packageKey
        notePayableInfo.setPackageKey(getDefautPackageKey(notePayableInfo));

        // A null type fails with a NullPointerException at the first comparison, which calls
        // equals on subBizType itself.
        String subBizType = notePayableInfo.getSubBizType();
        String implClass = "";
        String id = "";
        if (subBizType.equals("remit_accept")) {// 查询应付电子票据接收信息服务
            implClass = this.getRemitAcceptImplClass();
            id = this.getRemitAcceptPackageKey(notePayableInfo);
        } else if (subBizType.equals("remit_receive")) {// 查询应付电子票据定向申请信息服务
            implClass = getRemitReceiveImplClass();
            id = this.getRemitReceivePackageKey(notePayableInfo);
        } else if (subBizType.equals("remit_register")) {// 查询应付电子票据登记信息服务
            implClass = this.getRemitRegisterImplClass();
            id = this.getRemitRegisterPackageKey(notePayableInfo);
        } else if (subBizType.equals("remit_revocation")) {// 查询应付电子票据撤回信息服务
            implClass = this.getRemitRevocationImplClass();
            id = this.getRemitRevocationPackageKey(notePayableInfo);
        } else if ("remit_cancle".equals(subBizType)) {// 查询应付电子票据作废服务
            implClass = this.getNoteCancleImplClass();
            id = this.getNoteCanclePackageKey(notePayableInfo);
        } else if (subBizType.equals("remit_confirm")) {// 应付电子票据保证信息确认
            implClass = this.getRemitConfirmImplClass();
            id = this.getRemitConfirmPackageKey(notePayableInfo);
        } else {
            // Any type not listed above is rejected here, with the type shown as given in the
            // message.
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("未找到%s业务的实现类型。",
                            "AbstractNotePayablePretreatImpl_2", "ebg-note-business"), subBizType));
        }

        setImplClass(notePayableInfo, implClass, subBizType);
        setPackageKey(notePayableInfo, id);

        // Must run after setImplClass, because it reads the class name just stored.
        setQueryImplClass(notePayableInfo);
    }

    /**
     * 适用于存在异步业务的类获取
     */
    protected void setQueryImplClass(NotePayableInfo notePayableInfo) {
        try {
            // The class must be loadable, have an accessible no-argument constructor and extend
            // AbstractNotePayableImpl; any failure, including the cast, is caught and leaves the
            // query class name as it was.
            AbstractNotePayableImpl anotePayable = (AbstractNotePayableImpl) Class
                    .forName(notePayableInfo.getImplClassName()).newInstance();
            notePayableInfo.setQueryImplClassName(anotePayable.defaultQueryClass().getName());
        } catch (Exception e) {

        }
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Returns true for any input.
        return true;
    }
}
