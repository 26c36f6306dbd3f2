/*
 * Stores and reads receivable note records in the note_receivable entity. Each find method loads
 * rows matching a filter and turns every row into a NoteReceivableInfo through the shared
 * transformer instance. Save sorts records by whether their id is already stored, then inserts the
 * new ones before updating the existing ones. Insert copies the generated ids back onto the
 * records, and update hands the records to the transformer's version-aware write.
 */
package kd.ebg.note.common.model.repository;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.common.model.transform.NoteReceivableTransFormer;

import org.springframework.stereotype.Component;

@Component
public class NoteReceivableInfoRepository {

    EBGLogger log = EBGLogger.getInstance().getLogger(NoteReceivableInfoRepository.class);

    /**
     * Entity name used by every load, count, exists and new-object call in this class.
     */
    private final String RECEIVABLE_ENTITY = "note_receivable";
    /**
     * Comma-separated properties the find methods ask load to fill on each DynamicObject before
     * packNoteReceivable reads it.
     */
    private final String SELECT_ALL_PROPERTIES = "status,id,ebg_id,version,custom_id,bank_version_id,bank_login_id,biz_type,sub_biz_type,impl_class_name,query_impl_class_name,package_key,"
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
     * Returns every record of one batch, or an empty list when none match, in the order load gives
     * them.
     */
    public List<NoteReceivableInfo> findByBatchSeqId(String batchSeqId) {
        kd.bos.orm.query.QFilter filter = kd.bos.orm.query.QFilter.of("batch_seq_id = ?", batchSeqId);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(RECEIVABLE_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        List<NoteReceivableInfo> paymentInfos = new ArrayList<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            paymentInfos.add(NoteReceivableTransFormer.getInstance().packNoteReceivable(dynamicObject));
        }
        return paymentInfos;
    }

