/*
 * Both public methods go through lookup, which reads the settings file again on every call, asks
 * the listed registry for the name, and casts the bound object to the caller's interface. An
 * unreadable file, a missing server.N entry or an unbound name each become a StockServerException.
 * An unreachable registry lets its RemoteException through, so callers can tell an unlisted server
 * from one that is down.
 */
package garranor.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.Properties;

import garranor.ejb.ClientUpdate;
import garranor.ejb.UPSession;

/**
 * Finds the remote objects of stock server number num. Where each server is comes from
 * servers.properties in the working directory: server.N=host:port of its RMI registry.
 */
public class Utilities {

  public static final String SETTINGS_FILE = "servers.properties";
  public static final String UP_SESSION_NAME = "UPSession";
  public static final String CLIENT_UPDATE_NAME = "ClientUpdate";

  public static UPSession bindToUserProfileSession(int num)
      throws StockServerException, RemoteException {
    return (UPSession) lookup(num, UP_SESSION_NAME);
  }

  public static ClientUpdate bindToClientUpdateSession(int num)
      throws StockServerException, RemoteException {
    return (ClientUpdate) lookup(num, CLIENT_UPDATE_NAME);
  }

  private static Object lookup(int num, String name)
      throws StockServerException, RemoteException {
    Properties settings = new Properties();
    try {
      FileInputStream in = new FileInputStream(SETTINGS_FILE);
      settings.load(in);
      in.close();
    } catch(IOException ioe) {
      throw new StockServerException("cannot read " + SETTINGS_FILE + ": " + ioe);
    }
    String address = settings.getProperty("server." + num);
    if(address == null) {
      throw new StockServerException("no server " + num + " in " + SETTINGS_FILE);
    }
    // An entry "localhost:1099" splits at its last colon into host "localhost" and port 1099, and
    // spaces around either part are trimmed.
    int colon = address.lastIndexOf(':');
    try {
      return LocateRegistry.getRegistry(address.substring(0, colon).trim(),
          Integer.parseInt(address.substring(colon + 1).trim())).lookup(name);
    } catch(NotBoundException nbe) {
      throw new StockServerException(name + " is not bound on server " + num);
    }
  }
}
