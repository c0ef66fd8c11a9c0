/**
 * Its constructor starts a thread that calls Runtime.gc() every 5000 ms; the loop never exits.
 */
public class GcRunner implements Runnable {
	Thread gcThread;
	Runtime runtime = Runtime.getRuntime();

	public void run() {
		while (true) {
			this.runtime.gc();
			try {
				Thread.sleep(5000L);
			} catch (Exception e) {
			}
		}
	}

	public GcRunner() {
		this.gcThread = new Thread(this);
		this.gcThread.start();
	}
}
