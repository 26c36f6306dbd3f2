// Replacement for the gateway framework (kd.ebg.egf): one node of a codeless answer message (entry "rspbody_entryentity"): its name, kind, parent, code role (out_code, out_msg, inner_code, inner_code2, inner_msg), the note field it fills and the request field it must match.
package kd.ebg.egf.common.model.codeless;

public class CodeLessResponseBody {
    private Long entryID;
    private Long parentEntryID;
    private String paramName;
    private String paramNode;
    private String codeField;
    private String ebgParam;
    private String rspMatch;

    public Long getEntryID() { return entryID; }
    public void setEntryID(Long entryID) { this.entryID = entryID; }
    public Long getParentEntryID() { return parentEntryID; }
    public void setParentEntryID(Long parentEntryID) { this.parentEntryID = parentEntryID; }
    public String getParamName() { return paramName; }
    public void setParamName(String paramName) { this.paramName = paramName; }
    public String getParamNode() { return paramNode; }
    public void setParamNode(String paramNode) { this.paramNode = paramNode; }
    public String getCodeField() { return codeField; }
    public void setCodeField(String codeField) { this.codeField = codeField; }
    public String getEbgParam() { return ebgParam; }
    public void setEbgParam(String ebgParam) { this.ebgParam = ebgParam; }
    public String getRspMatch() { return rspMatch; }
    public void setRspMatch(String rspMatch) { this.rspMatch = rspMatch; }
}
