// Stand-in for the host platform (kd.bos): handle of a transaction scope; in-process there is nothing to roll back or close.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
