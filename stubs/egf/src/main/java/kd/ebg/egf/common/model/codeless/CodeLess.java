// Replacement for the gateway framework (kd.ebg.egf): a codeless bank interface config (store entity "ebg_code_less"): its bank version, business type, interface code, content type, file upload rules and the request, file and response entries.
package kd.ebg.egf.common.model.codeless;

import java.util.ArrayList;
import java.util.List;

public class CodeLess {
    private String number;
    private String bankVersionID;
    private String interfaceCode;
    private String contentType;
    private boolean fileUpload;
    private String filenameSuffix;
    private String filenameSplit;
    private String filecontSplit;
    private String fileHead;
    private List<CodeLessRequestBody> requestBodys = new ArrayList<>();
    private List<CodeLessRequestFileName> fileNameBodys = new ArrayList<>();
    private List<CodeLessRequestFileCont> fileContBodys = new ArrayList<>();
    private List<CodeLessResponseBody> responseBodys = new ArrayList<>();

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getBankVersionID() { return bankVersionID; }
    public void setBankVersionID(String bankVersionID) { this.bankVersionID = bankVersionID; }
    public String getInterfaceCode() { return interfaceCode; }
    public void setInterfaceCode(String interfaceCode) { this.interfaceCode = interfaceCode; }
    public String getContentType() { return contentType; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    public boolean getFileUpload() { return fileUpload; }
    public void setFileUpload(boolean fileUpload) { this.fileUpload = fileUpload; }
    public String getFilenameSuffix() { return filenameSuffix; }
    public void setFilenameSuffix(String filenameSuffix) { this.filenameSuffix = filenameSuffix; }
    public String getFilenameSplit() { return filenameSplit; }
    public void setFilenameSplit(String filenameSplit) { this.filenameSplit = filenameSplit; }
    public String getFilecontSplit() { return filecontSplit; }
    public void setFilecontSplit(String filecontSplit) { this.filecontSplit = filecontSplit; }
    public String getFileHead() { return fileHead; }
    public void setFileHead(String fileHead) { this.fileHead = fileHead; }
    public List<CodeLessRequestBody> getRequestBodys() { return requestBodys; }
    public void setRequestBodys(List<CodeLessRequestBody> requestBodys) { this.requestBodys = requestBodys; }
    public List<CodeLessRequestFileName> getFileNameBodys() { return fileNameBodys; }
    public void setFileNameBodys(List<CodeLessRequestFileName> fileNameBodys) { this.fileNameBodys = fileNameBodys; }
    public List<CodeLessRequestFileCont> getFileContBodys() { return fileContBodys; }
    public void setFileContBodys(List<CodeLessRequestFileCont> fileContBodys) { this.fileContBodys = fileContBodys; }
    public List<CodeLessResponseBody> getResponseBodys() { return responseBodys; }
    public void setResponseBodys(List<CodeLessResponseBody> responseBodys) { this.responseBodys = responseBodys; }
}
