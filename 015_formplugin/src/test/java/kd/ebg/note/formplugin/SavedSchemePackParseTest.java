/*
 * Builds a complete payable scheme only through the form plug-in: samples are imported, nodes
 * typed, bank-enterprise fields picked, the response mapped and code rules attached. After saving
 * it, the test sets the EB context for the scheme's bank version and business. The packing step
 * must then select this scheme and produce the expected XML for two notes, and parsing must match
 * a reordered response back to those notes. Row indices follow the import order, and parsing
 * relies on the rules chosen in the form.
 */
package kd.ebg.note.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.RecordingFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.note.business.PackerUtil.PackerUtil;
import kd.ebg.note.business.ParserUtil.ParseUtil;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.utils.BeanFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 5: a scheme made and saved through the form plug-ins is the one 013's codeless packing and parsing use. */
class SavedSchemePackParseTest {

    @AfterEach
    void clearContext() {
        // The context is thread state set by the test, so it is cleared after each test to keep it
        // from reaching the next one.
        EBContext.destroy();
    }

    @Test
    void schemeSavedByTheFormsPacksAndParses() throws Exception {
        BeanFactory.getInstance().init();
        // The bank version FORMS5_DC is the one set in the context later, which is how packing
        // finds this scheme.
        DynamicObject group = SchemeForms.group("FORMS5_DC.payable");
        // Out code 0000 maps to MIDDLE, while inner codes 00 and 01 decide SUCCESS and FAIL.
        SchemeForms.store("ebg_code_judgings", "code", "0000", "result", "MIDDLE", "type", "out_stat", "group", group.getPkValue());
        SchemeForms.store("ebg_code_judgings", "code", "00", "result", "SUCCESS", "type", "inner_stat", "group", group.getPkValue());
        SchemeForms.store("ebg_code_judgings", "code", "01", "result", "FAIL", "type", "inner_stat", "group", group.getPkValue());
        RecordingFormView view = SchemeForms.open(group, null);
        IDataModel model = view.getModel();
        model.setValue("biz_type_number", "notePayable");
        model.setValue("trans_code", "F5ACPT");
        model.setValue("contenttype", "xml");

        // request: imported from a sample, then each node typed and given its source
        importSample(view, "import_request", "request", "<Request><Head><TransCode>F5ACPT</TransCode><BatchNo>B</BatchNo></Head>"
                + "<Body><Item><SeqNo>1</SeqNo><BillNo>2</BillNo><Amount>3</Amount></Item></Body></Request>");
        // The request rows are Request 0, Head 1, TransCode 2, BatchNo 3, Body 4, Item 5, SeqNo 6,
        // BillNo 7 and Amount 8, so index 5 makes Item repeat.
        model.setValue("paramnode", "repeat_node", 5);
        // Indexed by row: BatchNo, SeqNo, BillNo and Amount take note fields, while TransCode has
        // null and keeps its sample value through the default source.
        String[] fields = {null, null, null, "bankBatchSeqId", null, null, "bankDetailSeqId", "billNo", "amount"};
        for (int row : new int[]{2, 3, 6, 7, 8}) {
            model.setValue("paramnode", "business_node", row);
            model.setValue("must", 1, row);
            model.setValue("ebgparam_source", fields[row] == null ? "default" : "ebg_field", row);
            if (fields[row] != null) {
                pickEbgField(view, row, fields[row]);
            }
        }

        // response: imported, typed, mapped to the note's fields; code rules picked in the group
        importSample(view, "import_response", "response", "<Response><Head><RetCode>0000</RetCode><RetMsg>ok</RetMsg></Head>"
                + "<Body><Item><BillNo>2</BillNo><Status>00</Status><RefNo>R</RefNo></Item></Body></Response>");
        // The response rows line up the same way: RetCode 2, RetMsg 3, Item 5, BillNo 6, Status 7
        // and RefNo 8.
        model.setValue("rsp_paramnode", "repeat_node", 5);
        for (int row : new int[]{2, 3, 6, 7, 8}) {
            model.setValue("rsp_paramnode", "business_node", row);
        }
        model.setValue("rsp_code_field", "out_code", 2);
        model.setValue("rsp_code_field", "out_msg", 3);
        model.setValue("rsp_code_field", "inner_code", 7);
        assertTrue(comboValues(view, "rsp_match").contains("billNo") && comboValues(view, "rsp_ebgparam").contains("bankRefKey"));
        // BillNo is the field that pairs response items with notes, and RefNo fills bankRefKey.
        model.setValue("rsp_match", "billNo", 6);
        model.setValue("rsp_ebgparam", "bankRefKey", 8);
        // One rule row is added for each rule the out-status picker lists for this group.
        for (DynamicObject rule : pick(view, "rsp_out_judgings")) {
            model.setValue("rsp_out_judgings", rule, SchemeForms.addRow(view, "rspcode_outentity"));
        }
        for (DynamicObject rule : pick(view, "rsp_inner_judgings")) {
            model.setValue("rsp_inner_judgings", rule, SchemeForms.addRow(view, "rspcode_innerentity"));
        }
        // If the save fails, the tips are shown as the assertion message.
        assertTrue(view.invokeOperation("save"), view.getTips().toString());

        EBContext.setContext(EBContext.builder().customID("T5").bankVersionID("FORMS5_DC").bankLoginID("L5").bizName("notePayable").build());
        BankNotePayableRequest request = new BankNotePayableRequest();
        request.setNotePayableInfoList(List.of(note("S1", "6100001", "1200.00"), note("S2", "6100002", "80")));
        String packed = PackerUtil.packerPayable(request, new HashMap<>(), "F5ACPT", "yyyyMMdd");
        // The scheme the packer loaded into the context is the one just saved.
        assertEquals(model.getValue("number"), EBContext.getContext().getCodeLess().getNumber());
        // Each note produces one Item, and both carry batch F5B. Amounts keep the scale of their
        // BigDecimal (1200.00 and 80), and the declared encoding is GBK.
        assertEquals(String.join("\r\n", "<?xml version=\"1.0\" encoding=\"GBK\"?>", "<Request>", "  <Head>",
                "    <TransCode>F5ACPT</TransCode>", "    <BatchNo>F5B</BatchNo>", "  </Head>", "  <Body>",
                "    <Item>", "      <SeqNo>S1</SeqNo>", "      <BillNo>6100001</BillNo>", "      <Amount>1200.00</Amount>", "    </Item>",
                "    <Item>", "      <SeqNo>S2</SeqNo>", "      <BillNo>6100002</BillNo>", "      <Amount>80</Amount>", "    </Item>",
                "  </Body>", "</Request>", ""), packed);

        // The items come back in the reverse order and with different statuses, so a correct
        // result proves matching by BillNo rather than by position.
        String answer = "<Response><Head><RetCode>0000</RetCode><RetMsg>received</RetMsg></Head><Body>"
                + "<Item><BillNo>6100002</BillNo><Status>01</Status><RefNo>R-S2</RefNo></Item>"
                + "<Item><BillNo>6100001</BillNo><Status>00</Status><RefNo>R-S1</RefNo></Item></Body></Response>";
        List<NotePayableInfo> parsed = ParseUtil.parsePayable(request.getNotePayableInfoList(), answer);
        // The results follow the request's order: S1 has status 00, so SUCCESS, and S2 has status
        // 01, so FAIL, even though out code 0000 maps to MIDDLE.
        assertEquals(PaymentState.SUCCESS.getId(), parsed.get(0).getStatus());
        assertEquals("R-S1", parsed.get(0).getBankRefKey());
        assertEquals(PaymentState.FAIL.getId(), parsed.get(1).getStatus());
        assertEquals("R-S2", parsed.get(1).getBankRefKey());
    }

