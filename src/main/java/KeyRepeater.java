/**
 * Thread started by its constructor that re-sends the canvas's last key until idle is set,
 * sleeping 150 ms for five repeats and 100 ms afterwards, then clears busy.
 */
public class KeyRepeater implements Runnable {

  public FileBrowserCanvas canvas;
  Thread thread;

  public void run() {
    int i = 0;
    int sleepTime = 150;

    while(!this.canvas.idle) {
      this.canvas.keyPressed(this.canvas.lastKey);
      ++i;
      if (i > 5) {
        sleepTime = 100;
      }

      try {
        Thread.sleep((long)sleepTime);
      } catch (Exception e) {
      }
    }

    this.canvas.busy = false;
  }

  public KeyRepeater(FileBrowserCanvas canvas) {
    this.canvas = canvas;
    this.thread = new Thread(this);
    this.thread.start();
  }
}
