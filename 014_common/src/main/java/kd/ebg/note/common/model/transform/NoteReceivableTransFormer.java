/*
 * Maps note receivable records to and from "note_receivable" rows through one eagerly created
 * instance. The constructor passes the entity name, the record class, a factory for empty records,
 * the column list and an alias map to InfoTransFormer, and the public methods only forward to its
 * pack and trans. The column list shares most columns with the payable list. It adds discount,
 * redemption, submit-tracking and settlement columns, and it lacks isacceptsamebank, auto_accept
 * and auto_receive.
 */
package kd.ebg.note.common.model.transform;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * Converts between NoteReceivableInfo and rows of the "note_receivable" entity. The columns are
 * those NoteReceivableInfoRepository loads; each maps to the field of the same name without
 * underscores, case ignored, except the four listed as aliases. updateWithVersion (inherited) saves
 * with optimistic locking on "version".
 */
public class NoteReceivableTransFormer extends InfoTransFormer<NoteReceivableInfo> {

    /**
     * Unlike the payable class, this one offers no columns() accessor, so the constant is read
     * only by the constructor call below.
     */
    private static final String COLUMNS = "status,id,ebg_id,version,custom_id,bank_version_id,bank_login_id,biz_type,sub_biz_type,impl_class_name,query_impl_class_name,package_key,"
            + "total_count,total_amount,batch_seq_id,detail_seq_id,detail_biz_no,insert_batch_seq,insert_time,"
            + "request_seq,request_time,update_time,update_batch_seq,update_operation,bill_no,rate_type,"
            + "discount_rate,discount_amount,loan_amount,other_info,operation_code,operation_name,"
            + "amount,currency,draft_type,transfer_flag,keep_flag,contract_no,booking_date,due_date,"
            + "issue_date,note_status,explanation,drawer_acc_no,drawer_acc_name,drawer_bank_cnaps,"
            + "drawer_bank_name,drawer_bank_address,drawer_acc_countrys,drawer_acc_province,drawer_acc_city,"
            + "drawer_ratings,drawer_agency,drawer_due_date,acceptor_acc_no,acceptor_acc_name,acceptor_bank_cnaps,"
            + "acceptor_bank_name,acceptor_bank_address,acceptor_acc_country,acceptor_acc_province,acceptor_acc_city,"
            + "payee_acc_no,payee_acc_name,payee_bank_name,payee_bank_cnaps,payee_bank_address,payee_country,"
            + "payee_province,payee_city,bank_ref_key,bank_ref_date,pay_agency,redemption_s_date,redemption_e_date,"
            + "dis_red_rate,increase_rate,add_day,status_name,status_msg,bank_status,bank_msg,error_msg,bak_status,"
            + "bak_status_name,bak_status_msg,bak_bank_status,bak_bank_msg,bak_error_msg,"
            + "package_time,bank_batch_seq_id,bank_detail_seq_id,bank_serial_no,last_submit_time,"
            + "last_submit_request_seq,submit_count,submit_success_time,last_sync_time,last_sync_request_seq,sync_count,pay_finish_time,"
            + "to_give_up,impa_type,obssid,query_type,sequence,reserved1,reserved2,reserved3,reserved4,discount_type,discount_accno,discount_accname,"
            + "rqstserialno,rspserialno,isnewecds,grdbag,startno,endno,cirstatus,interest,subrange,totalsize,ispayeesamebank,draftamount,batchtotalamount,settleway,cleartype";

    /**
     * Created when the class initialises, so the constructor's work happens once per class loader.
     */
    private static final NoteReceivableTransFormer INSTANCE = new NoteReceivableTransFormer();

    private NoteReceivableTransFormer() {
        // For example, drawer_due_date goes to drawerCreditRatingsDueDate rather than
        // drawerDueDate. Map.of throws on a repeated key, which would stop INSTANCE from being
        // created.
        super("note_receivable", NoteReceivableInfo.class, NoteReceivableInfo::new, COLUMNS,
                Map.of("drawer_acc_countrys", "drawerAccCountry", "drawer_ratings", "drawerCreditRatings",
                        "drawer_agency", "drawerCreditRatingsAgency", "drawer_due_date", "drawerCreditRatingsDueDate"));
    }

    public static NoteReceivableTransFormer getInstance() {
        return INSTANCE;
    }

    public NoteReceivableInfo packNoteReceivable(DynamicObject dynamicObject) {
        return pack(dynamicObject);
    }

    /**
     * Gives trans only the record, unlike the two-argument form below, which fills an object the
     * caller supplies.
     */
    public DynamicObject transNoteReceivable(NoteReceivableInfo info) {
        return trans(info);
    }

    /**
     * Writes every column of the record into the given object, nulls included, and returns it.
     */
    public DynamicObject transNoteReceivable(DynamicObject dynamicObject, NoteReceivableInfo info) {
        return trans(dynamicObject, info);
    }
}
