package garranor.common;

import java.io.Serializable;

/**
 * One stock as the server serves it: its price and when that price was last set.
 */
public class StockInfo implements Serializable {

  private int id;
  private String symbol = null;
  private String name = null;
  private double price;
  /**
   * Milliseconds since the epoch.
   */
  private long timestamp;

  public StockInfo(int id, String symbol, String name, double price, long timestamp) {
    this.id = id;
    this.symbol = symbol;
    this.name = name;
    this.price = price;
    this.timestamp = timestamp;
  }

  public int getId() {
    return id;
  }

  public String getSymbol() {
    return symbol;
  }

  public String getName() {
    return name;
  }

  public double getPrice() {
    return price;
  }

  public long getTimestamp() {
    return timestamp;
  }

  /** The text the add and remove lists show. */
  public String toString() {
    return symbol + " - " + name;
  }
}
