/*
 * Thread that, when run, gives its stored request string to a new RequestSender to send.
 */
package ads.internal;

final class BackgroundRequestThread extends Thread {
    private final String request;

    BackgroundRequestThread(RequestDispatcher dispatcher, String str) {
        super();
        this.request = str;
    }

    @Override
    public final void run() {
        new RequestSender().send(this.request);
    }
}
