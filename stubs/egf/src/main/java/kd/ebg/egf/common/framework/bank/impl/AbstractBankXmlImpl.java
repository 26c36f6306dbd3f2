// Replacement for the gateway framework (kd.ebg.egf): base of the message-based bank plug-ins: one send-and-receive round trip, plus the hooks of codeless packing (struct id, struct map, date pattern, wrapping the sent and received message).
package kd.ebg.egf.common.framework.bank.impl;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.IConnection;

public abstract class AbstractBankXmlImpl extends AbstractImpl {

    /** Sends the message to the bank front-end and gives back its answer. */
    public String doBussiness(String requestStr) {
        IConnection connection = getConnection(getConnectionFactory());
        openConnection(connection);
        try (OutputStream outputStream = getOutputStream(connection)) {
            send(outputStream, requestStr);
            try (InputStream inputStream = getInputStream(connection)) {
                return recv(inputStream);
            }
        } catch (EBServiceException e) {
            throw e;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        } finally {
            connection.closeConnection();
        }
    }

    /** Whether the request is packed from the codeless config (struct id getStructIdPacker()). */
    public boolean isPackerAuto() {
        return false;
    }

    /** Whether the answer is parsed from the codeless config. */
    public boolean isParserAuto() {
        return false;
    }

    /** The interface code of the codeless config to use. */
    public String getStructIdPacker() {
        return "";
    }

    /** Extra values for codeless packing (a new mutable map each call). */
    public Map<String, String> getStructMapPacker() {
        return new HashMap<>();
    }

    /** The date pattern codeless packing formats dates with. */
    public String getDateStr() {
        return "yyyyMMdd";
    }

    /** Whether an auto-packed note-info request goes through getSendMsg. */
    public boolean isNeedHead() {
        return false;
    }

    /** Hook for a plug-in's detail-query message; none here. */
    public String pack4Detail() {
        return null;
    }

    /** The auto-packed message as sent; unchanged here. */
    public String getSendMsg(String message) {
        return message;
    }

    /** The answer as parsed; unchanged here. */
    public String getReceiveMsg(String message) {
        return message;
    }
}
