/*
 * Stand-in for DSBridge-Android's CompletionHandler (wendu.dsbridge), which no registry here serves.
 * DWebView hands one to an asynchronous JS API method; complete() sends the result back to the page.
 */
package wendu.dsbridge;

public interface CompletionHandler<T> {

    void complete(T retValue);

    /** Completes with no value. */
    void complete();
}
