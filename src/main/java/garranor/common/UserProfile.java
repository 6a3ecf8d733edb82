package garranor.common;

import java.io.Serializable;
import java.util.Vector;

/**
 * A user and the stocks the user watches. Stocks are matched by id, so any StockInfo of a stock
 * stands for it.
 */
public class UserProfile implements Serializable {

  private String userName = null;
  private Vector stockList = new Vector();

  public UserProfile() {
  }

  public void setUserName(String name) {
    userName = name;
  }

  public String getUserName() {
    return userName;
  }

  public Vector getStockList() {
    return stockList;
  }

  public void addStocks(Vector stocks) {
    for(int i=0; i<stocks.size(); i++) {
      StockInfo stock = (StockInfo) stocks.elementAt(i);
      if(indexOf(stock.getId()) < 0) {
        stockList.add(stock);
      }
    }
  }

  public void removeStocks(Vector stocks) {
    for(int i=0; i<stocks.size(); i++) {
      int index = indexOf(((StockInfo) stocks.elementAt(i)).getId());
      if(index >= 0) {
        stockList.removeElementAt(index);
      }
    }
  }

  private int indexOf(int id) {
    for(int i=0; i<stockList.size(); i++) {
      if(((StockInfo) stockList.elementAt(i)).getId() == id) {
        return i;
      }
    }
    return -1;
  }
}
