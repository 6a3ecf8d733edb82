/*
 * Starts the client through main against server 1 and drives it as a user would: login, adding and
 * removing stocks with the tab buttons, a price change, a message dialog, and the exits. The tests
 * share the frame and table in static fields, so they only work in name order, with b_ setting
 * both. Every System.exit the client makes shows up here as a SecurityException that carries its
 * status.
 */
package garranor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import garranor.common.StockInfo;
import garranor.common.Utilities;

/**
 * The client as main starts it, with its frame, against stand-in server 1; each test goes on
 * from the one before.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrameJobsTest {

  private static Process server1 = null;
  private static GarraNorFrame frame = null;
  private static JTable table = null;

  @BeforeClass
  public static void startServer() throws Exception {
    // The trap goes in first, so no exit in the client can end the test JVM.
    StockServers.trapExit();
    server1 = StockServers.start(1);
  }

  @AfterClass
  public static void stopServer() throws Exception {
    // frame stays null if b_ never found one; otherwise the client's thread is stopped before the
    // server goes down.
    if(frame != null) {
      StockServers.stop(frame.getClient());
    }
    server1.destroy();
    System.setSecurityManager(null);
  }

  /**
   * Searches depth first for the index-th component whose class is exactly type; subclasses do not
   * match.
   */
  private static Component find(Container parent, Class type, int index) {
    for(Component c : parent.getComponents()) {
      if(c.getClass() == type && index-- == 0) {
        return c;
      }
      if(c instanceof Container) {
        Component found = find((Container) c, type, index);
        if(found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static Container display(int tab) {
    return (Container) find(frame, StockListDisplay.class, tab);
  }

  private static JList list(int tab) {
    return (JList) find(display(tab), JList.class, 0);
  }

  /** Picks rows in the tab's list and presses its button, as a user does. */
  private static void press(int tab, int[] rows) throws Exception {
    // The selection and click run on the event thread, and press returns only after the button's
    // listeners have run, which e_ relies on when it counts rows right away.
    SwingUtilities.invokeAndWait(() -> {
      list(tab).setSelectedIndices(rows);
      ((JButton) find(display(tab), JButton.class, 0)).doClick();
    });
  }

  @Test
  public void a_noArgumentLogsTheUsageAndEnds() {
    StringWriter log = new StringWriter();
    Logger.getLogger(GarraNorClient.class.getName()).addAppender(
        new WriterAppender(new SimpleLayout(), log));
    try {
      // With no arguments, main must log its usage and exit with status 0.
      GarraNorClient.main(new String[0]);
      fail("main went on");
    } catch(SecurityException e) {
      assertEquals("exit 0", e.getMessage());
    }
    assertTrue(log.toString(), log.toString().contains("Usage: java garranor.client.GarraNorClient"));
  }

  @Test
  public void b_loginConnectsAndStoresANewProfile() throws Exception {
    // The answering thread starts first, so it can fill in the login dialog with ann.
    StockServers.answer("ann", new Object[1]);
    GarraNorClient.main(new String[] {"2", "1"});
    for(Window w : Window.getWindows()) {
      if(w instanceof GarraNorFrame) {
        frame = (GarraNorFrame) w;
      }
    }
    table = (JTable) find(frame, JTable.class, 0);
    assertEquals("GarraNor - ann", frame.getTitle());
    assertEquals(5, list(0).getModel().getSize());
    // A first login stores an empty profile for ann on the server.
    assertEquals(0, Utilities.bindToUserProfileSession(1).getUserProfile("ann").getStockList().size());
  }

  @Test
  public void c_addedStocksGetRows() throws Exception {
    // Adds the first and third stocks; the table and tab 1 fill in later, so the test waits for
    // them.
    press(0, new int[] {0, 2});
    StockServers.await("two rows", () -> table.getRowCount() == 2 && list(1).getModel().getSize() == 2);
    assertEquals(2, Utilities.bindToUserProfileSession(1).getUserProfile("ann").getStockList().size());
  }

  @Test
  public void d_priceChangesShowInTheirRows() throws Exception {
    // The line goes to server 1's standard input, and CRUX is in table row 1, after ACME.
    StockServers.setPrice(server1, "CRUX 9.5");
    StockServers.await("new price", () -> "9.5".equals(table.getValueAt(1, 2)));
    assertEquals("ACME", table.getValueAt(0, 0));
  }

  @Test
  public void e_removedStocksLeaveForGood() throws Exception {
    String gone = ((StockInfo) list(1).getModel().getElementAt(0)).getSymbol();
    press(1, new int[] {0});
    assertEquals(1, table.getRowCount());
    // Waits through polling, so a row that polling brought back would show up.
    Thread.sleep(2500);
    assertEquals(1, table.getRowCount());
    assertNotEquals(gone, table.getValueAt(0, 0));
  }

  @Test
  public void f_displayMessageShowsADialog() throws Exception {
    Object[] shown = new Object[1];
    Thread answerer = StockServers.answer("", shown);
    frame.displayMessage("market closed");
    // join waits until the answering thread has recorded the dialog's message.
    answerer.join();
    assertEquals("market closed", shown[0]);
  }

  @Test
  public void g_cancelledLoginEnds() {
    // Null input presses Cancel, which must exit with status 0.
    StockServers.answer(null, new Object[1]);
    try {
      frame.getUserName();
      fail("cancel went on");
    } catch(SecurityException e) {
      assertEquals("exit 0", e.getMessage());
    }
  }

  @Test
  public void h_closingTheWindowEnds() {
    try {
      // dispatchEvent handles the close on this thread, so the trapped exit is thrown here.
      frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
      fail("closing went on");
    } catch(SecurityException e) {
      assertEquals("exit 0", e.getMessage());
    }
  }
}
