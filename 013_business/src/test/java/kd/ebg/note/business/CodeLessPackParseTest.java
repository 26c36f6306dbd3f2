/*
 * Saves codeless scheme records once, then packs notes with a plug-in that supplies only a
 * transaction code and parses a synthetic bank answer back into note states. storeScheme builds
 * the records before any test: a group, two judging conditions, and the schemes for ACPT01 (full
 * request and response mapping) and ACPT02 (packing only). Each test sets EBContext first, because
 * packing looks up the scheme through it, and clearContext destroys it afterwards. The helpers at
 * the end build DynamicObject rows from alternating name/value arguments and save them where a
 * record id must be referenced.
 */
package kd.ebg.note.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.business.ParserUtil.XmlToMapUtil;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.atomic.codeless.CodeLessAbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.utils.BeanFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A codeless scheme stored in the host data stand-in drives a bank plug-in built like the 006/009
 * ones (it only names its transaction code): the request is packed from the notes, one node's
 * value chosen by a judging condition run by the JS engine, and the bank's answer is parsed back
 * into each note's state by the scheme's response mapping and code rules.
 */
class CodeLessPackParseTest {

    /**
     * The plug-in keeps only its constructor's code as bizCode; everything else comes from the
     * codeless base class and the stored scheme.
     */
    static class AcceptPlugin extends CodeLessAbstractNotePayableImpl {
        /**
         * Matched against the scheme's trans_code; ACPT99 has no scheme, so packing fails with an
         * exception whose message names it.
         */
        private final String code;

        AcceptPlugin(String code) {
            this.code = code;
        }

        public int getBatchSize() { return 10; }
        public Class<? extends IQueryNotePayable> defaultQueryClass() { return null; }
        public String getDeveloper() { return "test"; }
        public String getBizCode() { return code; }
        public String getBizDesc() { return "accept"; }
    }

