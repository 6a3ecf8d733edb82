/*
 * Shows a window with Add and Remove stock lists in tabs on the left and the client's stock table
 * in the centre. setClient makes the client's ClientStockData the table model and fills the lists;
 * the client's thread then calls updateStockNames and updateStocks after its server calls. A click
 * on either list panel edits the client's user profile and sets GarraNorClient.updateNeeded, so
 * the profile is sent on the next poll.
 */
package garranor.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import garranor.common.UserProfile;

public class GarraNorFrame extends JFrame
                              implements ActionListener {
  private JScrollPane scrollPane = null;
  private JTable table = null;

  private JTabbedPane tabbedPane = null;
  private StockListDisplay addDisplay = null;
  private StockListDisplay removeDisplay = null;

  private static final int inset = 150;

  private GarraNorClient client = null;

  public GarraNorFrame() {
    initComponents();
  }

  //Initialize GUI components.
  private void initComponents() {
    // Instantiate Components
    table = new JTable();
    scrollPane = new JScrollPane(table);
    tabbedPane = new JTabbedPane();
    addDisplay = new StockListDisplay("Add Stocks", this);
    removeDisplay = new StockListDisplay("Remove Stocks", this);

    // Component Properties Setting
    scrollPane.getViewport().setBackground(Color.white);
    tabbedPane.setPreferredSize(new Dimension(200,50));

    // Frame Properties
    setTitle("GarraNor");
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        exitForm(evt);
      }
    });

    // Add Components
    tabbedPane.addTab("Add", addDisplay);
    tabbedPane.setSelectedIndex(0);
    tabbedPane.addTab("Remove", removeDisplay);
    // The window is the screen size minus 300 in each direction, placed 150 in from the top left,
    // which leaves 150 on every side; a 1920x1080 screen gives 1620x780 at (150,150).
    int width = Toolkit.getDefaultToolkit().getScreenSize().width - 300;
    int height = Toolkit.getDefaultToolkit().getScreenSize().height - 300;
    setBounds(inset, inset, width, height);
    getContentPane().add(tabbedPane,BorderLayout.WEST);
    getContentPane().add(scrollPane,BorderLayout.CENTER);
    show();

  }

  /** Exit the Application */
  final void exitForm(WindowEvent evt) {
    System.exit(0);
  }

  /**
   * The source panel is found by comparing the action command with each panel's name. A removal is
   * also dropped from the local stock data at once, so its rows leave the table before the next
   * poll, while additions appear only after it.
   */
  public void actionPerformed(ActionEvent e) {
    Vector selected = null;
    UserProfile up = null;

    if( e.getActionCommand() == addDisplay.getPanelName() ) {
      // The command was from the add display.
      selected = addDisplay.getSelectedStocks();
      up = client.getUserProfile();
      up.addStocks(selected);
      client.setUserProfile(up);
    } else if( e.getActionCommand() == removeDisplay.getPanelName() ) {
      selected = removeDisplay.getSelectedStocks();
      up = client.getUserProfile();
      up.removeStocks(selected);
      client.setUserProfile(up);
      ClientStockData stockData = client.getStockData();
      stockData.removeStocks(selected);
      client.setStockData(stockData);
    }
    // The flag is set last, after the profile edits are made.
    client.updateNeeded = true;
  }

  /**
   * The table reads rows straight from the client's stock data, so repainting is enough to show
   * new values.
   */
  public void setClient( GarraNorClient c ) {
    this.client = c;
    table.setModel(c.getStockData());
    updateStockNames();
  }

  public GarraNorClient getClient() {
    return this.client;
  }

  public void updateStockNames() {
    if( client != null ) {
      // Set the add display.
      Vector allStocks = client.getStockData().getAllStocks();
      addDisplay.setStocks(allStocks);
      // Set the remove display.
      Vector clientStocks = client.getStockData().getClientStocks();
      removeDisplay.setStocks(clientStocks);
    }
  }

  public void updateStocks() {
    table.revalidate();
    table.repaint();
  }

  public void displayMessage(String msg) {
    if( client != null ) {
      JOptionPane.showMessageDialog(this,msg);
    }
  }

  /**
   * Returns "" without asking when no client is set; pressing Cancel ends the program.
   */
  public String getUserName() {
    String result = "";
    if( client != null ) {
      result = JOptionPane.showInputDialog(this,
          "Please input your user name: " );
      if(result == null) {
        exitForm(null);
      }
    }
    return result;
  }

}
