/*
 * Chooses the implementation class name a note detail request should carry, based on the header's
 * sub-business type. "reply", "preRegister", "hold" and "info" each map to one abstract getter
 * that a bank subclass supplies, and completeBusiImplInfo stores the chosen name through
 * setImplClass.
 */
package kd.ebg.note.business.noteDetail.atomic;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public abstract class AbstractNoteDetailPretreatImpl implements INoteDetailPretreat {
    public AbstractNoteDetailPretreatImpl() {
    }

    /**
     * Any other sub-type fails with a service exception naming it. A null sub-type or header
     * throws on the first dereference, before any getter runs.
     */
    public void completeBusiImplInfo(NoteDetailRequest noteDetailRequest) {
        String subBizType = noteDetailRequest.getHeader().getSubBizType();
        String implClass = "";
        if (subBizType.equals("reply")) {
            implClass = this.getReplyClass();
        } else if (subBizType.equals("preRegister")) {
            implClass = this.getPreClass();
        } else if (subBizType.equals("hold")) {
            implClass = this.getHoldClass();
        } else {
            if (!subBizType.equals("info")) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未找到%s业务的实现类型。", "AbstractNoteDetailPretreatImpl_2", "ebg-note-business", new Object[0]), subBizType));
            }

            implClass = this.getInfoClass();
        }

        this.setImplClass(noteDetailRequest, implClass, subBizType);
    }

    protected abstract String getPreClass();

    protected abstract String getReplyClass();

    protected abstract String getHoldClass();

    protected abstract String getInfoClass();

    /**
     * Rejects an empty class name with the same not-found error as an unknown sub-type, instead of
     * storing it.
     */
    protected void setImplClass(NoteDetailRequest noteDetailRequest, String implClass, String subBizType) {
        if (StringUtils.isEmpty(implClass)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未找到%s业务的实现类型。", "AbstractNoteDetailPretreatImpl_2", "ebg-note-business", new Object[0]), subBizType));
        } else {
            noteDetailRequest.setImplClassName(implClass);
        }
    }
}