    @BeforeAll
    static void storeScheme() throws Exception {
        BeanFactory.getInstance().init();
        // The group's long number starts with CODELESS_DC, the bank version each test puts in
        // EBContext; both schemes point at this group's id.
        DynamicObject group = save(obj("note_bank_app_list", "longnumber", "CODELESS_DC.payable"));
        // Level: BIG when amount > "1000" and draftType = "AC01", else SMALL. PackerCommon quotes both
        // operands, so JS compares them as text: the amounts here have the threshold's digit count.
        DynamicObject level = save(obj("ebg_judging_conditions", "number", "JC-LEVEL", "name", "amount level",
                "entryentity", rows(obj("entry", "id", 1L, "ebgparam_source", "default", "value", "BIG",
                        "subentryentity", rows(
                                obj("sub", "ebgparam_source", "ebg_field", "ebg_field", field("amount"), "filter_compare", ">", "value", "1000", "filter_link", "&&"),
                                obj("sub", "ebgparam_source", "ebg_field", "ebg_field", field("draftType"), "filter_compare", "=", "value", "AC01", "filter_link", "&&")))),
                "notvalid_source", "default", "notvalid_value", "SMALL"));
        // Request nodes form a tree by id and pid: Head under Request, and Item repeated once per
        // note under Body. In the answer, Item rows are matched to notes by billNo, so position
        // does not matter. RetCode and RetMsg feed the outer rules, and 0000 gives MIDDLE, so each
        // Item's Status decides through the inner rules (00 gives SUCCESS, 01 gives FAIL). RefNo
        // fills bankRefKey.
        save(obj("ebg_code_less", "number", "CL-ACPT01", "group", group.get("id"), "trans_code", "ACPT01",
                "biz_type_number", "notePayable", "contenttype", "xml", "is_fileupload", false,
                "bodyentryentity", rows(
                        node(1, 0, "Request", "structure_node"),
                        node(2, 1, "Head", "structure_node"),
                        node(3, 2, "TransCode", "business_node", "ebgparam_source", "default", "example", "ACPT01"),
                        node(4, 2, "BatchNo", "business_node", "ebgparam_source", "ebg_field", "ebg_field", field("bankBatchSeqId")),
                        node(5, 1, "Body", "structure_node"),
                        node(6, 5, "Item", "repeat_node"),
                        node(7, 6, "SeqNo", "business_node", "ebgparam_source", "ebg_field", "ebg_field", field("bankDetailSeqId")),
                        node(8, 6, "BillNo", "business_node", "ebgparam_source", "ebg_field", "ebg_field", field("billNo")),
                        node(9, 6, "Amount", "business_node", "ebgparam_source", "ebg_field", "ebg_field", field("amount")),
                        node(10, 6, "DueDate", "business_node", "ebgparam_source", "ebg_field", "ebg_field", field("dueDate")),
                        node(11, 6, "Level", "business_node", "ebgparam_source", "judging_condition", "judging_conditions", level.get("id")),
                        node(12, 6, "Remark", "business_node", "ebgparam_source", "ebg_field", "ebg_field", field("explanation"), "must", 0)),
                "rspbody_entryentity", rows(
                        rsp(1, 0, "Response", "structure_node"),
                        rsp(2, 1, "Head", "structure_node"),
                        rsp(3, 2, "RetCode", "business_node", "rsp_code_field", "out_code"),
                        rsp(4, 2, "RetMsg", "business_node", "rsp_code_field", "out_msg"),
                        rsp(5, 1, "Body", "structure_node"),
                        rsp(6, 5, "Item", "repeat_node"),
                        rsp(7, 6, "BillNo", "business_node", "rsp_match", "billNo"),
                        rsp(8, 6, "Status", "business_node", "rsp_code_field", "inner_code"),
                        rsp(9, 6, "Msg", "business_node", "rsp_code_field", "inner_msg"),
                        rsp(10, 6, "RefNo", "business_node", "rsp_ebgparam", "bankRefKey")),
                "rspcode_outentity", rows(rule("rsp_out_judgings", "0000", "MIDDLE"), rule("rsp_out_judgings", "E001,E002", "FAIL")),
                "rspcode_innerentity", rows(rule("rsp_inner_judgings", "00", "SUCCESS"), rule("rsp_inner_judgings", "01", "FAIL"))));
        // Kind: GOODS when the remark is "goods", else OTHER.
        DynamicObject kind = save(obj("ebg_judging_conditions", "number", "JC-KIND", "name", "remark kind",
                "entryentity", rows(obj("entry", "id", 2L, "ebgparam_source", "default", "value", "GOODS",
                        "subentryentity", rows(obj("sub", "ebgparam_source", "ebg_field", "ebg_field", field("explanation"), "filter_compare", "=", "value", "goods", "filter_link", "&&")))),
                "notvalid_source", "default", "notvalid_value", "OTHER"));
        // A scheme with no response mapping, packing one Kind node per note, used only to check
        // the remark condition.
        save(obj("ebg_code_less", "number", "CL-ACPT02", "group", group.get("id"), "trans_code", "ACPT02",
                "biz_type_number", "notePayable", "contenttype", "xml", "is_fileupload", false,
                "bodyentryentity", rows(node(1, 0, "Request", "structure_node"), node(2, 1, "Item", "repeat_node"),
                        node(3, 2, "Kind", "business_node", "ebgparam_source", "judging_condition", "judging_conditions", kind.get("id")))));
    }

    @AfterEach
    void clearContext() {
        // Clears the context after each test, including the scheme packing stored in it, so the
        // next test starts without it.
        EBContext.destroy();
    }

