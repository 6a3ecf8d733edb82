package garranor.client;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

import garranor.common.StockInfo;

/**
 * This class maintains the client's current stock data (i.e. what
 * stocks the client is currently able to see) and serves it as a
 * table model.
 */

public class ClientStockData extends AbstractTableModel {

  /**
   * Every stock the server offers; the add panel lists these.
   */
  private Vector allStocks = null;
  /**
   * Filled by the poll thread and read by the table on the event thread, so the methods that use
   * stocks and ids hold this model's lock.
   */
  private HashMap stocks = null;
  /**
   * Row order of the table: row r shows the stock whose id is at position r. New ids go to the
   * end, so rows keep their places across updates.
   */
  private Vector ids = null;

  private String[] columnNames = { "Symbol",
    "Name",
    "Price",
    "Last Updated"};
  
  protected static Logger log = Logger.getLogger(ClientStockData.class.getName());
  
  public ClientStockData() {
    stocks = new HashMap();
    ids = new Vector();
    allStocks = new Vector();
  }
  
  public synchronized void setStock(StockInfo stock) {
    if(stock == null) {
      log.debug("stock given is null");
      return;
    }
    // A repeated id replaces the stored info but keeps the stock's existing row.
    StockInfo oldInfo = (StockInfo) stocks.put(new Integer(stock.getId()),stock);
    if(!ids.contains(new Integer(stock.getId()))) {
      ids.add(new Integer(stock.getId()));
      log.debug("IDs updated to contain: " + stock.getId());
      log.debug("IDs size: " + ids.size());
    }
    log.debug("Updated Cache with: " + stock);
    log.debug("Old info was: " + oldInfo);
  }

  public void setStocks(Vector stocks) {
    if(stocks == null) {
      log.debug("stock vector is null");
      return;
    }
    for(int i=0; i<stocks.size(); i++) {
      setStock((StockInfo) stocks.elementAt(i));
    }
  }

  public synchronized void removeStock(StockInfo stock) {
    if(stock == null) {
      log.debug("stock given is null");
      return;
    }
    // Removal goes by id, so any StockInfo with the same id removes the row.
    ids.removeElement(new Integer(stock.getId()));
    stocks.remove(new Integer(stock.getId()));
  }

  public void removeStocks(Vector stocks) {
    if(stocks == null) {
      log.debug("stock vector is null");
      return;
    }
    for(int i=0; i<stocks.size(); i++) {
      removeStock((StockInfo) stocks.elementAt(i));
    }
  }

  public void setAllStocks(Vector stocks) {
    if(stocks == null) {
      log.debug("stock vector is null");
      return;
    }
    // The given vector is kept, not copied, so the caller's later changes show here.
    allStocks = stocks;
  }

  public Vector getAllStocks() {
    if(allStocks != null) {
      return allStocks;
    } else {
      return new Vector();
    }
  }

  public synchronized Vector getClientStocks() {
    if(allStocks != null) {
      // Built from the map values, so the order follows the HashMap, not the table rows.
      return new Vector(stocks.values());
    } else {
      return new Vector();
    }
  }
  
  public synchronized int getRowCount() {
    return stocks.size();
  }
  
  public int getColumnCount() {
    return columnNames.length;
  }
  
  /**
   * Returns the text shown in the given cell of the stock table.
   *
   * @param r The row, i.e. the position of the stock in the id list.
   * @param c The column.
   * @return The cell text, or null if the row is out of range.
   */
  public synchronized Object getValueAt( int r, int c ) {
    String str;
    // Rows past the end give null instead of failing.
    if(r < ids.size()) {//if ask for something within range
      Integer stockId = (Integer) ids.elementAt(r);
      StockInfo stock = (StockInfo) stocks.get(stockId);
      switch (c) {
      case 0: str = stock.getSymbol(); break;
      case 1: str = stock.getName(); break;
      case 2: str = String.valueOf(stock.getPrice()); break;
      case 3: //last updated timestamp column
        Date date = new Date(stock.getTimestamp());
        str = date.toString();
        break;
      default: str = ""; break;
      }
    } else {
      return null;
    }
    return str;
  }

  public String getColumnName(int c) {
    if(c < columnNames.length) {
      return columnNames[c];
    } else {
      return "";
    }
  }
}
