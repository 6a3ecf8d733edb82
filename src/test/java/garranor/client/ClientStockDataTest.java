/*
 * Checks that ClientStockData keeps row order, updates a row in place by stock id, and removes
 * rows by id whatever their price.
 */
package garranor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import garranor.common.StockInfo;

public class ClientStockDataTest {

  @Test
  public void rowsKeepTheirPlacesAndGoById() {
    ClientStockData data = new ClientStockData();
    data.setStocks(new Vector(Arrays.asList(new StockInfo(7, "AAA", "A", 1.0, 0),
        new StockInfo(3, "BBB", "B", 2.0, 0))));
    // Id 7 comes again at price 1.5, so it replaces row 0 instead of adding a third row.
    data.setStock(new StockInfo(7, "AAA", "A", 1.5, 0));
    assertEquals(2, data.getRowCount());
    assertEquals("AAA", data.getValueAt(0, 0));
    assertEquals("1.5", data.getValueAt(0, 2));

    // The price 9.0 does not match, yet id 7 still removes its row.
    data.removeStock(new StockInfo(7, "AAA", "A", 9.0, 0));
    assertEquals(1, data.getRowCount());
    assertEquals("BBB", data.getValueAt(0, 0));
    assertNull(data.getValueAt(1, 0));
  }
}
