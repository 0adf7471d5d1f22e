// Stand-in for an Alipay SDK task (its minified class) that a caller waits on through a
// ConditionVariable.
package B2;

public interface BlockingTask {
    void run();
}
