/*
 * Base of a chain of responsibility that checks identification codes. build() puts the NextCloud
 * handler in front of the accept-all default. The base method forwards each call to the next link.
 */
package kd.ebg.note.mservice.boot.handler.filter;

public abstract class IdentificationCodeHandler {
    /**
     * Following handler in the chain; null marks the end.
     */
    private IdentificationCodeHandler next;

    public static IdentificationCodeHandler build() {
        return new NextCloudIdentificationCodeHandler(new DefaultIdentificationCodeHandler(null));
    }

    public IdentificationCodeHandler(IdentificationCodeHandler next) {
        this.next = next;
    }

    public boolean handleIdentificationCode(String customId,
                                            String clientName, String clientVersion,
                                            String identificationCode) {
        // With no next link the code is rejected, so a chain that ends here denies by default.
        if (next != null) {
            return next.handleIdentificationCode(customId, clientName, clientVersion, identificationCode);
        }
        //没有后续处理者，返回false
        return false;
    }
}