    @Test
    void notesArePackedByTheSchemeAndTheBankAnswerIsParsedBack() throws Exception {
        EBContext.setContext(EBContext.builder().customID("T1").bankVersionID("CODELESS_DC").bankLoginID("L1").bizName("notePayable").build());
        BankNotePayableRequest request = new BankNotePayableRequest();
        // D1 "1500.00" against "1000" as text: the first characters match and '5' > '0', so with
        // AC01 it is BIG. D2 "1000" is not greater than "1000", so it is SMALL.
        request.setNotePayableInfoList(List.of(note("D1", "5300001", "1500.00", "goods"), note("D2", "5300002", "1000", null)));
        AcceptPlugin plugin = new AcceptPlugin("ACPT01");

        // packerUtil both returns the packed text and records the scheme it used in the context,
        // which the next assertion reads.
        String packed = plugin.packerUtil(request, null);
        assertEquals("CL-ACPT01", EBContext.getContext().getCodeLess().getNumber());
        // The expected text uses GBK, two-space indents and CRLF line ends, with a CRLF at the
        // end. The due date becomes eight digits. BigDecimal("1000") keeps scale 0, so it is
        // packed as "1000". D2's null remark is left out because node 12 is not required.
        assertEquals(String.join("\r\n", "<?xml version=\"1.0\" encoding=\"GBK\"?>", "<Request>",
                "  <Head>", "    <TransCode>ACPT01</TransCode>", "    <BatchNo>BB01</BatchNo>", "  </Head>", "  <Body>",
                "    <Item>", "      <SeqNo>D1</SeqNo>", "      <BillNo>5300001</BillNo>", "      <Amount>1500.00</Amount>",
                "      <DueDate>20250630</DueDate>", "      <Level>BIG</Level>", "      <Remark>goods</Remark>", "    </Item>",
                "    <Item>", "      <SeqNo>D2</SeqNo>", "      <BillNo>5300002</BillNo>", "      <Amount>1000</Amount>",
                "      <DueDate>20250630</DueDate>", "      <Level>SMALL</Level>", "    </Item>", "  </Body>", "</Request>", ""), packed);

        // The answer lists D2 before D1, yet parsed.get(0) is D1, so parsing keeps request order
        // by matching BillNo.
        List<NotePayableInfo> parsed = plugin.parserUtil(request, bankAnswer(packed));
        NotePayableInfo big = parsed.get(0);
        NotePayableInfo small = parsed.get(1);
        assertEquals(PaymentState.SUCCESS.getId(), big.getStatus());
        assertEquals("REF-D1", big.getBankRefKey());
        // Only the endings are checked, so any prefix the parser adds to the status code or
        // message is allowed; the message argument shows the actual values on failure.
        assertTrue(big.getBankStatus().endsWith("00") && big.getBankMsg().endsWith("accepted"), big.getBankStatus() + big.getBankMsg());
        assertEquals(PaymentState.FAIL.getId(), small.getStatus());
        assertEquals("REF-D2", small.getBankRefKey());
        assertTrue(small.getBankStatus().endsWith("01") && small.getBankMsg().endsWith("refused: amount too small"), small.getBankStatus() + small.getBankMsg());
    }

    @Test
    void aTransactionWithoutSchemeIsRefused() {
        // This context has no custom or login id; the lookup still fails only because no scheme
        // exists for ACPT99.
        EBContext.setContext(EBContext.builder().bankVersionID("CODELESS_DC").bizName("notePayable").build());
        BankNotePayableRequest request = new BankNotePayableRequest();
        request.setNotePayableInfoList(List.of(note("D1", "5300001", "1500.00", null)));
        EBServiceException e = assertThrows(EBServiceException.class, () -> new AcceptPlugin("ACPT99").packerUtil(request, null));
        assertTrue(e.getMessage().contains("ACPT99"), e.getMessage());
    }

    @Test
    void aRemarkOfTwoLinesIsJudgedLikeAnyOther() {
        EBContext.setContext(EBContext.builder().customID("T1").bankVersionID("CODELESS_DC").bankLoginID("L1").bizName("notePayable").build());
        BankNotePayableRequest request = new BankNotePayableRequest();
        // D2's remark contains a CRLF. Packing must still complete and give OTHER, since the text
        // is not exactly "goods", while D1 gives GOODS.
        request.setNotePayableInfoList(List.of(note("D1", "5300001", "1500.00", "goods"), note("D2", "5300002", "1500.00", "goods\r\nand parts")));
        String packed = new AcceptPlugin("ACPT02").packerUtil(request, null);
        assertTrue(packed.contains("<Kind>GOODS</Kind>") && packed.contains("<Kind>OTHER</Kind>"), packed);
    }

