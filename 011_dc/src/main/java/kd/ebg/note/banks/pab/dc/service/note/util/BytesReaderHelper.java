/*
 * Reads fixed-length fields one after another from a byte array and turns each slice into text
 * with the given encoding through EncodingUtil. Every read takes bytes from one shared buffered
 * stream, so the calls must follow the field order and widths of the message. close releases that
 * stream once reading is done.
 */
package kd.ebg.note.banks.pab.dc.service.note.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.banks.pab.dc.service.note.EncodingUtil;

public class BytesReaderHelper {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(BytesReaderHelper.class);
    private BufferedInputStream bis;
    private String encoding;

    public BytesReaderHelper(byte[] bytes, String encoding) {
        InputStream is = new ByteArrayInputStream(bytes);
        this.bis = new BufferedInputStream(is);
        this.encoding = encoding;
    }

    public String read(int len) {
        return this.readWithoutTrim(len).trim();
    }

    /**
     * Works like read(len) and also logs the trimmed value as label=value.
     */
    public String read(String message, int len) {
        String str = this.readWithoutTrim(len).trim();
        this.logger.info(message + "=" + str);
        return str;
    }

    /**
     * Takes the next len bytes and decodes the whole len-byte buffer; it does not trim, so
     * fixed-width padding is kept.
     */
    public String readWithoutTrim(int len) {
        String str = "";
        byte[] bytes = new byte[len];

        try {
            this.bis.read(bytes);
        } catch (Exception e) {
            this.logger.info("银企数据内部处理异常。正常情况下不应该有此问题，请检查数据是否正确。", e);
        }

        str = EncodingUtil.decode(bytes, this.encoding);
        return str;
    }

    public void close() {
        if (null != this.bis) {
            try {
                this.bis.close();
            } catch (Exception e) {
            }
        }

    }
}