    private static void importSample(RecordingFormView view, String operation, String source, String xml) {
        // The import page will be the next shown form, so its index is the current count.
        int shown = view.getShownForms().size();
        view.invokeOperation(operation);
        view.closeForm(view.getShownForms().get(shown), "{\"source\":\"" + source + "\",\"paramStr\":\"" + xml + "\"}");
    }

    /** Clicks the row's bank-enterprise field and picks the parameter with this key in the picker list. */
    private static void pickEbgField(RecordingFormView view, int row, String key) {
        ((EntryGrid) view.getControl("bodyentryentity")).fireCellClick("ebg_field", row);
        // The picker opened by the click is the last form shown.
        ListShowParameter picker = (ListShowParameter) view.getShownForms().get(view.getShownForms().size() - 1);
        // Narrows the picker's own filter to one parameter key, so queryOne finds the id the user
        // would pick.
        QFilter filter = picker.getListFilterParameter().getFilter().and(new QFilter("number", "=", key));
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        picked.add(new ListSelectedRow(QueryServiceHelper.queryOne("ebg_field", "id", filter.toArray()).getPkValue()));
        view.closeForm(picker, picked);
    }

    /** Everything the base-data picker of this field lists. */
    private static List<DynamicObject> pick(RecordingFormView view, String field) {
        // Fires the field's F7 event and queries the code rules with the list filter that event
        // set.
        ListShowParameter list = (ListShowParameter) ((BasedataEdit) view.getControl(field)).fireBeforeF7Select().getFormShowParameter();
        return QueryServiceHelper.query("ebg_code_judgings", null, list.getListFilterParameter().getFilter().toArray());
    }

    private static List<String> comboValues(RecordingFormView view, String combo) {
        return ((ComboEdit) view.getControl(combo)).getComboItems().stream().map(i -> i.getValue()).toList();
    }

    private static NotePayableInfo note(String seq, String billNo, String amount) {
        NotePayableInfo info = new NotePayableInfo();
        // All notes share one batch id, which the BatchNo node reads from each note.
        info.setBankBatchSeqId("F5B");
        info.setBankDetailSeqId(seq);
        info.setBillNo(billNo);
        info.setAmount(new BigDecimal(amount));
        return info;
    }
}
