package garranor.client;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A tab of the frame: a list of stocks to pick from and a button named after the panel.
 */
public class StockListDisplay extends JPanel {

  private String panelName = null;
  private JList list = null;

  /**
   * The button's action command is panelName itself, the very String that getPanelName returns.
   */
  public StockListDisplay(String panelName, ActionListener listener) {
    this.panelName = panelName;
    list = new JList();
    JButton button = new JButton(panelName);
    button.setActionCommand(panelName);
    button.addActionListener(listener);
    setLayout(new BorderLayout());
    add(new JScrollPane(list), BorderLayout.CENTER);
    add(button, BorderLayout.SOUTH);
  }

  public String getPanelName() {
    return panelName;
  }

  public void setStocks(Vector stocks) {
    list.setListData(stocks);
  }

  public Vector getSelectedStocks() {
    return new Vector(list.getSelectedValuesList());
  }
}
