// Stand-in for the host platform (kd.bos): transaction scopes; in-process there is no database transaction.
package kd.bos.db.tx;

public class TX {

    /** Opens a scope that runs outside any transaction. */
    public static TXHandle notSupported() {
        return new TXHandle();
    }
}
