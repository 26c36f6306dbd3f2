/*
 * Maps note payable records to and from rows of the "note_payable" entity through one shared
 * instance. The constructor hands InfoTransFormer the entity name, the record class, a factory for
 * empty records, the column list and a column-to-field alias map. The public methods only pass
 * through to its pack, which goes from a loaded row to a record, and its trans, which goes from a
 * record to a row.
 */
package kd.ebg.note.common.model.transform;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * Converts between NotePayableInfo and rows of the "note_payable" entity; column names follow those
 * of "note_receivable" for the fields both records have.
 */
public class NotePayableTransFormer extends InfoTransFormer<NotePayableInfo> {

    /**
     * The payable list has no drawer_agency or drawer_due_date, so the alias map below names only
     * the two aliased columns that do appear here. columns() returns this same string, so loads
     * and conversions share one list.
     */
    private static final String COLUMNS = "status,id,ebg_id,version,custom_id,bank_version_id,bank_login_id,biz_type,sub_biz_type,impl_class_name,query_impl_class_name,package_key,"
            + "total_count,total_amount,batch_seq_id,detail_seq_id,detail_biz_no,insert_batch_seq,insert_time,"
            + "request_seq,request_time,update_time,bill_no,other_info,operation_code,"
            + "amount,currency,draft_type,transfer_flag,keep_flag,contract_no,booking_date,due_date,"
            + "issue_date,note_status,explanation,drawer_acc_no,drawer_acc_name,drawer_bank_cnaps,"
            + "drawer_bank_name,drawer_bank_address,drawer_acc_countrys,drawer_acc_province,drawer_acc_city,"
            + "drawer_ratings,acceptor_acc_no,acceptor_acc_name,acceptor_bank_cnaps,"
            + "acceptor_bank_name,acceptor_bank_address,acceptor_acc_country,acceptor_acc_province,acceptor_acc_city,"
            + "payee_acc_no,payee_acc_name,payee_bank_name,payee_bank_cnaps,"
            + "payee_province,payee_city,bank_ref_key,bank_ref_date,status_name,status_msg,bank_status,bank_msg,error_msg,bak_status,"
            + "bak_status_msg,bank_batch_seq_id,bank_detail_seq_id,bank_serial_no,"
            + "submit_success_time,last_sync_time,last_sync_request_seq,sync_count,pay_finish_time,"
            + "obssid,query_type,sequence,reserved1,reserved2,reserved3,reserved4,"
            + "rqstserialno,rspserialno,isnewecds,grdbag,startno,endno,cirstatus,subrange,totalsize,ispayeesamebank,batchtotalamount,"
            + "isacceptsamebank,auto_accept,auto_receive";

    private static final NotePayableTransFormer INSTANCE = new NotePayableTransFormer();

    private NotePayableTransFormer() {
        // Map.of throws on a repeated key, so a duplicate alias would stop INSTANCE from being
        // created when the class loads.
        super("note_payable", NotePayableInfo.class, NotePayableInfo::new, COLUMNS,
                Map.of("drawer_acc_countrys", "drawerAccCountry", "drawer_ratings", "drawerCreditRatings"));
    }

    /**
     * The constructor is private, so this is the only way to reach a converter.
     */
    public static NotePayableTransFormer getInstance() {
        return INSTANCE;
    }

    /**
     * The comma-separated column list, for loads that must bring back every mapped column.
     */
    public static String columns() {
        return COLUMNS;
    }

    public NotePayableInfo packNotePayable(DynamicObject dynamicObject) {
        return pack(dynamicObject);
    }

    public DynamicObject transNotePayable(NotePayableInfo info) {
        return trans(info);
    }

    /**
     * Hands trans the caller's object along with the record, whereas the one-argument form gives
     * trans only the record.
     */
    public DynamicObject transNotePayable(DynamicObject dynamicObject, NotePayableInfo info) {
        return trans(dynamicObject, info);
    }
}
