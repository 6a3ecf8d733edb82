package garranor.ejb;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

import garranor.common.ServerNotReadyException;
import garranor.common.StockServerException;

/**
 * The stock server's prices: every stock it offers, and the current StockInfo of the stocks each
 * user subscribed to.
 */
public interface ClientUpdate extends Remote {

  public Vector getAllStocks() throws RemoteException, StockServerException;

  public void subscribe(String userName, Vector stockList)
      throws RemoteException, ServerNotReadyException;

  public Vector getUpdatedStocks(String userName)
      throws RemoteException, ServerNotReadyException;
}
