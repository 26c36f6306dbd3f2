/*
 * Runs one note-info exchange with a bank. doBiz packs the request into message text, opens a
 * connection from the factory, sends the text, reads the reply and turns it into a response.
 * Packing and parsing each use either an automatic path driven by struct configuration or the
 * subclass's own pack and parse methods, chosen by isPackerAuto and isParserAuto. The context's
 * process flag is set before each stage (pack, connection, connected, parse), so a failure is
 * recorded against the stage it happened in. Any failure is stored on the context and rethrown as
 * a service exception.
 */
package kd.ebg.note.business.noteinfo.atomic;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.codeless.CodeLess;
import kd.ebg.note.business.PackerUtil.PackerUtil;
import kd.ebg.note.business.ParserUtil.ParseUtil;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoBody;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoRequest;
import kd.ebg.note.business.noteinfo.bank.EBBankNoteInfoResponse;

public abstract class AbstractNoteInfoImpl extends AbstractBankXmlImpl implements INoteInfo, INoteInfoTransfer {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractNoteInfoImpl.class);
    @Override
    public int getBatchSize() {
        // Fixed at one here; a subclass can override it.
        return 1;
    }
    @Override
    public EBBankNoteInfoResponse doBiz(BankNoteInfoRequest request) {

        request.getBody().getDetails();
        try {
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String requestStr = this.packerUtil(request);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory factory = this.getConnectionFactory();
            IConnection connection = this.getConnection(factory);
            this.openConnection(connection);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            // The input try block is nested inside the output one, so the output stream stays open
            // until the reply has been read and parsed.
            try (
                    OutputStream outputStream = this.getOutputStream(connection)) {
                this.send(outputStream, requestStr);
                try (InputStream inputStream = this.getInputStream(connection)) {
                    String responseStr = this.recv(inputStream);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    return this.parserUtil(request,responseStr);
                }
            }
        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("票据信息业务出现异常","AbstractNoteInfoImpl_0","ebg-note-business"), e);
        } catch (Throwable t) {
            EBContext.getContext().setExceptionMsg(t);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("票据信息业务出现异常","AbstractNoteInfoImpl_0","ebg-note-business"), EBExceiptionUtil.stackTraceString(t.getStackTrace()));
        }
    }

    public String packerUtil(BankNoteInfoRequest request) {

        String requestStr;
        // With isNeedHead true, the auto-packed text also goes through the parent's getSendMsg
        // before it is sent; otherwise the auto-packed text is sent as it is.
        if (this.isPackerAuto()) {
            String structId = getStructIdPacker();
            if(isNeedHead()){
                String rsp = this.packerAuto(request,structId);
                requestStr = super.getSendMsg(rsp);
            }else{
                requestStr = this.packerAuto(request,structId);
            }
        } else {
            requestStr = pack(request);
        }
        return requestStr;
    }

    /**
     * PackerUtil builds the message from the struct map returned by getStructMapPacker, the date
     * string from getDateStr and the given struct id.
     */
    public String packerAuto(BankNoteInfoRequest reqObj, String structId){
        Map<String,String> map = getStructMapPacker();
        String dateStr = getDateStr();
        return PackerUtil.packerInfo(reqObj,map,structId,dateStr);
    }

    public EBBankNoteInfoResponse parserUtil(BankNoteInfoRequest request, String respStr) throws Exception{
        EBBankNoteInfoResponse response = null;
        // The raw reply goes through getReceiveMsg before either parser sees it.
        respStr = getReceiveMsg(respStr);
        try {
            if (this.isParserAuto()) {
                // The automatic parser uses the same struct id as the packer.
                String structId = this.getStructIdPacker();
                return this.parserAuto(request,structId,respStr);
            } else {

                response = this.parse(request, respStr);
            }

            return response;
        } catch (Exception e) {
            logger.error(e.getMessage());
            logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("贴现试算业务出现异常%s","AbstractNoteInfoImpl_2","ebg-note-business"),e.getMessage()));
        }
    }

    public EBBankNoteInfoResponse parserAuto(BankNoteInfoRequest request, String structId, String respStr) throws Exception{
        EBContext context = EBContext.getContext();
        // The codeless config is loaded by bank version and struct id only when the context
        // does not yet hold one.
        if(context.getCodeLess() == null) {
            String bankVersion = context.getBankVersionID();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion, structId);
            context.setCodeLess(codeLess);
        }

        // ParseUtil receives the request body along with the reply text, and the response carries
        // only the body it returns.
        BankNoteInfoBody body = ParseUtil.parseInfo(request.getBody(), respStr);

        EBBankNoteInfoResponse response = new EBBankNoteInfoResponse();
        response.setBody(body);

        return response;
    }
}
