// Replacement for the bank front-end file-transfer SDK (netbank.firm): asks the front-end for a file, from a block on, in blocks of a size.
package netbank.firm.model;

public class DownloadRequest {
    private String fileId;
    private String fileName;
    private int startNum;
    private int blockSize;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getStartNum() {
        return startNum;
    }

    public void setStartNum(int startNum) {
        this.startNum = startNum;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }
}
