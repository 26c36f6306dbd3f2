/*
 * Last link of the identification-code handler chain: it accepts every request that reaches it, so
 * any client that no earlier handler claims passes the check.
 */
package kd.ebg.note.mservice.boot.handler.filter;

public class DefaultIdentificationCodeHandler extends IdentificationCodeHandler {

    public DefaultIdentificationCodeHandler(IdentificationCodeHandler next) {
        super(next);
    }

    @Override
    public boolean handleIdentificationCode(String customId,
                                            String clientName, String clientVersion,
                                            String identificationCode) {
        return true;
    }
}
