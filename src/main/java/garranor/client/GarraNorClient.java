/*
 * Runs a client thread that connects to one of several numbered servers, logs the user in,
 * subscribes to the stocks in the user's profile, then polls once per sleepTime for updated
 * stocks, stores them in its ClientStockData and asks the frame to redraw. Each server call that
 * fails with a remote or server error reconnects through connectToServer and then repeats itself
 * on the new server; any other exception ends the process. Login, subscription and polling start
 * from the constructor only when the static frame has already been set, as main does; the frame
 * asks for a profile resend through the static updateNeeded flag.
 */
package garranor.client;

import java.io.NotSerializableException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import garranor.common.NoSuchUserException;
import garranor.common.ServerNotReadyException;
import garranor.common.StockServerException;
import garranor.common.UserProfile;
import garranor.common.Utilities;
import garranor.ejb.ClientUpdate;
import garranor.ejb.UPSession;

/**
 * Both constructors create the stock data and connect before anything else, because initClient's
 * later calls use the beans that connectToServer binds.
 */
public class GarraNorClient extends Thread {

  private String userName = null;
  private UserProfile userProfile = null;
  UPSession upSessionBean = null;
  ClientUpdate clientUpdateBean = null;

  private ClientStockData stockData = null;
  private static GarraNorFrame frame = null;
  
  public static final long sleepTime = 1000;//1 sec
  /**
   * Shared by all clients. The frame sets it after the user changes the stock list, and the poll
   * loop clears it before sending the new profile, so a change made meanwhile is sent next time.
   */
  public static volatile boolean updateNeeded = false;

  /**
   * Servers are numbered 1 to serverCount; currentServer stays 0 until a server number is chosen.
   */
  private int serverCount = 1;
  private int currentServer = 0;

  Random randomGen = null;
  
  protected static Logger log = Logger.getLogger(GarraNorClient.class.getName());

  public GarraNorClient(int sCount) {
    serverCount = sCount;
    // Because currentServer is still 0 here, getNextServerNum picks a random server instead of
    // stepping round.
    currentServer = getNextServerNum();
    initClient();
  }

  public GarraNorClient(int sCount, int serverNum) {
    serverCount = sCount;
    currentServer = serverNum;
    initClient();
  }

  /**
   * Steps run in a fixed order: connect, log in (fills userProfile), subscribe with that profile's
   * stock list, load the first stocks, fill the frame's lists, then start polling.
   */
  private void initClient() {
    log.debug("init client");
    stockData = new ClientStockData();
    connectToServer(currentServer);
    if(frame != null) {
      frame.setClient(this);
      setUserName(frame.getUserName());
      serverLogin();
      // Subscribe using the information about this user attached
      // to the Client.
      serverSubscribe();
      stockData.setStocks(serverGetUpdatedStocks());
      frame.updateStockNames();
      start();
    }
  }

  /**
   * Each pass sends the profile first, subscribes with its stock list, and only then polls, so
   * stocks added in the frame show up in the same pass; the flag is cleared before the calls so
   * that a change made during them sets it again for the next pass.
   */
  public void run()  {
    while (!Thread.interrupted()) {
      try {
	if (updateNeeded) {
	  updateNeeded = false;
	  log.debug("performing update");
	  serverSetUserProfile();
	  serverSubscribe();
	  stockData.setStocks(serverGetUpdatedStocks());
	  if (frame != null) {
	    frame.updateStockNames();
	    frame.updateStocks();
	  }
	} else {
	  log.debug("update");
	  stockData.setStocks(serverGetUpdatedStocks());
	  if(frame != null) {
	    frame.updateStocks();
	  }
	}
	// Sleep between polls of the server.
	sleep( sleepTime );
      }
      catch (InterruptedException ie) {
    	log.fatal("Caught an interruped exception! " + ie.toString(), ie);
    	System.exit(0);
      }
      catch (Exception e) {
        log.fatal("Caught an unexpected exception! " + e.toString(), e);
    	System.exit(0);
      }
    }
  }

  /**
   * Picks the next server and also stores it in currentServer. Below 1 it picks 1, or a random
   * number from 1 to serverCount; otherwise it steps round, so with serverCount 3 the order is 3
   * -> 1 -> 2 -> 3.
   */
  private int getNextServerNum() {
    if(currentServer < 1) {
      if(serverCount == 1) {
        currentServer = 1;
      } else {
        if(randomGen == null) {
          randomGen = new Random();
        }
        currentServer = randomGen.nextInt(serverCount) + 1;
        log.debug("generated random number " + currentServer);
      }
    } else {
      currentServer = (currentServer % serverCount) + 1;
    }
    return currentServer;
  }

