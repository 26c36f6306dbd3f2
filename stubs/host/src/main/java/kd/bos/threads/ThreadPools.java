// Stand-in for the host platform (kd.bos): creates named in-process thread pools.
package kd.bos.threads;

public class ThreadPools {

    /** A pool of nThreads daemon threads named "<name>-<n>"; group only names the owner. */
    public static ThreadPool newFixedThreadPool(String name, int nThreads, String group) {
        return new ThreadPool(name, nThreads);
    }
}
