/*
 * Builds and runs the main window of a workflow editor: a toolbar of editing-mode buttons, a
 * properties panel, a results list, a tab holding the Workflow graph, a menu bar and a status bar.
 * The constructor calls initComponents to create and lay out the widgets, then connects the status
 * bar to the application's TaskMonitor. Toolbar clicks and the public switch methods all go
 * through setEditingStatus, which keeps the static editingStatus, the marked button, port size and
 * graph selection in step. Two framework tasks, bound by @Action method name, search DAS or TAAS
 * servers and submit the workflow. File menu handlers load and save the workflow.
 */
package kgrid.client.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import kgrid.client.remote.DASTask;
import kgrid.client.remote.GridProxy;
import kgrid.client.remote.TAASTask;
import kgrid.client.workflow.DatasetNode;
import kgrid.client.workflow.Edge;
import kgrid.client.workflow.ToolNode;
import kgrid.client.workflow.Workflow;
import kgrid.client.workflow.WorkflowNode;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.Task;
import org.jdesktop.application.TaskMonitor;
import org.jdom.Element;
import org.jgraph.graph.PortView;

/**
 * The application's main frame.
 */
@SuppressWarnings("serial")
public class View extends FrameView implements Consts {
	/**
	 * Editing status enum type.
	 * DATASET, TOOL, MODEL, EDGE: inserts a node in the graph
	 * DELETE: deletes a node from the graph
	 * DRAG_PRESSED: prepare to start dragging
	 * DRAG_HOVER: hover an element
	 * SELECT: selects an element in the graph
	 */
	public static enum EditingStatusType {
		DATASET,
		TOOL,
		MODEL,
	    EDGE,
	    DELETE,
	    /**
	     * DRAG_PRESSED and DRAG_HOVER have no toolbar button: setEditingButton and
	     * resetEditingButtonBorder fall to their default branch for them, and both switch methods
	     * leave the status unchanged while one of them is current.
	     */
	    DRAG_PRESSED,
	    DRAG_HOVER,
	    SELECT,
	};
	
	/**
	 * Static so getMainFrame can hand the frame to code that holds no View reference; it stays
	 * null until the constructor has run.
	 */
	private static JFrame mainFrame;
	private javax.swing.JButton jRunButton;
	private javax.swing.JButton jStopButton;
	private javax.swing.JButton jResetButton;
	private javax.swing.JButton jButtonDataset;
	private javax.swing.JButton jButtonDelete;
	private javax.swing.JButton jButtonSelect;
	private javax.swing.JButton jButtonEdge;
	private javax.swing.JButton jButtonProcess;
	private javax.swing.JButton jButtonModel;
	private javax.swing.JMenuItem newItem;
	private javax.swing.JMenuItem openItem;
	private javax.swing.JMenuItem saveItem;	
	private javax.swing.JMenuItem saveAsItem;	
	private javax.swing.JMenuItem exitMenuItem;
	private javax.swing.JCheckBoxMenuItem snapMenuItem;
	private javax.swing.JMenuItem settingsMenuItem;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jResultsPanel;
	private PropertiesPanel propertiesPanel;
	private javax.swing.JList jResultsList;
    private javax.swing.JToolBar jToolBar;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
	private javax.swing.JButton searchButton;
	private javax.swing.JPanel jPropertiesPanel;
	private javax.swing.JToolBar.Separator jSeparator1;
	private javax.swing.JTabbedPane jWrkFlwTabPane;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JMenuBar menuBar;
	private JMenu fileMenu = new JMenu(); // file
	private JMenu optionsMenu = new JMenu(); // Options
	private JMenu resultsMenu = new JMenu(); // Results
	private javax.swing.JProgressBar progressBar;
	private javax.swing.JLabel statusAnimationLabel;
	private javax.swing.JLabel statusMessageLabel;
	private javax.swing.JPanel statusPanel;
	/**
	 * One-shot timer that blanks the status message; it is restarted on every new task message, so
	 * each message stays visible for the full timeout counted from its own arrival.
	 */
	private final Timer messageTimer;
	private final Timer busyIconTimer;
	private final Icon idleIcon;
	/**
	 * Frames of the busy animation, loaded from StatusBar.busyIcons[0] through
	 * StatusBar.busyIcons[14]; busyIconIndex cycles through them modulo the array length.
	 */
	private final Icon[] busyIcons = new Icon[15];
	private int busyIconIndex = 0;
	private JDialog aboutBox;
	/**
	 * The etched border drawn around the toolbar button of the current editing mode; every other
	 * mode button wears rolloverBorder.
	 */
	private final Color selectedColor = new Color(19,137,203);
	private final EtchedBorder selectedBorder = 
    	new EtchedBorder(Color.white, selectedColor);
	/**
	 * Captured in the constructor from jButtonProcess, whose border initComponents never sets, so
	 * it holds the button's default border and is used to restore unselected mode buttons.
	 */
	private Border rolloverBorder;
	private Workflow workflow;
	/**
	 * Filled by a field initializer, which runs after the FrameView constructor and before the
	 * constructor body, so the constructor can already read status bar settings from it.
	 */
	private ResourceMap resourceMap = this.getResourceMap();
	/**
	 * Count of design-board tabs; addNewDesignBoard increments it before naming the new tab, so
	 * the second tab is titled Untitled2.
	 */
	private int tabsCount = 1;
	private TitledBorder propertiesBorder;
    /**
     * The Open and Save As dialogs share this one chooser, which starts in the data folder under
     * the working directory and afterwards stays in the last folder the user chose.
     */
    private JFileChooser chooser = new JFileChooser(
    		System.getProperty("user.dir") + File.separator + "data");
    /**
     * Current editing mode, static and so shared by every View. It starts at DATASET, matching the
     * Dataset button that initComponents creates already selected and disabled. Change it only
     * through setEditingStatus, which reads the old value to restore the previous button.
     */
    static EditingStatusType editingStatus = EditingStatusType.DATASET;
    /**
     * Created once and reused each time the Settings item is chosen.
     */
    private SettingsDialog dialog = new SettingsDialog();  

