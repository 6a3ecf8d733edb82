/*
 * Stand-in for the stock server, which is not part of this project. One process is one server
 * number: it serves the UPSession and ClientUpdate objects from an RMI registry on the given port
 * of this machine, keeps profiles and subscriptions in memory, and takes prices from standard
 * input, one "SYMBOL PRICE" line each.
 */
package garranor.stub;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import garranor.common.NoSuchUserException;
import garranor.common.ServerNotReadyException;
import garranor.common.StockInfo;
import garranor.common.UserProfile;
import garranor.common.Utilities;
import garranor.ejb.ClientUpdate;
import garranor.ejb.UPSession;

public class StockServer implements UPSession, ClientUpdate {

  /**
   * The stock of id i is at position i - 1; the id is the stock's line in the stock file.
   */
  private Vector stocks = new Vector();
  private HashMap profiles = new HashMap();
  /**
   * User name to the Vector of the ids that user subscribed to.
   */
  private HashMap subscriptions = new HashMap();

  // Held so that the exported objects stay reachable while the process runs.
  private static StockServer server = null;
  private static Registry registry = null;

  protected static Logger log = Logger.getLogger(StockServer.class.getName());

  /**
   * Each line of the stock file is one stock: symbol, price, then the name.
   */
  public StockServer(String stockFile) throws IOException {
    BufferedReader in = new BufferedReader(new FileReader(stockFile));
    String line;
    while((line = in.readLine()) != null) {
      String[] fields = line.trim().split("\\s+", 3);
      stocks.add(new StockInfo(stocks.size() + 1, fields[0], fields[2],
          Double.parseDouble(fields[1]), System.currentTimeMillis()));
    }
    in.close();
  }

  public synchronized UserProfile getUserProfile(String userName) throws NoSuchUserException {
    UserProfile profile = (UserProfile) profiles.get(userName);
    if(profile == null) {
      throw new NoSuchUserException("no profile for " + userName);
    }
    return profile;
  }

  public synchronized void setUserProfile(UserProfile profile) {
    profiles.put(profile.getUserName(), profile);
    log.info("stored the profile of " + profile.getUserName() + ": " + profile.getStockList());
  }

  public synchronized Vector getAllStocks() {
    return new Vector(stocks);
  }

  public synchronized void subscribe(String userName, Vector stockList) {
    Vector ids = new Vector();
    for(int i=0; i<stockList.size(); i++) {
      ids.add(new Integer(((StockInfo) stockList.elementAt(i)).getId()));
    }
    subscriptions.put(userName, ids);
    log.info(userName + " subscribed to " + ids);
  }

  public synchronized Vector getUpdatedStocks(String userName) throws ServerNotReadyException {
    Vector ids = (Vector) subscriptions.get(userName);
    if(ids == null) {
      throw new ServerNotReadyException(userName + " has not subscribed here");
    }
    Vector result = new Vector();
    for(int i=0; i<ids.size(); i++) {
      result.add(stocks.elementAt(((Integer) ids.elementAt(i)).intValue() - 1));
    }
    return result;
  }

  /**
   * Sets the price of the stock with that symbol, and its timestamp to now.
   */
  public synchronized void setPrice(String symbol, double price) {
    for(int i=0; i<stocks.size(); i++) {
      StockInfo stock = (StockInfo) stocks.elementAt(i);
      if(stock.getSymbol().equals(symbol)) {
        stocks.set(i, new StockInfo(stock.getId(), symbol, stock.getName(), price,
            System.currentTimeMillis()));
        log.info(symbol + " is now " + price);
        return;
      }
    }
    log.warn("no stock " + symbol);
  }

  /****
   *args:
   * port: the port of this server's RMI registry, as servers.properties gives it
   * stockFile: the stocks this server offers
   **/
  public static void main(String[] args) throws Exception {
    DOMConfigurator.configure("log4j.xml");
    if(args.length < 2) {
      log.fatal("Usage: java garranor.stub.StockServer port stockFile");
      System.exit(1);
    }
    int port = Integer.parseInt(args[0]);
    server = new StockServer(args[1]);
    // Registry and objects share one port, listening on this machine only.
    System.setProperty("java.rmi.server.hostname", "localhost");
    RMIServerSocketFactory local = new RMIServerSocketFactory() {
      public ServerSocket createServerSocket(int p) throws IOException {
        return new ServerSocket(p, 0, InetAddress.getLoopbackAddress());
      }
    };
    registry = LocateRegistry.createRegistry(port, null, local);
    Remote stub = UnicastRemoteObject.exportObject(server, port, null, local);
    registry.bind(Utilities.UP_SESSION_NAME, stub);
    registry.bind(Utilities.CLIENT_UPDATE_NAME, stub);
    log.info("stock server ready on port " + port + " with " + server.stocks.size() + " stocks");

    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    String line;
    while((line = in.readLine()) != null) {
      String[] fields = line.trim().split("\\s+");
      try {
        server.setPrice(fields[0], Double.parseDouble(fields[1]));
      } catch(RuntimeException e) {
        log.warn("expected SYMBOL PRICE, got: " + line);
      }
    }
  }
}