  /**
   * Loops until both beans bind and the full stock list loads; a failure at any of the three calls
   * counts and moves on to the next server.
   */
  private void connectToServer(int num) {
    int failures = 0;
    // Failover moves on to the next server and keeps going until one answers, waiting sleepTime
    // after each full round of servers that failed.
    while (true) {
      try {
        log.info("trying to connect to server " + num);
        upSessionBean = Utilities.bindToUserProfileSession(num);
        clientUpdateBean = Utilities.bindToClientUpdateSession(num);
        stockData.setAllStocks(clientUpdateBean.getAllStocks());
        Date date = new Date(System.currentTimeMillis());
        log.info("connected to server " + currentServer + " at " +
            date.toString());
        currentServer = num;
        return;
      } catch(StockServerException sse) {
        Date date = new Date(System.currentTimeMillis());
        log.info("Detected server exception at: " + date.toString());
        log.error("Caught a stock server exception during connectToServer! "
            + sse.toString(), sse);
      } catch(RemoteException re) {
        Date date = new Date(System.currentTimeMillis());
        log.info("Detected server exception at: " + date.toString());
        log.error("Caught a remote exception during connectToServer! " +
            re.toString(), re);
      } catch (Exception e) {
        log.fatal("Caught an unexpected exception during connectToServer! "
            + e.toString(), e);
        System.exit(0);
      }
      // With serverCount 3, the thread sleeps after the 3rd, 6th, 9th failure and so on, that is
      // once for every full round of servers.
      if (++failures % serverCount == 0) {
        try {
          sleep(sleepTime);
        } catch (InterruptedException ie) {
          log.fatal("Caught an interruped exception! " + ie.toString(), ie);
          System.exit(0);
        }
      }
      num = getNextServerNum();
    }
  }

  /**
   * Loads the profile for userName; if the server has none, it creates one holding only the name
   * and saves it. On a server error it reconnects and calls itself again.
   */
  public void serverLogin() {
    UserProfile up = null;
    try {
      up = upSessionBean.getUserProfile(userName);
      setUserProfile(up);
      log.debug("got user profile");
    } catch (NoSuchUserException nsue) {
      // If no such user then create a profile for that user.
      up = new UserProfile();
      up.setUserName(userName);
      setUserProfile(up);
      serverSetUserProfile();
      log.debug("created new user profile");
    } catch(StockServerException sse) {
      Date date = new Date(System.currentTimeMillis());
      log.info("Detected server exception at: " + date.toString());
      log.error("Caught a stock server exception during serverLogin! "
          + sse.toString(),sse);
      connectToServer(getNextServerNum());
      serverLogin();
    } catch (NotSerializableException nse) {
      Date date = new Date(System.currentTimeMillis());
      log.info("Detected server exception at: " + date.toString());
      log.error("Caught a not serializable exception during serverLogin! "
          + nse.toString(), nse);
      connectToServer(getNextServerNum());
      serverLogin();
    } catch(RemoteException re) {
      Date date = new Date(System.currentTimeMillis());
      log.info("Detected server exception at: " + date.toString());
      log.error("Caught a remote exception during serverLogin! "
          + re.toString(), re);
      connectToServer(getNextServerNum());
      serverLogin();
    } catch (Exception e) {
      log.fatal("Caught an unexpected exception during serverLogin! "
          + e.toString(), e);
      System.exit(0);
    }
  }

  /**
   * Sends the local userProfile to the server, reconnecting and resending on a server error.
   */
  public void serverSetUserProfile() {
    try {
      upSessionBean.setUserProfile(userProfile);
      log.debug("set user profile");
    } catch(StockServerException sse) {
      Date date = new Date(System.currentTimeMillis());
      log.info("Detected server exception at: " + date.toString());
      log.error("Caught a stock server exception during" +
        " serverSetUserProfile! " + sse.toString(),sse);
      connectToServer(getNextServerNum());
      serverSetUserProfile();
    } catch(RemoteException re) {
      Date date = new Date(System.currentTimeMillis());
      log.info("Detected server exception at: " + date.toString());
      log.error("Caught a remote exception during" +
        " serverSetUserProfile! " +re.toString(),re);
      connectToServer(getNextServerNum());
      serverSetUserProfile();
    } catch (Exception e) {
      log.fatal("Caught an unexpected exceptiond during" +
          " serverSetUserProfile! " + e.toString(), e);
      System.exit(0);
    }
  }

