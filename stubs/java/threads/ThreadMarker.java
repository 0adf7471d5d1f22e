// Stand-in for a Firebase internal (R8-named, not public in any served release): marks a thread by
// setting its thread-local flag.
package threads;

public final class ThreadMarker {
    public final ThreadLocal<Boolean> flag;

    public ThreadMarker(ThreadLocal<Boolean> flag) {
        this.flag = flag;
    }
}
