package garranor.client;

import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.OutputStream;
import java.lang.ProcessBuilder.Redirect;
import java.rmi.RemoteException;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import garranor.common.Utilities;

/**
 * Test helpers: stand-in servers in their own processes, answers to the client's dialogs, and a
 * trap for System.exit, which the client calls on its way out.
 */
class StockServers {

  /** Starts stand-in server num on the port that servers.properties gives it. */
  static Process start(int num) throws Exception {
    Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), "garranor.stub.StockServer",
        String.valueOf(1098 + num), "stubs/stocks.txt")
        .redirectOutput(Redirect.INHERIT).redirectError(Redirect.INHERIT).start();
    for(int i=0; i<100; i++) {
      try {
        Utilities.bindToClientUpdateSession(num);
        return server;
      } catch(RemoteException re) {
        Thread.sleep(100);
      }
    }
    throw new IllegalStateException("server " + num + " did not start");
  }

  static void setPrice(Process server, String line) throws Exception {
    OutputStream in = server.getOutputStream();
    in.write((line + "\n").getBytes());
    in.flush();
  }

  static void await(String what, BooleanSupplier condition) throws InterruptedException {
    for(int i=0; i<50 && !condition.getAsBoolean(); i++) {
      Thread.sleep(100);
    }
    assertTrue(what, condition.getAsBoolean());
  }

  /**
   * Answers the next option pane: OK with the given input, or Cancel when input is null. The
   * message it showed is left in shown[0].
   */
  static Thread answer(final String input, final Object[] shown) {
    Thread answerer = new Thread() {
      public void run() {
        for(int i=0; i<100; i++) {
          for(Window w : Window.getWindows()) {
            if(w instanceof JDialog && w.isShowing()) {
              JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
              shown[0] = pane.getMessage();
              pane.setInputValue(input);
              pane.setValue(input == null ? JOptionPane.CANCEL_OPTION : JOptionPane.OK_OPTION);
              return;
            }
          }
          try {
            sleep(100);
          } catch(InterruptedException ie) {
            return;
          }
        }
      }
    };
    answerer.start();
    return answerer;
  }

  /** From here on System.exit(status) throws a SecurityException "exit status" instead. */
  static void trapExit() {
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission p) {
      }
      public void checkPermission(Permission p, Object context) {
      }
      public void checkExit(int status) {
        throw new SecurityException("exit " + status);
      }
    });
  }

  /** Ends a client's poll thread, whose way out is System.exit, while the trap is set. */
  static void stop(Thread client) throws InterruptedException {
    client.interrupt();
    client.join(5000);
  }
}
