package garranor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.rmi.RemoteException;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import garranor.common.StockServerException;
import garranor.common.Utilities;

/**
 * The client without a frame against two stand-in servers: its public server calls are driven
 * as initClient and the poll thread drive them.
 */
public class ServerJobsTest {

  private static Process server1 = null;
  private static Process server2 = null;
  private static GarraNorClient polling = null;

  @BeforeClass
  public static void startServers() throws Exception {
    StockServers.trapExit();
    server1 = StockServers.start(1);
    server2 = StockServers.start(2);
  }

  @AfterClass
  public static void stopServers() throws Exception {
    if(polling != null) {
      StockServers.stop(polling);
    }
    server1.destroy();
    server2.destroy();
    System.setSecurityManager(null);
  }

  private static GarraNorClient login(int server, String name) {
    GarraNorClient client = new GarraNorClient(2, server);
    client.setUserName(name);
    client.serverLogin();
    return client;
  }

  @Test
  public void profileIsKeptOnTheServer() {
    GarraNorClient first = login(1, "kim");
    assertEquals(5, first.getStockData().getAllStocks().size());
    assertEquals(0, first.getUserProfile().getStockList().size());
    Vector picked = new Vector(first.getStockData().getAllStocks().subList(1, 3));
    first.getUserProfile().addStocks(picked);
    first.serverSetUserProfile();

    assertEquals(2, login(1, "kim").getUserProfile().getStockList().size());
  }

  @Test
  public void pollingFailsOverFromTheLastServerToTheFirst() throws Exception {
    polling = login(2, "fay");
    polling.getUserProfile().addStocks(polling.getStockData().getAllStocks());
    polling.serverSubscribe();
    polling.start();
    final ClientStockData data = polling.getStockData();
    StockServers.await("rows from server 2", () -> data.getRowCount() == 5);

    server2.destroy();
    server2.waitFor();
    StockServers.setPrice(server1, "DUNE 55.5");
    StockServers.await("price from server 1", () -> "55.5".equals(data.getValueAt(3, 2)));
    assertEquals("DUNE", data.getValueAt(3, 0));

    // What failover rests on: a server that is down gives a RemoteException, an unknown number
    // a StockServerException.
    try {
      Utilities.bindToClientUpdateSession(2);
      fail("server 2 is down");
    } catch(RemoteException re) {
    }
    try {
      Utilities.bindToClientUpdateSession(3);
      fail("there is no server 3");
    } catch(StockServerException sse) {
    }

    // With every server down the client keeps trying, without running out of stack, until one
    // is back.
    server1.destroy();
    server1.waitFor();
    Thread.sleep(3000);
    server1 = StockServers.start(1);
    StockServers.setPrice(server1, "DUNE 66.6");
    StockServers.await("price once server 1 is back", () -> "66.6".equals(data.getValueAt(3, 2)));
  }
}