    public long countByBatchSeqId(String batchSeqId) {
        kd.bos.orm.query.QFilter filter = kd.bos.orm.query.QFilter.of("batch_seq_id = ?", batchSeqId);
        // Selects only id, because the rows are counted and never read.
        DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName(), RECEIVABLE_ENTITY, "id", filter.toArray(), "");
        try {
            return ds.count("id", false);
        } finally {
            ds.close();
        }
    }

    /**
     * Same load-and-pack path as findByBatchSeqId, but it matches the bank-side batch id instead.
     */
    public List<NoteReceivableInfo> findByBankBatchSeqId(String bankBatchSeqId) {
        kd.bos.orm.query.QFilter filter = kd.bos.orm.query.QFilter.of("bank_batch_seq_id = ?", bankBatchSeqId);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(RECEIVABLE_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        List<NoteReceivableInfo> paymentInfos = new ArrayList<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            paymentInfos.add(NoteReceivableTransFormer.getInstance().packNoteReceivable(dynamicObject));
        }
        return paymentInfos;
    }

    public void findById(String id) {

    }

    /**
     * Returns the same list it was given, so records that were inserted now carry their generated
     * ids. For example, with ids 5 and 9 where only 5 is stored, 9 is inserted and 5 is updated.
     */
    public List<NoteReceivableInfo> save(List<NoteReceivableInfo> noteReceivableInfos) {
        List<NoteReceivableInfo> insertList = new ArrayList<>();
        List<NoteReceivableInfo> updateList = new ArrayList<>();
        // records whose id already exists are updated, the rest inserted
        for(NoteReceivableInfo info:noteReceivableInfos){
            Long id = info.getId();
            // Runs one existence query per record, so a list of n records costs n lookups before
            // any write.
            if (QueryServiceHelper.exists(RECEIVABLE_ENTITY, id)){
                updateList.add(info);
            }else{
                insertList.add(info);
            }
        }
        // Inserts run before updates. Both helpers return at once on an empty list, so a batch
        // that is all new or all existing skips the other step.
        insertAll(insertList);
        updateAll(updateList);
        return noteReceivableInfos;
    }

    /**
     * Does nothing for an empty list. Otherwise it converts each record to a new DynamicObject,
     * saves them all in one call, and writes the generated ids back.
     */
    public void insertAll(List<NoteReceivableInfo> Infos) {
        if (Infos.size() > 0) {
            List<DynamicObject> dynamicObjectList = new ArrayList<>(Infos.size());
            for (NoteReceivableInfo paymentInfo : Infos) {
                dynamicObjectList.add(NoteReceivableTransFormer.getInstance().transNoteReceivable(paymentInfo));
            }
            DynamicObject[] dynamicObjects = dynamicObjectList.toArray(new DynamicObject[Infos.size()]);
            log.info("待插入应付票据记录：{}条", Infos.size());
            try {
                Object[] objs = SaveServiceHelper.save(dynamicObjects);
                // Ids are matched by position, which assumes save returns objects in the same
                // order as the input. For example, the id of objs[1] is set on the second record.
                for (int i = 0; i < objs.length; i++) {
                    DynamicObject dynamicObject = (DynamicObject) objs[i];
                    Infos.get(i).setId(dynamicObject.getLong("id"));
                }
                log.info("付款记录插入完成");
            } catch (Exception e) {
                log.error("付款记录插入失败");
                // Any failure in the save or the id write-back is logged and rethrown as the
                // platform service exception.
                throw EBExceiptionUtil.serviceException(e);
            }
        }
    }
    /**
     * Synchronized on this instance, so two callers of the same repository never run update
     * batches at the same time.
     */
    public synchronized void updateAll(List<NoteReceivableInfo> paymentInfos) {
        if (paymentInfos.size() > 0) {
            try {
                List<DynamicObject> dynamicObjectList = new ArrayList<>(paymentInfos.size());
                for (NoteReceivableInfo paymentInfo : paymentInfos) {
                    // A fresh empty object per record is filled by the transformer, which keeps
                    // dynamicObjects index-aligned with paymentInfos for the versioned update.
                    DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(RECEIVABLE_ENTITY);
                    dynamicObjectList.add(NoteReceivableTransFormer.getInstance().transNoteReceivable(dynamicObject, paymentInfo));
                }
                DynamicObject[] dynamicObjects = dynamicObjectList.toArray(new DynamicObject[paymentInfos.size()]);
                log.info("待更新付款记录：{}条", paymentInfos.size());
                // The transformer receives both the built objects and the original records and
                // performs the actual version-checked write.
                NoteReceivableTransFormer.getInstance().updateWithVersion(dynamicObjects, paymentInfos);
                log.info("付款记录更新完成");
            } catch (Exception e) {
                log.error("付款记录更新失败" + e.getStackTrace());
                throw EBExceiptionUtil.serviceException(e);
            }
        }
    }

    /**
     * Single-record form of save. It does one existence check and then goes through the same
     * insertAll or updateAll path.
     */
    public NoteReceivableInfo save(NoteReceivableInfo noteReceivableInfo) {
        Long id = noteReceivableInfo.getId();
        List<NoteReceivableInfo> insertList = new ArrayList<>();
        List<NoteReceivableInfo> updateList = new ArrayList<>();
        if (QueryServiceHelper.exists(RECEIVABLE_ENTITY, id)){
            updateList.add(noteReceivableInfo);
        }else{
            insertList.add(noteReceivableInfo);
        }
        insertAll(insertList);
        updateAll(updateList);
        return noteReceivableInfo;
    }


    /**
     * Both ids must match. The result is still a list and is empty when nothing matches.
     */
    public List<NoteReceivableInfo> findByBatchSeqIDAndDetailSeqID(String batchSeqID, String detailSeqID) {
        kd.bos.orm.query.QFilter filter = kd.bos.orm.query.QFilter.of("batch_seq_id = ? and detail_seq_id = ?", batchSeqID, detailSeqID);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(RECEIVABLE_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        List<NoteReceivableInfo> paymentInfos = new ArrayList<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            paymentInfos.add(NoteReceivableTransFormer.getInstance().packNoteReceivable(dynamicObject));
        }
        return paymentInfos;
    }
}
