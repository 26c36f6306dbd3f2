/*
 * Fills in a note info's package key and implementation class names, chosen by its sub-business
 * type. completeBusiImplInfo first sets a default package key. It then maps the type through
 * per-type abstract hooks, overriding the key only when a hook returns one, and requiring a
 * non-empty class name. Last, it derives the query class name by instantiating that class
 * reflectively. An unrecognised type, or an empty class name from a hook, throws a service
 * exception.
 */
package kd.ebg.note.business.noteReceivable.atomic;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.model.NoteReceivableInfo;

public abstract class AbstractNoteReceivablePretreatImpl implements INoteReceivablePretreat {
    public void completeBusiImplInfo(NoteReceivableInfo noteReceivableInfo) {

        /**
         * 2.1 如果子类实现中未设置包缺省实现 ，使用父类默认设置
         */
        noteReceivableInfo.setPackageKey(getDefautPackageKey(noteReceivableInfo));

        /**
         * 2.2 根据业务类型标识设置业务包缺省加载实现及业务类
         *
         */
        String type = noteReceivableInfo.getSubBizType();
        String implClass = "";
        String packageKey = "";

        // A null sub-business type throws NullPointerException here, before the unknown-type
        // message can be built.
        if (type.equals("note_discount")) {
            packageKey = getNoteDiscountPackageKey(noteReceivableInfo);
            implClass = getNoteDiscountImplClass();
        } else if (type.equals("note_endorse")) {
            packageKey = getNoteEndoresePackageKey(noteReceivableInfo);
            implClass = getNoteEndoreseImplClass();
        } else if (type.equals("note_signin")) {
            packageKey = getNoteSignInPackageKey(noteReceivableInfo);
            implClass = getNoteSignInImplClass();
        } else if (type.equals("pledge_note")) {
            packageKey = getPledgeNotePackageKey(noteReceivableInfo);
            implClass = getPledgeNoteImplClass();
        } else if (type.equals("present_payment")) {
            packageKey = getPresentPaymentPackageKey(noteReceivableInfo);
            implClass = getPresentPaymentImplClass();
        } else if (type.equals("remove_pledge")) {
            packageKey = getRemovePledgePackageKey(noteReceivableInfo);
            implClass = getRemovePledgeImplClass();
        } else if ("note_discountAmount".equals(type)) {
            packageKey = getNoteDiscountAmountPackageKey(noteReceivableInfo);
            implClass = getNoteDiscountAmountImplClass();
        } else if ("note_cancle".equals(type)) {
            packageKey = getNoteCanclePackageKey(noteReceivableInfo);
            implClass = getNoteCancleImplClass();
        } else {

            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("未找到%s业务的实现类型。", "AbstractNoteReceivablePretreatImpl_2", "ebg-note-business", new Object[0]), type));
        }
        // Order matters: the implementation class name must be stored before setQueryImplClass
        // reads it back from the info.
        setPackageKey(noteReceivableInfo, packageKey);
        setImplClass(noteReceivableInfo, implClass, type);
        setQueryImplClass(noteReceivableInfo);
    }

    protected void setQueryImplClass(NoteReceivableInfo noteReceivableInfo) {
        try {
            // The class must have a public no-argument constructor and extend
            // AbstractNoteReceivableImpl. Otherwise the exception is swallowed and the query class
            // name stays unset.
            AbstractNoteReceivableImpl impl = (AbstractNoteReceivableImpl) Class.forName(noteReceivableInfo.getImplClassName()).newInstance();
            noteReceivableInfo.setQueryImplClassName(impl.defaultQueryClass().getName());
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * The package-key hooks get the info, so they can choose a key from its fields; the class
     * hooks do not. An empty key from a type-specific hook keeps this default, but an empty class
     * name makes setImplClass throw.
     */
    protected abstract String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo);

    protected abstract String getNoteDiscountPackageKey(NoteReceivableInfo noteReceivableInfo);

    protected abstract String getNoteDiscountImplClass();

    protected abstract String getNoteEndoresePackageKey(NoteReceivableInfo noteReceivableInfo);

    protected abstract String getNoteEndoreseImplClass();

    protected abstract String getNoteSignInPackageKey(NoteReceivableInfo noteReceivableInfo);

    protected abstract String getNoteSignInImplClass();

    protected abstract String getPledgeNotePackageKey(NoteReceivableInfo noteReceivableInfo);

    protected abstract String getPledgeNoteImplClass();

    protected abstract String getPresentPaymentPackageKey(NoteReceivableInfo noteReceivableInfo);

    protected abstract String getPresentPaymentImplClass();

    protected abstract String getRemovePledgePackageKey(NoteReceivableInfo noteReceivableInfo);

    protected abstract String getRemovePledgeImplClass();

    protected abstract String getNoteDiscountAmountPackageKey(NoteReceivableInfo noteReceivableInfo);

    protected abstract String getNoteDiscountAmountImplClass();

    protected abstract String getNoteCanclePackageKey(NoteReceivableInfo noteReceivableInfo);

    protected abstract String getNoteCancleImplClass();

    protected void setPackageKey(NoteReceivableInfo noteReceivableInfo, String packageKey) {
        // Empty or null keys are ignored, so the earlier default stays in place.
        if (!StringUtils.isEmpty(packageKey))
            noteReceivableInfo.setPackageKey(packageKey);
    }

    protected void setImplClass(NoteReceivableInfo noteReceivableInfo, String implClass, String type) {
        // For example, if getNoteCancleImplClass returns "" for type "note_cancle", this throws
        // with the same "not found" message as an unknown type.
        if (StringUtils.isEmpty(implClass)) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("未找到%s业务的实现类型。", "AbstractNoteReceivablePretreatImpl_2", "ebg-note-business", new Object[0]), type));
        }
        noteReceivableInfo.setImplClassName(implClass);
    }

    /**
     * Accepts every note info unconditionally.
     */
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }
}
