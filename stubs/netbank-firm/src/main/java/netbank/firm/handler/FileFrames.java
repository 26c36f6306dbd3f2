// Replacement for the bank front-end file-transfer SDK (netbank.firm): the frame layout of a transfer. Each frame is a
// 4-byte big-endian length, then a type byte and its content: DOWNLOAD (fileId, fileName as 2-byte-length UTF-8,
// startNum, blockSize as 4-byte ints), BLOCK (block number as a 4-byte int, then the bytes), END (nothing),
// ERROR (code, message as 2-byte-length UTF-8).
package netbank.firm.handler;

final class FileFrames {
    static final byte DOWNLOAD = 1;
    static final byte BLOCK = 2;
    static final byte END = 3;
    static final byte ERROR = 9;

    private FileFrames() {
    }
}