  /**
   * Subscribes userName to the stock list of the current userProfile, so userProfile must be set
   * first.
   */
  public void serverSubscribe() {
    try {
      clientUpdateBean.subscribe(userName, userProfile.getStockList());
      log.debug("subscribed user");
    } catch( ServerNotReadyException se ) {
      Date date = new Date(System.currentTimeMillis());
      log.info("Detected server exception at: " + date.toString());
      log.error("Caught a server not ready exception during" +
        " serverSubscribe! " +se.toString(), se);
      connectToServer(getNextServerNum());
      serverSubscribe();
    } catch(RemoteException re) {
      Date date = new Date(System.currentTimeMillis());
      log.info("Detected server exception at: " + date.toString());
      log.error("Caught a remote exception during serverSubscribe! "
          + re.toString(),re);
      connectToServer(getNextServerNum());
      serverSubscribe();
    } catch (Exception e) {
      log.fatal("Caught an unexpected exception during serverSubscribe! "
          + e.toString(),e);
      System.exit(0);
    }
  }

  /**
   * The poll is repeated only after subscribing again on the newly connected server; the value
   * returned comes either from the first call or from that retry.
   */
  private Vector serverGetUpdatedStocks() {
    Vector stocks = null;
    try {
      stocks = clientUpdateBean.getUpdatedStocks(userName);
    } catch(ServerNotReadyException se) {
      Date date = new Date(System.currentTimeMillis());
      log.info("Detected server exception at: " + date.toString());
      log.error("Caught a server not ready exception during" +
        " serverGetUpdatedStocks!" + se.toString(), se);
      connectToServer(getNextServerNum());
      serverSubscribe();
      stocks = serverGetUpdatedStocks();
    } catch(RemoteException re) {
      Date date = new Date(System.currentTimeMillis());
      log.info("Detected server exception at: " + date.toString());
      log.error("Caught a remote exception during" +
        " serverGetUpdatedStocks! " + re.toString(), re);
      connectToServer(getNextServerNum());
      serverSubscribe();
      stocks = serverGetUpdatedStocks();
    } catch (Exception e) {
      log.fatal("Caught an unexpected exception during" +
        " serverGetUpdatedStocks! " + e.toString(), e);
      System.exit(0);
    }
    return stocks;
  }

  /**
   * Each call appends " - name" to the frame title as it is at that moment.
   */
  public void setUserName(String name) {
    userName = name;
    if(frame != null) {
      frame.setTitle(frame.getTitle() +
        " - " + name);
    }
  }

  public String getUserName() {
    return userName;
  }

  public void setUserProfile(UserProfile profile) {
    userProfile = profile;
  }

  public UserProfile getUserProfile() {
    return userProfile;
  }
  
  public void setStockData(ClientStockData data) {
    stockData = data;
  }

  public ClientStockData getStockData() {
    return stockData;
  }
  
  /****
   *args:
   * serverCount: the total number of servers available!
   * initialServer*: the initial server number of the client
   **/
  public static void main(String[] args) {
    // Logging is set up from log4j.xml in the working directory before anything logs.
    DOMConfigurator.configure("log4j.xml");
    GarraNorClient client = null;

    if(args.length < 1) {
      printUsage();
      System.exit(0);
    }

    // The frame must exist before the client is built, since initClient only logs in and starts
    // polling when frame is set.
    frame = new GarraNorFrame();
    try {
      // args[0] is the server count; an optional args[1] fixes the first server instead of a
      // random one. A non-numeric argument is logged and the usage printed.
      if (args.length == 1) {
        client = new
            GarraNorClient(Integer.parseInt(args[0]));
      } else {
        client = new
            GarraNorClient(Integer.parseInt(args[0]),
	      Integer.parseInt(args[1]));
      }
    }
    catch (Exception e) {
      log.error(e.toString(), e);
      printUsage();
    }
  }

  private static void printUsage() {
    log.fatal("Usage: java garranor.client.GarraNorClient"
      + " serverCount [initialServer]...");
    log.fatal("  serverCount: the total number of servers available");
    log.fatal("  initialServer:"
      + " the initial server number of the client");
  }
}