	public View(SingleFrameApplication app) {
		super(app);

		// Must run first: everything below uses the widgets it creates, including jButtonProcess
		// for the default border and the status bar labels and progress bar.
		initComponents();

		rolloverBorder = jButtonProcess.getBorder();
		
		// status bar initialization - message timeout, idle icon and busy animation
		int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
		messageTimer = new Timer(messageTimeout, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				statusMessageLabel.setText("");
			}
		});
		messageTimer.setRepeats(false);
		int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
		for (int i = 0; i < busyIcons.length; i++) {
			busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
		}
		busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Advances and wraps the frame index; with 15 icons, index 14 becomes (14 + 1) %
				// 15 = 0, back to the first frame.
				busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
				statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
			}
		});
		idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
		statusAnimationLabel.setIcon(idleIcon);
		// Hidden until a task reports started or progress.
		progressBar.setVisible(false);

		// connecting action tasks to status bar via TaskMonitor
		TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
		// Listens to task events: started shows the busy animation and an indeterminate bar,
		// progress switches the bar to a determinate value, message updates the status text, and
		// done returns to the idle icon and hides the bar.
		taskMonitor.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent evt) {
				String propertyName = evt.getPropertyName();
				if ("started".equals(propertyName)) {
					// Checked so that a second started event while the animation runs does not
					// restart it from the first frame.
					if (!busyIconTimer.isRunning()) {
						statusAnimationLabel.setIcon(busyIcons[0]);
						busyIconIndex = 0;
						busyIconTimer.start();
					}
					progressBar.setVisible(true);
					progressBar.setIndeterminate(true);
				} else if ("done".equals(propertyName)) {
					busyIconTimer.stop();
					statusAnimationLabel.setIcon(idleIcon);
					progressBar.setVisible(false);
					// Reset so the bar starts from zero when it is shown again.
					progressBar.setValue(0);
				} else if ("message".equals(propertyName)) {
					String text = (String) (evt.getNewValue());
					statusMessageLabel.setText((text == null) ? "" : text);
					// A null message clears the label; restarting the timer keeps it from blanking
					// a newer message early.
					messageTimer.restart();
				} else if ("progress".equals(propertyName)) {
					// The new value arrives boxed as an Integer and is unboxed here.
					int value = (Integer) (evt.getNewValue());
					progressBar.setVisible(true);
					progressBar.setIndeterminate(false);
					progressBar.setValue(value);
				}
			}
		});
		// Stored in the static field so the task classes, dialogs and file choosers below can use
		// it as their parent window.
		mainFrame = this.getFrame();
		mainFrame.setMinimumSize(new java.awt.Dimension(FRAME_MINWIDTH, FRAME_MINHEIGHT));
		// The frame opens at the screen size minus SHRINK_PIXELS in each direction, bounded below
		// by the minimum size set just above and above by the screen size set next.
		mainFrame.setPreferredSize(getStartingDimension());
		mainFrame.setMaximumSize(Toolkit.getDefaultToolkit().getScreenSize());
		mainFrame.addWindowListener(new java.awt.event.WindowAdapter() {
		    public void windowClosing(java.awt.event.WindowEvent e) {
		    	// Closing the window goes through the same confirmation as File/Exit; the
		    	// application exits only when the user picks OK.
		    	exitItemActionPerformed();
		    }
		});
	}
	
	/**
	 * Returns the appearing dimension of the app in pixels: the screen size reduced by 200 pixels in each direction.
	 * 
	 * @return the starting dimension of the main frame
	 */
	private Dimension getStartingDimension() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Truncates the screen's double width and height to int before subtracting, so on a 1920
		// by 1080 screen the result is 1920 minus SHRINK_PIXELS wide and 1080 minus SHRINK_PIXELS
		// high.
		return new Dimension((int)screenSize.getWidth() - SHRINK_PIXELS, (int)screenSize.getHeight() - SHRINK_PIXELS);
	}
	
	@Action
	public void showAboutBox() {
		// Built once on first use and kept, so later calls only show the same dialog again, placed
		// relative to the application's main frame.
		if (aboutBox == null) {
			JFrame mainFrame = App.getApplication().getMainFrame();
			aboutBox = new AboutBox(mainFrame);
			aboutBox.setLocationRelativeTo(mainFrame);
		}
		App.getApplication().show(aboutBox);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {

		mainPanel = new javax.swing.JPanel();
		jPropertiesPanel = new javax.swing.JPanel();
		// The workflow graph is created before the properties panel, which receives it, and before
		// jScrollPane2, which wraps it as its view.
		workflow = new Workflow(this);		
		propertiesPanel = new PropertiesPanel(workflow); 
		jToolBar = new javax.swing.JToolBar();
		jRunButton = new javax.swing.JButton();
		jStopButton = new javax.swing.JButton();
		jResetButton = new javax.swing.JButton();
		jSeparator1 = new javax.swing.JToolBar.Separator();
		jButtonDataset = new javax.swing.JButton();
		jButtonProcess = new javax.swing.JButton();
		jButtonModel = new javax.swing.JButton();
		jButtonEdge = new javax.swing.JButton();
		jButtonDelete = new javax.swing.JButton();
		jButtonSelect = new javax.swing.JButton();
		jWrkFlwTabPane = new javax.swing.JTabbedPane();
		jPanel1 = new javax.swing.JPanel();
		jScrollPane2 = new javax.swing.JScrollPane(workflow);
		jResultsPanel = new javax.swing.JPanel();
		jScrollPane3 = new javax.swing.JScrollPane();
		jResultsList = new javax.swing.JList();
		searchButton = new javax.swing.JButton();
		menuBar = new javax.swing.JMenuBar();
		newItem  = new javax.swing.JMenuItem();
		openItem = new javax.swing.JMenuItem();
		saveItem = new javax.swing.JMenuItem();
		saveAsItem = new JMenuItem();
		exitMenuItem = new javax.swing.JMenuItem();
		snapMenuItem = new JCheckBoxMenuItem();
		settingsMenuItem = new JMenuItem();
		JMenu helpMenu = new javax.swing.JMenu();
		JMenuItem aboutMenuItem = new javax.swing.JMenuItem();
		statusPanel = new javax.swing.JPanel();
		JSeparator statusPanelSeparator = new javax.swing.JSeparator();
		statusMessageLabel = new javax.swing.JLabel();
		statusAnimationLabel = new javax.swing.JLabel();
		progressBar = new javax.swing.JProgressBar();

		mainPanel.setName("mainPanel"); // NOI18N

		// Looks up View's resource map through the App instance; tooltips, icons, labels and
		// titles below all come from it by key, so renaming a key in code needs a matching
		// resource entry.
		ResourceMap resourceMap = Application.getInstance(App.class).getContext().getResourceMap(View.class);
		
	    // Kept in a field so setNodeProperties and setEdgeProperties can later change the border's
	    // title and justification.
	    propertiesBorder = BorderFactory.createTitledBorder(
	    		resourceMap.getString("jPropertiesPanel.border.title")); // NOI18N
	    jPropertiesPanel.setBorder(propertiesBorder);
		jPropertiesPanel.setName("jPropertiesPanel"); // NOI18N
				
		propertiesPanel.setName("jPropertiesPanel"); // NOI18N 
		
		GroupLayout jPropertiesPanelLayout = new GroupLayout(jPropertiesPanel);
		jPropertiesPanel.setLayout(jPropertiesPanelLayout);
        jPropertiesPanelLayout.setHorizontalGroup(
            jPropertiesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(propertiesPanel, GroupLayout.DEFAULT_SIZE, 286, Short.MAX_VALUE)
        );
        jPropertiesPanelLayout.setVerticalGroup(
            jPropertiesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(propertiesPanel, GroupLayout.PREFERRED_SIZE, 205, Short.MAX_VALUE)
        );

		jToolBar.setFloatable(false);
		jToolBar.setRollover(true);
		jToolBar.setName("jToolBar"); // NOI18N
		
		// Maps the @Action methods of this View by method name: the keys submitApplication,
		// searchResource and showAboutBox bind to the methods of those names, so renaming such a
		// method unbinds its button or menu item.
		ActionMap actionMap = org.jdesktop.application.Application.getInstance(
            kgrid.client.gui.App.class).getContext().getActionMap(kgrid.client.gui.View.class, this);
        jRunButton.setAction(actionMap.get("submitApplication"));
		// Set after setAction so the resource icon replaces any icon the action supplies.
		jRunButton.setIcon(resourceMap.getIcon("jRunButton.icon")); // NOI18N
		jRunButton.setToolTipText(resourceMap.getString("jRunButton.toolTipText")); // NOI18N
		jRunButton.setFocusable(false);
		jRunButton.setHorizontalTextPosition(SwingConstants.CENTER);
		jRunButton.setMargin(new Insets(1, 1, 1, 1));
		jRunButton.setMaximumSize(new Dimension(34, 34));
		jRunButton.setMinimumSize(new Dimension(34, 34));
		jRunButton.setName("jRunButton"); // NOI18N
		jRunButton.setPreferredSize(new Dimension(35, 35));
		jRunButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		jToolBar.add(jRunButton);

		jStopButton.setIcon(resourceMap.getIcon("jStopButton.icon")); // NOI18N
		jStopButton.setToolTipText(resourceMap.getString("jStopButton.toolTipText")); // NOI18N
		jStopButton.setFocusable(false);
		jStopButton.setHorizontalTextPosition(SwingConstants.CENTER);
		jStopButton.setMargin(new Insets(1, 1, 1, 1));
		jStopButton.setMaximumSize(new Dimension(34, 34));
		jStopButton.setMinimumSize(new Dimension(34, 34));
		jStopButton.setName("jStopButton"); // NOI18N
		jStopButton.setPreferredSize(new Dimension(35, 35));
		jStopButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		// Starts disabled; SubmitApplicationTask enables it while a submission runs and its
		// succeeded method disables it again.
		jStopButton.setEnabled(false);
		jToolBar.add(jStopButton);

		jResetButton.setIcon(resourceMap.getIcon("jResetButton.icon")); // NOI18N
		jResetButton.setToolTipText(resourceMap.getString("jResetButton.toolTipText")); // NOI18N
		jResetButton.setFocusable(false);
		jResetButton.setHorizontalTextPosition(SwingConstants.CENTER);
		jResetButton.setMargin(new Insets(1, 1, 1, 1));
		jResetButton.setMaximumSize(new Dimension(34, 34));
		jResetButton.setMinimumSize(new Dimension(34, 34));
		jResetButton.setName("jResetButton"); // NOI18N
		jResetButton.setPreferredSize(new Dimension(35, 35));
		jResetButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		jResetButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonResetActionPerformed(evt);
			}
		});
		jToolBar.add(jResetButton);

		jSeparator1.setName("jSeparator1"); // NOI18N
		jToolBar.add(jSeparator1);

		jButtonDataset.setIcon(resourceMap.getIcon("jButtonDataset.icon")); // NOI18N
		jButtonDataset.setToolTipText(resourceMap.getString("jButtonDataset.toolTipText")); // NOI18N
		// Created already selected and disabled because editingStatus starts at DATASET, keeping
		// the rule that the current mode's button is the one disabled with the selected border.
		jButtonDataset.setBorder(selectedBorder);
		jButtonDataset.setDisabledIcon(resourceMap.getIcon("jButtonDataset.disabledIcon")); // NOI18N
		jButtonDataset.setEnabled(false);
		jButtonDataset.setFocusable(false);
		jButtonDataset.setHorizontalTextPosition(SwingConstants.CENTER);
		jButtonDataset.setMargin(new Insets(1, 1, 1, 1));
		jButtonDataset.setMaximumSize(new Dimension(34, 34));
		jButtonDataset.setMinimumSize(new Dimension(34, 34));
		jButtonDataset.setName("jButtonDataset"); // NOI18N
		jButtonDataset.setPreferredSize(new Dimension(35, 35));
		jButtonDataset.setVerticalTextPosition(SwingConstants.BOTTOM);
		jButtonDataset.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonDatasetActionPerformed(evt);
			}
		});
		jToolBar.add(jButtonDataset);

		jButtonProcess.setIcon(resourceMap.getIcon("jButtonProcess.icon")); // NOI18N
		jButtonProcess.setToolTipText(resourceMap.getString("jButtonProcess.toolTipText")); // NOI18N
		jButtonProcess.setDisabledIcon(resourceMap.getIcon("jButtonProcess.disabledIcon")); // NOI18N
		jButtonProcess.setFocusable(false);
		jButtonProcess.setHorizontalTextPosition(SwingConstants.CENTER);
		jButtonProcess.setMargin(new Insets(1, 1, 1, 1));
		jButtonProcess.setMaximumSize(new Dimension(34, 34));
		jButtonProcess.setMinimumSize(new Dimension(34, 34));
		jButtonProcess.setName("jButtonProcess"); // NOI18N
		jButtonProcess.setPreferredSize(new Dimension(35, 35));
		jButtonProcess.setVerticalTextPosition(SwingConstants.BOTTOM);
		jButtonProcess.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonProcessActionPerformed(evt);
			}
		});
		jToolBar.add(jButtonProcess);

		jButtonModel.setIcon(resourceMap.getIcon("jButtonModel.icon")); // NOI18N
		jButtonModel.setToolTipText(resourceMap.getString("jButtonModel.toolTipText")); // NOI18N
		jButtonModel.setDisabledIcon(resourceMap.getIcon("jButtonModel.disabledIcon")); // NOI18N
		jButtonModel.setFocusable(false);
		jButtonModel.setHorizontalTextPosition(SwingConstants.CENTER);
		jButtonModel.setMargin(new Insets(1, 1, 1, 1));
		jButtonModel.setMaximumSize(new Dimension(34, 34));
		jButtonModel.setMinimumSize(new Dimension(34, 34));
		jButtonModel.setName("jButtonModel"); // NOI18N
		jButtonModel.setPreferredSize(new Dimension(35, 35));
		jButtonModel.setVerticalTextPosition(SwingConstants.BOTTOM);
		jButtonModel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonModelActionPerformed(evt);
			}
		});
		jToolBar.add(jButtonModel);

		
		jButtonEdge.setIcon(resourceMap.getIcon("jButtonEdge.icon")); // NOI18N
		jButtonEdge.setToolTipText(resourceMap.getString("jButtonEdge.toolTipText")); // NOI18N
		jButtonEdge.setDisabledIcon(resourceMap.getIcon("jButtonEdge.disabledIcon")); // NOI18N
		jButtonEdge.setFocusable(false);
		jButtonEdge.setHorizontalTextPosition(SwingConstants.CENTER);
		jButtonEdge.setMargin(new Insets(1, 1, 1, 1));
		jButtonEdge.setMaximumSize(new Dimension(34, 34));
		jButtonEdge.setMinimumSize(new Dimension(34, 34));
		jButtonEdge.setName("jButtonEdge"); // NOI18N
		jButtonEdge.setPreferredSize(new Dimension(35, 35));
		jButtonEdge.setVerticalTextPosition(SwingConstants.BOTTOM);
		jButtonEdge.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonEdgeActionPerformed(evt);
			}
		});
		jToolBar.add(jButtonEdge);
		
		jButtonSelect.setIcon(resourceMap.getIcon("jButtonSelect.icon")); // NOI18N
		jButtonSelect.setToolTipText(resourceMap.getString("jButtonSelect.toolTipText")); // NOI18N
		jButtonSelect.setDisabledIcon(resourceMap.getIcon("jButtonSelect.disabledIcon")); // NOI18N
		jButtonSelect.setFocusable(false);
		jButtonSelect.setHorizontalTextPosition(SwingConstants.CENTER);
		jButtonSelect.setMargin(new Insets(1, 1, 1, 1));
		jButtonSelect.setMaximumSize(new Dimension(34, 34));
		jButtonSelect.setMinimumSize(new Dimension(34, 34));
		jButtonSelect.setName("jButtonSelect"); // NOI18N
		jButtonSelect.setPreferredSize(new Dimension(35, 35));
		jButtonSelect.setVerticalTextPosition(SwingConstants.BOTTOM);
		jButtonSelect.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonSelectActionPerformed(evt);
			}
		});
		jToolBar.add(jButtonSelect);

		jButtonDelete.setIcon(resourceMap.getIcon("jButtonDelete.icon")); // NOI18N
		jButtonDelete.setToolTipText(resourceMap.getString("jButtonDelete.toolTipText")); // NOI18N
		jButtonDelete.setDisabledIcon(resourceMap.getIcon("jButtonDelete.disabledIcon")); // NOI18N
		jButtonDelete.setFocusable(false);
		jButtonDelete.setHorizontalTextPosition(SwingConstants.CENTER);
		jButtonDelete.setMargin(new Insets(1, 1, 1, 1));
		jButtonDelete.setMaximumSize(new Dimension(34, 34));
		jButtonDelete.setMinimumSize(new Dimension(34, 34));
		jButtonDelete.setName("jButtonDelete"); // NOI18N
		jButtonDelete.setPreferredSize(new Dimension(35, 35));
		jButtonDelete.setVerticalTextPosition(SwingConstants.BOTTOM);
		jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonDeleteActionPerformed(evt);
			}
		});
		jToolBar.add(jButtonDelete);

		jWrkFlwTabPane.setName("jWrkFlwTabPane"); // NOI18N

		jPanel1.setName("jPanel1"); // NOI18N
		
		jScrollPane2.setBackground(resourceMap.getColor("jScrollPane2.background"));
		jScrollPane2.setName("jScrollPane2"); // NOI18N

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(jScrollPane2, WRKFLW_PANEL_MINWIDTH, 6970, Short.MAX_VALUE)
		);
		jPanel1Layout.setVerticalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(jScrollPane2, WRKFLW_PANEL_MINHEIGHT, 5210, Short.MAX_VALUE)
		);

		// The design board is the tab at index 0; setTabTitle and saveActionPerformed address it
		// by that index.
		jWrkFlwTabPane.addTab("Untitled", jPanel1); // NOI18N
		
		jResultsPanel.setBorder(BorderFactory.createTitledBorder(
				resourceMap.getString("jResultsPanel.border.title"))); // NOI18N
		jResultsPanel.setName("jResultsPanel"); // NOI18N

		jScrollPane3.setName("jScrollPane3"); // NOI18N

		jResultsList.setName("jResultsList"); // NOI18N
		jScrollPane3.setViewportView(jResultsList);

		GroupLayout jResultsPanelLayout = new GroupLayout(jResultsPanel);
		jResultsPanel.setLayout(jResultsPanelLayout);
		jResultsPanelLayout.setHorizontalGroup(
				jResultsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 286, Short.MAX_VALUE)
		);
		jResultsPanelLayout.setVerticalGroup(
				jResultsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 212, Short.MAX_VALUE)
		);

		// Bound to the searchResource action; it stays disabled until setSearchButtonEnabled(true)
		// is called.
		searchButton.setAction(actionMap.get("searchResource"));
		searchButton.setIcon(resourceMap.getIcon("searchButton.icon"));
		searchButton.setText(resourceMap.getString("searchButton.text")); // NOI18N
		searchButton.setName("searchButton"); // NOI18N
		searchButton.setEnabled(false);

		
		GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
		mainPanel.setLayout(mainPanelLayout);
		// Horizontally the toolbar, search button, properties panel and results panel share a left
		// column, followed by the design-board tabs, which take the remaining width from
		// WRKFLW_TABPANE_MINWIDTH upward.
		mainPanelLayout.setHorizontalGroup(
				mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(mainPanelLayout.createSequentialGroup()
						.addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
								.addComponent(jToolBar, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addGroup(GroupLayout.Alignment.LEADING, mainPanelLayout.createSequentialGroup()
										.addContainerGap()
										.addComponent(searchButton))
										.addComponent(jPropertiesPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(jResultsPanel, GroupLayout.Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(jWrkFlwTabPane, WRKFLW_TABPANE_MINWIDTH, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE))
		);
		// Vertically the left column stacks toolbar, properties panel, search button and results
		// panel, while the design-board tabs sit beside the whole column.
		mainPanelLayout.setVerticalGroup(
				mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(mainPanelLayout.createSequentialGroup()
						.addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(mainPanelLayout.createSequentialGroup()
										.addComponent(jToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jPropertiesPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(searchButton)
										.addGap(1, 1, 1)
										.addComponent(jResultsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.addComponent(jWrkFlwTabPane, WRKFLW_TABPANE_MINHEIGHT, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE)))
		);

		jPropertiesPanel.getAccessibleContext().setAccessibleName(resourceMap.getString("jPropertiesPanel.AccessibleContext.accessibleName")); // NOI18N
		jWrkFlwTabPane.getAccessibleContext().setAccessibleName(resourceMap.getString("jWrkFlwTabPane.AccessibleContext.accessibleName")); // NOI18N

		menuBar.setName("menuBar"); // NOI18N

		fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
		fileMenu.setName("fileMenu"); // NOI18N

		// Ctrl+N for New; the item starts disabled and is enabled by enableFileMenuItems or after
		// a successful open or save.
		newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
		newItem.setIcon(resourceMap.getIcon("newItem.icon"));
		newItem.setText(resourceMap.getString("newItem.text")); // NOI18N
		newItem.setName("newItem"); // NOI18N
		newItem.setEnabled(false);
		newItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				newItemActionPerformed(evt);
			}
		});
		fileMenu.add(newItem);

		openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
		openItem.setIcon(resourceMap.getIcon("openItem.icon"));
		openItem.setText(resourceMap.getString("openItem.text")); // NOI18N
		openItem.setName("openItem"); // NOI18N
		openItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				openItemActionPerformed(evt);
			}
		});
		fileMenu.add(openItem);

		saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
		saveItem.setIcon(resourceMap.getIcon("saveItem.icon"));
		saveItem.setText(resourceMap.getString("saveItem.text")); // NOI18N
		saveItem.setName("saveItem"); // NOI18N
		// Save starts disabled; enableFileMenuItems enables it, and each new, open or save
		// disables it again.
		saveItem.setEnabled(false);
		saveItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				saveActionPerformed(evt);
			}
		});
		fileMenu.add(saveItem);

		saveAsItem.setIcon(resourceMap.getIcon("saveAsItem.icon"));
		saveAsItem.setText(resourceMap.getString("saveAsItem.text")); // NOI18N
		saveAsItem.setName("saveAsItem"); // NOI18N
		saveAsItem.setEnabled(true);
		saveAsItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				saveAsActionPerformed(evt);
			}
		});
		fileMenu.add(saveAsItem);

		exitMenuItem.setIcon(resourceMap.getIcon("exitItem.icon"));
		exitMenuItem.setText(resourceMap.getString("exitItem.text")); // NOI18N
		exitMenuItem.setName("exitMenuItem"); // NOI18N
		exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exitItemActionPerformed();
			}
		});
		fileMenu.addSeparator();
		fileMenu.add(exitMenuItem);

		menuBar.add(fileMenu);
		
		optionsMenu.setText(resourceMap.getString("optionsMenu.text")); // NOI18N
		optionsMenu.setName("optionsMenu"); // NOI18N

		// Ctrl+G toggles the check box, which drives grid display and snapping through
		// snapItemActionPerformed.
		snapMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.CTRL_MASK));
		snapMenuItem.setText(resourceMap.getString("snapMenuItem.text")); // NOI18N
		snapMenuItem.setName("snapMenuItem"); // NOI18N
		snapMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				snapItemActionPerformed(evt);
			}
		});
		optionsMenu.add(snapMenuItem);
		
		settingsMenuItem.setIcon(resourceMap.getIcon("settingsItem.icon"));
		settingsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
		settingsMenuItem.setText(resourceMap.getString("settingsMenuItem.text")); // NOI18N
		settingsMenuItem.setName("settingsMenuItem"); // NOI18N
		settingsMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				settingsItemActionPerformed(evt);
			}
		});
		optionsMenu.add(settingsMenuItem);
				
		menuBar.add(optionsMenu);
		
		resultsMenu.setText(resourceMap.getString("resMenu.text")); // NOI18N
		resultsMenu.setName("resMenu"); // NOI18N
		// The Results menu gets no items here; its content is left to the change listener attached
		// to it, which is handed this menu and the frame.
		resultsMenu.addChangeListener(new ResultsMenuListener(resultsMenu, getFrame()));
		menuBar.add(resultsMenu);

		helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
		helpMenu.setName("helpMenu"); // NOI18N

		// Text and behaviour come from the showAboutBox action; only the icon is replaced from the
		// resources.
		aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
		aboutMenuItem.setIcon(resourceMap.getIcon("aboutItem.icon"));
		aboutMenuItem.setName("aboutMenuItem"); // NOI18N
		helpMenu.add(aboutMenuItem);

		menuBar.add(helpMenu);

		statusPanel.setName("statusPanel"); // NOI18N

		statusPanelSeparator.setName("statusPanelSeparator"); // NOI18N

		statusMessageLabel.setName("statusMessageLabel"); // NOI18N

		statusAnimationLabel.setHorizontalAlignment(SwingConstants.LEFT);
		statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N

		progressBar.setName("progressBar"); // NOI18N

		GroupLayout statusPanelLayout = new GroupLayout(statusPanel);
		statusPanel.setLayout(statusPanelLayout);
		// A stretchable gap pushes the progress bar and animation label to the right edge, leaving
		// the message label at the left.
		statusPanelLayout.setHorizontalGroup(
				statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(statusPanelSeparator, GroupLayout.DEFAULT_SIZE, 1236, Short.MAX_VALUE)
				.addGroup(statusPanelLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(statusMessageLabel)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 1066, Short.MAX_VALUE)
						.addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(statusAnimationLabel)
						.addContainerGap())
		);
		statusPanelLayout.setVerticalGroup(
				statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(statusPanelLayout.createSequentialGroup()
						.addComponent(statusPanelSeparator, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(statusMessageLabel)
								.addComponent(statusAnimationLabel)
								.addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addGap(3, 3, 3))
		);

		// Hands the three assembled parts to the FrameView, which places them in the main frame.
		setComponent(mainPanel);
		setMenuBar(menuBar);
		setStatusBar(statusPanel);
	} 

	/**
	 * Returns the panel used to display the attributes of the selected cell from the graph.
	 * 
	 * @return the panel used to display the attributes of the selected cell from the graph
	 */
	public PropertiesPanel getPropertiesPanel() {
		return propertiesPanel;
	}
	
	/**
	 * Adds a new design board tab to the workflow tab pane.
	 */
	@SuppressWarnings("unused")
	private void addNewDesignBoard() {
		// Incremented first so the new tab's title carries the new count, e.g. Untitled2 when only
		// the first tab existed.
		tabsCount++;
		JPanel jNewPanel = new javax.swing.JPanel();
		jNewPanel.setName("jPanel1"); // NOI18N
		jScrollPane2.setBackground(resourceMap.getColor("jScrollPane2.background"));
		jScrollPane2.setName("jScrollPane2"); // NOI18N

		GroupLayout jPanel1Layout = new GroupLayout(jNewPanel);
		jNewPanel.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 594, Short.MAX_VALUE)
		);
		jPanel1Layout.setVerticalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 537, Short.MAX_VALUE)
						.addGap(12, 12, 12))
		);
		jWrkFlwTabPane.addTab("Untitled"+tabsCount, jNewPanel);
	}
	
	/**
	 * Sets the editing status to delete.
	 * 
	 * @param evt the event triggered by clicking the "Delete" button
	 */
	private void jButtonDeleteActionPerformed(ActionEvent evt) {
		// Like the other mode buttons, this only routes to setEditingStatus, which updates the
		// button borders, port size and selection mode.
		setEditingStatus(EditingStatusType.DELETE);
	}

	/**
	 * Sets the editing status to select.
	 * 
	 * @param evt the event triggered by clicking the "Select" button
	 */
	private void jButtonSelectActionPerformed(ActionEvent evt) {
		setEditingStatus(EditingStatusType.SELECT);
	}
	
	/**
	 * Sets the editing status to edge.
	 * 
	 * @param evt the event triggered by clicking the "Edge" button
	 */
	private void jButtonEdgeActionPerformed(ActionEvent evt) {
		setEditingStatus(EditingStatusType.EDGE);
	}

	/**
	 * Sets the editing status to model.
	 * 
	 * @param evt the event triggered by clicking the "Model" button
	 */
	private void jButtonModelActionPerformed(ActionEvent evt) {
		setEditingStatus(EditingStatusType.MODEL);
	}

	/**
	 * Sets the editing status to tool.
	 * 
	 * @param evt the event triggered by clicking the "Process" button
	 */
	private void jButtonProcessActionPerformed(ActionEvent evt) {
		setEditingStatus(EditingStatusType.TOOL);
	}

	/**
	 * Sets the editing status to dataset.
	 * 
	 * @param evt the event triggered by clicking the "Dataset" button
	 */
	private void jButtonDatasetActionPerformed(ActionEvent evt) {
		setEditingStatus(EditingStatusType.DATASET);
	}
	
	/**
	 * Resets all statuses for all nodes of the workflow.
	 * 
	 * @param evt the event triggered by clicking the "Reset" button
	 */
	private void jButtonResetActionPerformed(ActionEvent evt) {
		// Only clears the run statuses of the nodes; the graph's nodes and edges stay in place.
		workflow.resetNodesStatuses();
	}

	/**
	 * Clears the workflow.
	 * 
	 * @param evt the event triggered by the "New" menu item
	 */
	@SuppressWarnings("unused")
	private void newItemActionPerformed(ActionEvent evt) {
		// When the workflow has unsaved changes the user must confirm discarding them; on cancel
		// nothing changes.
		if (operationConfirmed()) {
			// New and Save are disabled because the board is now empty and unchanged; Open stays
			// available.
			newItem.setEnabled(false);
			openItem.setEnabled(true);
			saveItem.setEnabled(false);
			propertiesPanel.clear();
			workflow.clear();
			// Marked unchanged after clearing, so a later exit or open asks for no confirmation
			// until the user edits again.
			workflow.setChanged(false);
		}
	}

	/**
	 * Loads a workflow from file.
	 * 
	 * @param evt the event triggered by the "Open" menu
	 */
	@SuppressWarnings("unused")
	private void openItemActionPerformed(ActionEvent evt) {
        if (operationConfirmed()) {
            // Cancelling either the confirmation or the chooser leaves the current workflow
            // untouched.
            int result = chooser.showOpenDialog(mainFrame);
            if (result == JFileChooser.APPROVE_OPTION) {
            	String newFileName = chooser.getSelectedFile().getPath();
            	// The board is cleared before loading so the file's nodes do not mix with the old
            	// ones; marking it unchanged afterwards makes the freshly loaded workflow count as
            	// saved.
            	workflow.clear();
            	workflow.loadFromFile(newFileName);
            	workflow.setChanged(false);
            	newItem.setEnabled(true);
            	openItem.setEnabled(true);
            	saveItem.setEnabled(false);
            	// Empties the properties panel, whose border then names the current mode, and
            	// resets the window title to the bare application name.
            	setNodeProperties(null);
            	mainFrame.setTitle(resourceMap.getString("Application.title"));
            	this.getComponent().repaint();
            }
        }
	}

	/**
	 * Asks for confirmation and shuts down the JVM.
	 */
	@SuppressWarnings("unused")
	private void exitItemActionPerformed() {
		String question;
		int messageType;
		// The prompt's wording and icon depend on unsaved changes: a warning when changes would be
		// lost, a plain question otherwise.
		if (workflow.hasChanged()) {
			question = "Exit discarding the changes?";
			messageType = JOptionPane.WARNING_MESSAGE;
		} else {
			question = "Exit " + resourceMap.getString("Application.title") + "?";
			messageType = JOptionPane.QUESTION_MESSAGE;
		}
		int selection = JOptionPane.showConfirmDialog(this.getComponent(), 
				question, 
				"Confirm exit", 
				JOptionPane.OK_CANCEL_OPTION, 
				messageType);
		if (selection == JOptionPane.OK_OPTION) {
			// Ends the JVM with status 0; Cancel or closing the dialog returns without doing
			// anything.
			System.exit(0);
		}
	}

	/**
	 * Asks the user to confirm an operation on the workflow if the workflow has changed.
	 * 
	 * @return the confirmation
	 */
	private boolean operationConfirmed() {
        // Returns true at once when nothing is unsaved; otherwise only OK on the warning dialog
        // confirms. The dialog text speaks of opening a workflow because both New and Open use
        // this check.
        boolean confirmed = false;
		if (workflow.hasChanged()) {
	        int selection = JOptionPane.showConfirmDialog(this.getComponent(), 
	                "Open a new workflow discarding the changes?", 
	                "Open workflow", 
	                JOptionPane.OK_CANCEL_OPTION, 
	                JOptionPane.WARNING_MESSAGE);
	        if (selection == JOptionPane.OK_OPTION) {
	            confirmed = true;
	        }
		} else {
			confirmed = true;
		}
        return confirmed;
	}

	/**
	 * Restores the "Rollover" border of the button linked to the current editing status and enables it.
	 */
	private void resetEditingButtonBorder() {
		// Works on the old editingStatus, so it must be called before the field is updated;
		// DRAG_PRESSED and DRAG_HOVER have no button and fall to the default branch.
		switch(editingStatus){
		case DATASET:
			jButtonDataset.setBorder(rolloverBorder);
			jButtonDataset.setEnabled(true);
			break;
		case TOOL:
			jButtonProcess.setBorder(rolloverBorder);
			jButtonProcess.setEnabled(true);
			break;
		case MODEL:
			jButtonModel.setBorder(rolloverBorder);
			jButtonModel.setEnabled(true);
			break;
		case EDGE:
			jButtonEdge.setBorder(rolloverBorder);
			jButtonEdge.setEnabled(true);
			break;
		case DELETE:
			jButtonDelete.setBorder(rolloverBorder);
			jButtonDelete.setEnabled(true);
			break;
		case SELECT:
			jButtonSelect.setBorder(rolloverBorder);
			jButtonSelect.setEnabled(true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets the new editing status and the appropriate border of the button to the selected one.
	 * 
	 * @param status the new editing status
	 */
	private void setEditingStatus(EditingStatusType status) {
		// PortView.SIZE is a static JGraph setting shared by every port view, so it is set to 34
		// only in EDGE mode, where ports are made visible, and to 0 in every other mode.
		if (status == EditingStatusType.EDGE) {
			PortView.SIZE = 34;
			workflow.setPortsVisible(true);
		} else {
			PortView.SIZE = 0;
			workflow.setPortsVisible(false);
		}
		// Order matters: setEditingButton restores the button of the status still stored in
		// editingStatus, so the field is assigned only afterwards. Going from TOOL to EDGE
		// restores the Process button, marks the Edge button, then records EDGE.
		setEditingButton(status);
		editingStatus = status;
		// Graph selection is on only in SELECT mode and off in every other mode.
		if (status == EditingStatusType.SELECT) {
			workflow.enableSelection(true);
		} else {
			workflow.enableSelection(false);
		}
	}
	
	/**
	 * Switches to the following editing mode in the list [DATASET -> TOOL -> MODEL -> EDGE -> SELECT -> DATASET...];
	 * DELETE switches to DATASET.
	 */
	public void switchEditingStatus() {
		// From MODEL it moves to EDGE and then calls setNodeProperties(null), which runs after the
		// change and so titles the properties border edge. DATASET to TOOL and TOOL to MODEL keep
		// the displayed properties; DRAG_PRESSED and DRAG_HOVER change nothing.
		switch(editingStatus){
		case DATASET:
			setEditingStatus(EditingStatusType.TOOL);
			break;
		case TOOL:
			setEditingStatus(EditingStatusType.MODEL);
			break;
		case MODEL:
			setEditingStatus(EditingStatusType.EDGE);
			setNodeProperties(null);
			break;
		case EDGE:
			setEditingStatus(EditingStatusType.SELECT);
			setNodeProperties(null);
			break;
		case DELETE:
			setEditingStatus(EditingStatusType.DATASET);
			setNodeProperties(null);
			break;
		case SELECT:
			setEditingStatus(EditingStatusType.DATASET);
			setNodeProperties(null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Switches to the preceding mode in the list [DATASET <- TOOL <- MODEL <- EDGE <- SELECT <- DATASET...];
	 * DELETE switches to SELECT.
	 */
	public void switchBackEditingStatus() {
		// Mirrors switchEditingStatus: from DATASET it wraps to SELECT and titles the border
		// select. TOOL to DATASET and MODEL to TOOL keep the displayed properties; the drag
		// statuses change nothing.
		switch(editingStatus){
		case DATASET:
			setEditingStatus(EditingStatusType.SELECT);
			setNodeProperties(null);
			break;
		case TOOL:
			setEditingStatus(EditingStatusType.DATASET);
			break;
		case MODEL:
			setEditingStatus(EditingStatusType.TOOL);
			break;
		case EDGE:
			setEditingStatus(EditingStatusType.MODEL);
			setNodeProperties(null);
			break;
		case DELETE:
			setEditingStatus(EditingStatusType.SELECT);
			setNodeProperties(null);
			break;
		case SELECT:
			setEditingStatus(EditingStatusType.EDGE);
			setNodeProperties(null);
			break;
		default:
			break;
		}
	}	

	/**
	 * Selects the button linked to the new status and disables it (the DRAG_HOVER and DRAG_PRESSED statuses select no button).
	 * 
	 * @param newStatus the new editing status
	 */
	private void setEditingButton(EditingStatusType newStatus) {
		// Clears the previous mode's button first, so at most one mode button at a time carries
		// the selected border.
		resetEditingButtonBorder();
        switch(newStatus){
		case DATASET:
			jButtonDataset.setBorder(selectedBorder);
			jButtonDataset.setEnabled(false);
			break;
		case TOOL:
			jButtonProcess.setBorder(selectedBorder);
			jButtonProcess.setEnabled(false);
			break;
		case MODEL:
			jButtonModel.setBorder(selectedBorder);
			jButtonModel.setEnabled(false);
			break;
		case EDGE:
			jButtonEdge.setBorder(selectedBorder);
			jButtonEdge.setEnabled(false);
			break;
		case DELETE:
			jButtonDelete.setBorder(selectedBorder);
			jButtonDelete.setEnabled(false);
			break;
		case SELECT:
			jButtonSelect.setBorder(selectedBorder);
			jButtonSelect.setEnabled(false);
			break;
		default:
			break;
        }
	}

	/**
	 * Returns the action task to be used for searching for datasets or tools in the DAS/TAAS servers.
	 * 
	 * @return the action task to be used for searching for datasets or tools in the DAS/TAAS servers
	 */
	@Action
	public Task<?, ?> searchResource() {
		// A new task is created on every click; the framework runs doInBackground off the event
		// thread, and the TaskMonitor listener in the constructor shows its progress in the status
		// bar.
		return new SearchResourceTask(getApplication(), this);
	}

	/**
	 * The task used to search for datasets or tools in the DAS/TAAS servers.
	 */
	private class SearchResourceTask extends org.jdesktop.application.Task<Object, Void> {
		
		/**
		 * The graphical view of the app.
		 */
		private View view;
		
		/**
		 * Keeps the owning View to pass to DASTask or TAASTask.
		 */
		SearchResourceTask(org.jdesktop.application.Application app, View ownerView) {
			super(app);
			view = ownerView;
		}
		@Override protected Object doInBackground() {
	        // This check comes before the results model is replaced, so a missing GLOBUS_LOCATION
	        // leaves earlier results in the list; every later early return leaves the list empty.
	        if (System.getProperty("GLOBUS_LOCATION") == null) {
		        String message = "Environment variable GLOBUS_LOCATION is not defined. " +
		        		  "Try starting the JVM with the \"-DGLOBUS_LOCATION=$GLOBUS_LOCATION\" switch.";
		        JOptionPane.showMessageDialog(mainFrame, message, "GLOBUS_LOCATION not set", JOptionPane.ERROR_MESSAGE);
		        return null;
	        }
			DefaultListModel model = new DefaultListModel();
			// A fresh empty model clears the previous results at once; matches are added to it
			// only after the search finishes.
			jResultsList.setModel(model);
			LinkedList<String> list = new LinkedList<String>();
			// Grid proxy credentials are loaded and checked before any server is contacted; an
			// invalid proxy ends the search with an error dialog.
			GridProxy.init();
			if ( !GridProxy.isValid()) {
				String message = "Cannot submit application: credentials expired.\n" +
						"Grid Proxy certificate required.";
				Utils.print(message);
				JOptionPane.showMessageDialog(mainFrame, message, "GSSException", JOptionPane.ERROR_MESSAGE);
				return null;
			}
			try {
				// Only a selected DatasetNode or ToolNode starts a search; with any other cell or
				// no selection the try block does nothing and the list stays empty.
				Object selectedNode = workflow.getSelectedCell();
				if (selectedNode instanceof DatasetNode) { // Dataset Node
					if (Settings.getDASAddress().isEmpty()) {
						String message = "Please set the DAS host address in Options/Settings.";
						Utils.print(message);
						JOptionPane.showMessageDialog(mainFrame, message, "Error", JOptionPane.ERROR_MESSAGE);
						return null;
					}
					// The search parameters come from the properties panel; a null element means
					// none were filled in and only an error dialog is shown.
					Element datasetElement = propertiesPanel.getElement();
					if (datasetElement != null) {
						DASTask task = new DASTask(datasetElement, view);
						task.invoke();
						String result = task.getResult();
						Utils.print("task.getResult() = " + result);
						StringTokenizer st = new StringTokenizer(result);
						while (st.hasMoreTokens()) {
							String token = st.nextToken(" ");
							if (token.startsWith("kds://")) {
								list.add(token);
							}
						}
						if (list.isEmpty()) {
							JOptionPane.showMessageDialog(mainFrame, "No dataset found matching the criteria.", "Empty result", JOptionPane.INFORMATION_MESSAGE);
						}
					} else {
						JOptionPane.showMessageDialog(mainFrame, "At least one search parameter must be filled in.", "Error", JOptionPane.ERROR_MESSAGE);
					}
				} else if (selectedNode instanceof ToolNode){ // Tool Node
					if (Settings.getTAASAddress().isEmpty()) {
						String message = "Please set the TAAS host address in Options/Settings.";
						Utils.print(message);
						JOptionPane.showMessageDialog(mainFrame, message, "Error", JOptionPane.ERROR_MESSAGE);
						return null;
					}
					Element toolElement = propertiesPanel.getElement();
					if (toolElement != null) {
						TAASTask task = new TAASTask(toolElement, view);
						task.invoke();
						String result = task.getResult();
						Utils.print("task.getResult() = " + result);
						StringTokenizer st = new StringTokenizer(result);
						while (st.hasMoreTokens()) {
							String token = st.nextToken(" ");
							if (token.startsWith("kds://")) {
								list.add(token);
							}
						}
						if (list.isEmpty()) {
							JOptionPane.showMessageDialog(mainFrame, "No dataset found matching the criteria.", "Empty result", JOptionPane.INFORMATION_MESSAGE);
						}
					} else {
						JOptionPane.showMessageDialog(mainFrame, "At least one search parameter must be filled in.", "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			} catch (Exception e) {
				// Builds the dialog body and title from Throwable.toString, which gives the class
				// name, a colon, a space and the message. For java.net.ConnectException:
				// Connection refused the body is Connection refused and the title
				// ConnectException.
				String exMessage = e.toString();
				if (!exMessage.contains(":")) { // no message: the exception's name stands for it
					// For a NullPointerException without a message the text becomes
					// java.lang.NullPointerException: NullPointerException, so both body and title
					// read NullPointerException.
					exMessage += ": " + e.getClass().getSimpleName();
				}
				int endPos = exMessage.indexOf(":");
				// Skips the colon and the space that Throwable.toString places after it.
				String message = exMessage.substring(endPos + 2);
				// Known connection failures get a hint about the EPMS host appended to the body.
				if (message.contains("Connection timed out")) {
					message += "\nThe connection may be blocked\nby the client or the EPMS host firewall.";
				} else if (message.contains("Connection refused")) {
					message += "\nThe Globus container at " + Settings.getEPMSAddress() + ":" 
						+ Settings.getEPMSPort() + " may not have been started.";
				} else if (message.contains("No route to host ")) {
					message += Settings.getEPMSAddress() + ":" + Settings.getEPMSPort() + " is unreachable (it may be down).";
				}
				String error = exMessage;
				int startPos = exMessage.lastIndexOf(".");
				// The title is cut down to the simple class name only when the last dot lies
				// before the colon; if the message itself contains a dot, the whole exception text
				// is kept as the title.
				if (startPos >= 0 && startPos <= endPos) {
					error = exMessage.substring(startPos + 1, endPos);
				}
				Utils.print(exMessage);
				e.printStackTrace();
				JOptionPane.showMessageDialog(mainFrame, message, error, JOptionPane.ERROR_MESSAGE);
			}
			// Runs after both a completed search and a caught exception, copying the collected
			// tokens into the model in order.
			int i = 0;
			for (String s : list) {
				model.add(i++, s);
			}
			return null;
		}
		@Override protected void succeeded(Object result) {
		}
	}
	
	/**
	 * Returns the action task to be used for workflow submission.
	 * 
	 * @return the action task to be used for workflow submission
	 */
	@Action
	public Task<?, ?> submitApplication() {
		// Clears node statuses before the task is even created, so a new run starts from a clean
		// board.
		workflow.resetNodesStatuses();
		return new SubmitApplicationTask(getApplication());
	}

	/**
	 * The task used for submitting the workflow to the EPMS server.
	 */
	private class SubmitApplicationTask extends org.jdesktop.application.Task<Object, Void> {
		SubmitApplicationTask(org.jdesktop.application.Application app) {
			super(app);
		}
		@Override protected Object doInBackground() throws InterruptedException {
			String message = null;
			
			// Locks the run button and the mode buttons for the duration of the submission and
			// enables Stop.
			jRunButton.setEnabled(false);
			jStopButton.setEnabled(true);
			jButtonDataset.setEnabled(false);
			jButtonDelete.setEnabled(false);
			jButtonSelect.setEnabled(false);
			jButtonEdge.setEnabled(false);
			jButtonProcess.setEnabled(false);
			jButtonModel.setEnabled(false);
			
			// Preconditions are checked in order: a non-empty workflow, an EPMS address,
			// GLOBUS_LOCATION, no empty nodes, then a valid grid proxy. The first one that fails
			// shows an error and returns null.
			if (workflow.isEmpty()) {
				message = "Cannot submit application: the workflow is empty.";
				Utils.print(message);
				JOptionPane.showMessageDialog(mainFrame, message,"Error", JOptionPane.ERROR_MESSAGE);
				return null;
			}
			if (Settings.getEPMSAddress().isEmpty()) {
				message = "Please set the EPMS host address in Options/Settings";
				Utils.print(message);
				JOptionPane.showMessageDialog(mainFrame, message, "Error", JOptionPane.ERROR_MESSAGE);
				return null;
			}
	        if (System.getProperty("GLOBUS_LOCATION") == null) {
		        message = "Environment variable GLOBUS_LOCATION is not defined. " +
		        		  "Try starting the JVM with the \"-DGLOBUS_LOCATION=$GLOBUS_LOCATION\" switch.";
		        JOptionPane.showMessageDialog(mainFrame, message, "GLOBUS_LOCATION not set", JOptionPane.ERROR_MESSAGE);
		        return null;
	        }
			// An empty string means every node is filled in; any other text is shown to the user
			// unchanged.
			String emptyNodesErrorMessage = workflow.getEmptyNodesErrorMessages();
			if (!emptyNodesErrorMessage.isEmpty()) {
		        JOptionPane.showMessageDialog(mainFrame, emptyNodesErrorMessage, "Some nodes are empty", JOptionPane.ERROR_MESSAGE);
		        return null;
			}
			GridProxy.init();
			if ( !GridProxy.isValid()) {
				message = "Cannot submit application: credentials expired.\n" +
						"Grid Proxy certificate required.";
				Utils.print(message);
				JOptionPane.showMessageDialog(mainFrame, message, "GSSException", JOptionPane.ERROR_MESSAGE);
				return null;
			}
			// Reached only when every check has passed.
			workflow.start();
			return null;
		}
		@Override protected void succeeded(Object result) {
			// Runs on the EDT: re-enables the toolbar buttons.
			jRunButton.setEnabled(true);
			// A null return from doInBackground, including each early return after a failed check,
			// counts as success, so the buttons come back after a refused submission too; an
			// exception thrown from doInBackground skips this method.
			jStopButton.setEnabled(false);
			jButtonDataset.setEnabled(true);
			jButtonDelete.setEnabled(true);
			jButtonSelect.setEnabled(true);
			jButtonEdge.setEnabled(true);
			jButtonProcess.setEnabled(true);
			jButtonModel.setEnabled(true);
		}
	}
	
	/**
	 * Returns the editing status of the workflow.
	 * 
	 * @return the editing status of the workflow
	 */
	public static EditingStatusType getEditingStatus() {
		// Static, so the current mode can be read through the class without a View instance.
		return editingStatus;
	}

	/**
	 * Displays the properties of the selected node of the workflow.
	 * 
	 * @param vertex the node of the workflow to display the properties of
	 */
	public void setNodeProperties(WorkflowNode vertex) {
		// With a node, the border reads its name plus properties, left-justified; a node named
		// Input gives Input properties. With null, the selection is cleared and the
		// right-justified title names the mode: edge, delete, select, or - for the node modes and
		// drag statuses.
		propertiesPanel.clear();
		String title = "";
		if (vertex != null) {
			title = vertex.getName() + " properties";
			propertiesPanel.changeTable(vertex);
			propertiesBorder.setTitleJustification(TitledBorder.LEFT);
		} else {
			if (editingStatus == EditingStatusType.EDGE) {
				title = "edge";
			} else if (editingStatus == EditingStatusType.DELETE) {
				title = "delete";
			} else if (editingStatus == EditingStatusType.SELECT) {
				title = "select";
			} else {
				title = "-";
			}
			workflow.clearSelection();
			propertiesBorder.setTitleJustification(TitledBorder.RIGHT);
			propertiesPanel.clear();
		}
		propertiesBorder.setTitle(title);
		// Repainted so the new border title shows at once.
		jPropertiesPanel.repaint();
	}

	/**
	 * Displays the properties of the selected edge of the workflow.
	 * 
	 * @param edge the edge of the workflow to display the properties of
	 */
	public void setEdgeProperties(Edge edge) {
		// Graph selection is cleared before the edge's type is shown; the title is fixed rather
		// than taken from the edge.
		workflow.clearSelection();
		propertiesPanel.clear();
		propertiesPanel.setEdgeType(edge);
		propertiesBorder.setTitleJustification(TitledBorder.LEFT);
		propertiesBorder.setTitle("Edge properties");
		jPropertiesPanel.repaint();
	}

	/**
	 * Enables the "New", "Open" and "Save" items of the "File" menu.
	 */
	public void enableFileMenuItems() {
		// Turns on all three items together, including Save; if no file name is set yet, Save then
		// behaves as Save As.
		newItem.setEnabled(true);
		openItem.setEnabled(true);
		saveItem.setEnabled(true);
	}
	
	/**
	 * Set the title of the current workflow's tab.
	 * 
	 * @param title the title of the current workflow's tab
	 */
	public void setTabTitle(String title) {
		// Always retitles tab 0, the only tab initComponents creates.
		jWrkFlwTabPane.setTitleAt(0, title);
	}

	/**
	 * Saves the workflow to its file, or falls back to "Save As" if no file name is set yet,
	 * then drops the first character of the tab title and updates the "File" menu items.
	 * 
	 * @param event the event triggered by the "Save" menu item
	 */
	public void saveActionPerformed(ActionEvent event) {
		if (!workflow.isFileNameSet()) {
			// Without a file name Save behaves as Save As, passing a null event that
			// saveAsActionPerformed never reads.
			saveAsActionPerformed(null);
		} else {
			workflow.saveToFile();
			// Drops the first character of the current tab title, so the title must be at least
			// one character long; a title of Xabc becomes abc.
			setTabTitle(jWrkFlwTabPane.getTitleAt(0).substring(1));
			newItem.setEnabled(true);
			openItem.setEnabled(true);
			// After saving, Save stays off until enableFileMenuItems turns it on again; New, Open
			// and Save As stay available.
			saveItem.setEnabled(false);
			saveAsItem.setEnabled(true);
		}
	}

	/**
	 * Opens a file chooser to select the file where the workflow is saved,
	 * appending the ".xml" extension if missing.
	 * 
	 * @param event the event triggered by the "Save As" menu item
	 */
	public void saveAsActionPerformed(ActionEvent event) {
		if (workflow.isFileNameSet()) {
			// Preselects the current file so the dialog opens on it.
			chooser.setSelectedFile(new File(workflow.getFileFullPath()));
		}
		int result = chooser.showSaveDialog(mainFrame);
		if (result == JFileChooser.APPROVE_OPTION) {
			String newFileName = chooser.getSelectedFile().getPath();
			// The check is case-sensitive: flow gets .xml added, and so does flow.XML, which
			// becomes flow.XML.xml.
			if (!newFileName.endsWith(".xml")) {
		   		newFileName = newFileName.concat(".xml");
		   	}
			workflow.saveToFile(newFileName);
			// Tab and window titles use only the part after the last separator: with / as
			// separator, data/flow.xml gives the tab flow.xml and a window title of the
			// application name, a dash, then flow.xml.
			String fileName = newFileName.substring(newFileName.lastIndexOf(
					File.separator) + 1);
			setTabTitle(fileName);
			mainFrame.setTitle(resourceMap.getString("Application.title") 
					+ " - " + fileName);
			newItem.setEnabled(true);
			openItem.setEnabled(true);
			saveItem.setEnabled(false);
			saveAsItem.setEnabled(true);
		}
	}
	
	/**
	 * Activate/deactivate snap mode when the appropriate menu item is clicked.
	 * 
	 * @param evt the event triggered by the "Snap" menu item
	 */
	@SuppressWarnings("unused")
	private void snapItemActionPerformed(ActionEvent evt) {
		// The one check box drives both the visible grid and grid snapping, then the graph is
		// repainted.
		workflow.setGridVisible(snapMenuItem.isSelected());
		workflow.setGridEnabled(snapMenuItem.isSelected());
		workflow.repaint();
	}
	
	/**
	 * Open the Setting dialog.
	 * 
	 * @param evt the event triggered by the "Settings" menu item
	 */
	@SuppressWarnings("unused")
	private void settingsItemActionPerformed(ActionEvent evt) {
		// Shows the shared dialog with the main frame as owner and Settings as title.
		dialog.showDialog(mainFrame, "Settings");
	}
	
	/**
	 * Change the status message in the status bar.
	 * 
	 * @param message the status message
	 */
	public void setStatus(String message) {
		// Text set here is not restarted on messageTimer, so it stays until another message
		// replaces it or an already running timer blanks it.
		statusMessageLabel.setText(message);
	}

	/**
	 * Enable or disable the search resource or application button.
	 * 
	 * @param enable a boolean flag of enabling/disabling the search resource or application button
	 */
	public void setSearchButtonEnabled(boolean enable) {
		// The search button starts disabled; this method is the only place in this class that
		// enables it.
		searchButton.setEnabled(enable);
	}

	/**
	 * Returns the main frame of the app
	 * 
	 * @return the main frame
	 */
	public static JFrame getMainFrame() {
		// Null until a View has been constructed.
		return mainFrame;
	}
}
