/*
 * Holds the string codes for the note business types and note operations, such as endorsement,
 * discount, sign-in, pledge, recourse, acceptance and cancellation. They are plain constants with
 * no behaviour.
 */
package kd.ebg.note.business.notePayable.util;

public class NoteConstants {

    /**
     * Same string as the bizName notePayable used when the note-payable atomics are registered.
     */
    public static final String NOTE_BIZTYPE_PAYABLE = "notePayable";//汇票
    public static final String NOTE_BIZTYPE_RECEIVABLE = "noteReceivable";//汇票
    public static final String NOTE_ENDORSE_TYPE = "note_endorse";//背书
    public static final String NOTE_DISCOUNT_TYPE = "note_discount";//贴现
    public static final String NOTE_DISCOUNTAMOUNT_TYPE = "note_discountAmount";//贴现发生额
    public static final String NOTE_SIGNIN_TYPE = "note_signin";//签收
    public static final String PRESENT_PAYMENT_TYPE = "present_payment";//付款提示
    public static final String PLEDGE_NOTE_TYPE = "pledge_note";//票据质押
    public static final String REMOVE_PLEDGE_TYPE = "remove_pledge";//票据质押解除
    public static final String NOTE_REVOCATION_TYPE = "note_revocation";//汇票追索
    public static final String REMIT_REGISTER_TYPE = "remit_register";//汇款登记
    public static final String REMIT_REVOCATION_TYPE = "remit_revocation";//汇票撤回
    public static final String REMIT_ACCEPT_TYPE = "remit_accept";//汇票承兑
    public static final String REMIT_RECEIVE_TYPE = "remit_receive";//汇票请求收票
    public static final String NOTE_CANCLE_TYPE = "note_cancle";//汇票注销/挂失
    /**
     * Maps to remit_cancle, which is a different code from note_cancle on the line above.
     */
    public static final String NOTE_PAYABLE_CANCLE_TYPE = "remit_cancle";//汇票作废
    /**
     * This code and the three after it have no _type suffix, unlike most codes above.
     */
    public static final String NOTE_REPLY = "reply";//复核
    public static final String NOTE_HOLD = "hold";//止付
    public static final String NOTE_INFO = "info";//票据信息查询
    public static final String NOTE_PREREGISTER = "preRegister";//银企联登记
}
