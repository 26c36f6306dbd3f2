/*
 * Plain mutable holder with no validation: each of the three fields starts as null and changes
 * only through its setter.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.util;

/**
 * 上传文件信息：文件名、文件内容及其MD5摘要（NoteFileUtils 生成并上传，报文中引用文件名和摘要）
 */
public class FileInfoNode {
    private String fileName;
    private String fileContent;
    private String md5;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
