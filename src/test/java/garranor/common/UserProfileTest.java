/*
 * Checks that addStocks skips ids already listed and that removeStocks drops stocks by id.
 */
package garranor.common;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class UserProfileTest {

  private static Vector stocks(int[] ids) {
    Vector stocks = new Vector();
    for(int id : ids) {
      stocks.add(new StockInfo(id, "S" + id, "Stock " + id, id, 0));
    }
    return stocks;
  }

  @Test
  public void stocksAreAddedOnceAndRemovedById() {
    UserProfile profile = new UserProfile();
    profile.addStocks(stocks(new int[] {1, 2}));
    // Id 2 is already there, so only 3 is added, making three in all.
    profile.addStocks(stocks(new int[] {2, 3}));
    assertEquals(3, profile.getStockList().size());

    profile.removeStocks(stocks(new int[] {2}));
    // The list prints through StockInfo.toString as symbol, then name.
    assertEquals("[S1 - Stock 1, S3 - Stock 3]", profile.getStockList().toString());
  }
}