    /** What the bank answers: each item of the request, in reverse order, accepted when its level is BIG. */
    @SuppressWarnings("unchecked")
    private static String bankAnswer(String packed) throws Exception {
        // Reads the packed request back into maps; with two notes the repeated Item node comes
        // back as a list, which the cast relies on.
        Map<String, Object> body = (Map<String, Object>) XmlToMapUtil.xml2map(packed, false).get("Body");
        List<Map<String, Object>> items = (List<Map<String, Object>>) body.get("Item");
        StringBuilder answer = new StringBuilder("<Response><Head><RetCode>0000</RetCode><RetMsg>batch received</RetMsg></Head><Body>");
        // Walks the items backwards so the answer's order differs from the request's, which checks
        // that parsing matches by BillNo.
        for (int i = items.size() - 1; i >= 0; i--) {
            Map<String, Object> item = items.get(i);
            // BIG items get status 00 and "accepted"; all others get 01 and the refusal message.
            // Each RefNo is "REF-" plus the item's SeqNo.
            boolean big = "BIG".equals(item.get("Level"));
            answer.append("<Item><BillNo>").append(item.get("BillNo")).append("</BillNo><Status>").append(big ? "00" : "01")
                    .append("</Status><Msg>").append(big ? "accepted" : "refused: amount too small").append("</Msg><RefNo>REF-")
                    .append(item.get("SeqNo")).append("</RefNo></Item>");
        }
        return answer.append("</Body></Response>").toString();
    }

    /**
     * Every note shares batch BB01, draft type AC01 and one due date, so the Level condition
     * depends only on the amount.
     */
    private static NotePayableInfo note(String seq, String billNo, String amount, String explanation) {
        NotePayableInfo info = new NotePayableInfo();
        info.setBankBatchSeqId("BB01");
        info.setBankDetailSeqId(seq);
        info.setBillNo(billNo);
        info.setAmount(new BigDecimal(amount));
        info.setDraftType("AC01");
        info.setDueDate(LocalDate.of(2025, 6, 30));
        info.setExplanation(explanation);
        return info;
    }

    /**
     * The fixed keys are set after the extra pairs and override them; must defaults to 1 unless
     * the extras supply it, as Remark does with 0.
     */
    private static DynamicObject node(long id, long pid, String name, String kind, Object... more) {
        DynamicObject row = obj("bodyentryentity", more);
        row.set("id", id);
        row.set("pid", pid);
        row.set("paramname", name);
        row.set("paramnode", kind);
        if (row.get("must") == null) {
            row.set("must", 1);
        }
        return row;
    }

    /**
     * The fixed keys are appended after the extras, so obj sets them last and they win over any
     * repeated key.
     */
    private static DynamicObject rsp(long id, long pid, String name, String kind, Object... more) {
        return obj("rspbody_entryentity", concat(more, "id", id, "pid", pid, "rsp_paramname", name, "rsp_paramnode", kind));
    }

    /**
     * Saves the code-to-result record and returns a row that points to its id; "E001,E002" is
     * stored as one code string in one rule.
     */
    private static DynamicObject rule(String refField, String code, String result) {
        return obj("rule", refField, save(obj("ebg_code_judgings", "code", code, "result", result)).get("id"));
    }

    /**
     * An unsaved field reference whose number names the NotePayableInfo property read during
     * packing or written during parsing.
     */
    private static DynamicObject field(String number) {
        return obj("ebg_field", "number", number, "type", "NOTE_METADATA");
    }

    private static Object[] concat(Object[] a, Object... b) {
        Object[] all = new Object[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /**
     * Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException, and
     * a non-String name throws ClassCastException.
     */
    private static DynamicObject obj(String entity, Object... keyValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        return obj;
    }

    private static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.addAll(List.of(rows));
        return collection;
    }

    /**
     * Returns the same object after saving, so callers can read its id to link records.
     */
    private static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }
}
