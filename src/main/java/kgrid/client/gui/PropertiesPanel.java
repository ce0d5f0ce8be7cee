/*
 * Swing card panel for editing whichever workflow item is selected: a node's KDS URL or search
 * parameters and arguments, a model node's location, or an edge's type. changeTable, setEdgeType
 * and clear choose the card, and changeTable fills two name/value tables from the node's property
 * map. The panel listens to its own tables, text fields and radio buttons. Edits come back through
 * tableChanged and actionPerformed and are applied to the node or edge currently held in its
 * fields. getStringContent turns the search table shown on the node card into query strings.
 */
package kgrid.client.gui;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map.Entry;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import kgrid.client.workflow.Consts;
import kgrid.client.workflow.DatasetNode;
import kgrid.client.workflow.Edge;
import kgrid.client.workflow.ModelNode;
import kgrid.client.workflow.ModelNode.Result;
import kgrid.client.workflow.ToolNode;
import kgrid.client.workflow.Workflow;
import kgrid.client.workflow.WorkflowNode;

import org.jdom.Element;

/* 
 If you change the URL of the KDS, the status of the selected node
 is reset and the search parameters are reset too. If you change the location
 of a model, the status of the node is not reset.
 */
public class PropertiesPanel extends JPanel implements TableModelListener,
		ActionListener, Consts {
	private static final long serialVersionUID = 1L;
	public static final String EMPTY_PANEL = "Empty panel";
	public static final String NODE_PANEL = "Node properties panel";
	public static final String EDGE_PANEL = "Edge properties panel";
	public static final String MODEL_PANEL = "Model properties panel";
	static final String MODEL_CHANGED = "Model location changed";

	/**
	 * KUSTRING is the URL radio's label and action command, and also the property key under which
	 * a node stores its KDS URL.
	 */
	static final String KUSTRING = "KDS URL";
	static final String KUCHANGED = "KDS changed";
	static final String SPSTRING = "Search parameters";

	private Workflow workflow;
	/**
	 * Node on display, set by changeTable, cleanSrcTable and updateArgTable; actionPerformed and
	 * tableChanged apply edits to it.
	 */
	private WorkflowNode node;

	/**
	 * Default table background, restored on the search table when URL mode disables it.
	 */
	private Color tableBkgColor;

	protected JPanel nodePanel = new JPanel();
	protected JPanel kdsUrlPanel = new JPanel(new FlowLayout());
	private ButtonGroup urlOrSearchGroup = new ButtonGroup();
	private JRadioButton kdsUrlRadio;
	private JTextField kdsUrlField = new JTextField(23);
	private JRadioButton srcRadio;
	private JScrollPane scrollSrcPrmTablePane;
	protected JTable srcPrmTable = new JTable(1, 2);
	/**
	 * JTable(rows, cols) builds a DefaultTableModel, so the cast holds; the table starts with one
	 * empty row and two columns, name and value.
	 */
	protected DefaultTableModel srcPrmTableModel = (DefaultTableModel) srcPrmTable.getModel();

	protected JPanel argPanel = new JPanel();
	protected JScrollPane scrollArgTablePane;
	protected JTable argTable = new JTable(1, 2);
	protected DefaultTableModel argTableModel = (DefaultTableModel) argTable.getModel();
	
	protected JPanel edgePanel = new JPanel();

	protected JPanel emptyPanel = new JPanel();

	protected JPanel modelPanel = new JPanel();
	private JTextField locationField = new JTextField(23);

	/**
	 * Edge on display on the edge card, set by setEdgeType; its radios' commands are passed to it
	 * as its type.
	 */
	private Edge edge;
	private ButtonGroup edgeRadioGroup = new ButtonGroup();
	private JRadioButton datasetRadio;
	private JRadioButton trainRadio;
	private JRadioButton testRadio;

	/**
	 * Field initializers run after the super call at the start of the constructor, so getLayout()
	 * already returns the CardLayout passed there; all card switching goes through this reference.
	 */
	private CardLayout layout = (CardLayout) getLayout();

	/**
	 * This panel contains the search parameters data, the arguments data,
	 * the results information and the edge information.
	 *
	 * @param w
	 */
	public PropertiesPanel(Workflow w) {
		super(new CardLayout());
		workflow = w;
		
		// Cards are registered under the public name constants, and getType maps the visible card
		// back to the same names.
		add(emptyPanel, EMPTY_PANEL);
		
		addNodePanel();
		addModelPanel();

		addEdgePanel();

		// show empty panel at startup
		layout.show(this, EMPTY_PANEL);
	}

	/**
	 * Builds the node card top to bottom: URL radio and field, search radio and table, then the
	 * arguments block; the trailing glue keeps them packed at the top.
	 */
	private void addNodePanel() {
		nodePanel.setLayout(new BoxLayout(nodePanel, BoxLayout.PAGE_AXIS));

		addNodeKdsUrlPanel();
		addNodeSearchPanel();
		addArgumentsPanel();
		nodePanel.add(Box.createVerticalGlue());

		add(nodePanel, NODE_PANEL);
	}

	private void addModelPanel() {
		// Pressing Enter in the location field fires MODEL_CHANGED, which actionPerformed writes
		// into the node's Location property.
		locationField.setActionCommand(MODEL_CHANGED);
		locationField.addActionListener(this);
		Dimension d = locationField.getMaximumSize();
		// Capping the maximum height at 20 pixels stops BoxLayout from stretching the field over
		// the free vertical space.
		d.setSize(d.getWidth(), 20);
		locationField.setMaximumSize(d);

		modelPanel.setLayout(new BoxLayout(modelPanel, BoxLayout.PAGE_AXIS));
		modelPanel.add(new JLabel("Location"));
		modelPanel.add(locationField);
		modelPanel.add(Box.createVerticalGlue());

		add(modelPanel, MODEL_PANEL);
	}

	private void addNodeKdsUrlPanel() {
		kdsUrlRadio = new JRadioButton(KUSTRING);
		kdsUrlRadio.setActionCommand(KUSTRING);
		// Selected at build time; changeTable picks the mode again for each node it shows.
		kdsUrlRadio.setSelected(true);
		kdsUrlRadio.addActionListener(this);
		kdsUrlRadio.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		// changeTable treats this bare prefix like an empty URL and keeps search parameters
		// selected.
		kdsUrlField.setText("kds://");
		kdsUrlField.setActionCommand(KUCHANGED);
		kdsUrlField.addActionListener(this);
		
		// Both radios share urlOrSearchGroup, so only one of URL and search parameters is selected
		// at a time.
		urlOrSearchGroup.add(kdsUrlRadio);
		nodePanel.add(kdsUrlRadio);
		nodePanel.add(kdsUrlField);
	}

	private void addNodeSearchPanel() {
		initSrcPrmTable();
		
		srcRadio = new JRadioButton(SPSTRING);
		srcRadio.setActionCommand(SPSTRING);
		srcRadio.setAlignmentX(Component.LEFT_ALIGNMENT);
		urlOrSearchGroup.add(srcRadio);
		srcRadio.addActionListener(this);

		scrollSrcPrmTablePane = new JScrollPane(srcPrmTable);
		scrollSrcPrmTablePane.setBorder(new EmptyBorder(0, 0, 0, 0));
		// Same 20-pixel height cap as the location field, so BoxLayout does not stretch the search
		// table pane.
		Dimension d = scrollSrcPrmTablePane.getMaximumSize();
		d.setSize(d.getWidth(), 20);
		scrollSrcPrmTablePane.setMaximumSize(d);
		
		nodePanel.add(srcRadio);
		nodePanel.add(scrollSrcPrmTablePane);
	}

	private void addArgumentsPanel() {
		initArgTable();
		
		argPanel.setLayout(new BoxLayout(argPanel, BoxLayout.PAGE_AXIS));
		argPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		scrollArgTablePane = new JScrollPane(argTable);
		scrollArgTablePane.setBorder(new EmptyBorder(0, 0, 0, 0));
		scrollArgTablePane.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		JPanel argLabelButtonPanel = new JPanel();
		argLabelButtonPanel.add(new JLabel("Arguments"));
		
		// A JButton's default action command is its text, so actionPerformed matches this button
		// by "+".
		JButton addButton = new JButton("+");
		addButton.addActionListener(this);
		argLabelButtonPanel.add(addButton,"+");
		argLabelButtonPanel.setAlignmentX(Component.LEFT_ALIGNMENT );

		argPanel.add(argLabelButtonPanel);
		argPanel.add(scrollArgTablePane);
		// Hidden until changeTable shows a node that is not a DatasetNode.
		argPanel.setVisible(false);

		nodePanel.add(argPanel);
	}
	
	private void initSrcPrmTable() {
		srcPrmTable.setTableHeader(null);
		srcPrmTable.setIntercellSpacing(new Dimension(4, 4));
		// Read before any switch to white, so it holds the table's default colour.
		tableBkgColor = srcPrmTable.getBackground();
		// allows the right alignment of names in the name column
		// by overriding the setHorizontalAlignment method to always
		// align to the right
		srcPrmTable.getColumnModel().getColumn(0).
			setCellRenderer(new DefaultTableCellRenderer() {
				private static final long serialVersionUID = 1L;
				@Override public void setHorizontalAlignment(int alignment) {
					super.setHorizontalAlignment(SwingConstants.RIGHT);
				}
			});
		// Keeps the name column at least 90 pixels wide so labels stay readable.
		srcPrmTable.getColumnModel().getColumn(0).setMinWidth(90);
		srcPrmTable.getColumnModel().getColumn(0).
			setCellEditor(new EmptyTableCellEditor());
		srcPrmTable.setCellSelectionEnabled(false);
		// Edits in this table reach tableChanged, which writes them back to the node.
		srcPrmTable.getModel().addTableModelListener(this);
		srcPrmTable.setRowHeight(srcPrmTable.getRowHeight() + 2);
		srcPrmTable.addMouseListener(
					new TableMouseListener(workflow, this));
	}
	
	/**
	 * Sets up the argument table like the search table, except that it is given a white background
	 * once and is not switched between modes.
	 */
	private void initArgTable() {
		argTable.setBackground(Color.WHITE);
		argTable.setTableHeader(null);
		argTable.setIntercellSpacing(new Dimension(4, 4));
		argTable.getColumnModel().getColumn(0).
			setCellRenderer(new DefaultTableCellRenderer() {
				private static final long serialVersionUID = 1L;

				@Override public void setHorizontalAlignment(int alignment) {
					super.setHorizontalAlignment(SwingConstants.RIGHT);
				}
			});
		argTable.getColumnModel().getColumn(0).setMinWidth(90);
		argTable.getColumnModel().getColumn(0).
			setCellEditor(new EmptyTableCellEditor());
		argTable.setCellSelectionEnabled(false);
		argTable.getModel().addTableModelListener(this);
		argTable.setRowHeight(argTable.getRowHeight() + 2);
		argTable.addMouseListener(
					new TableMouseListener(workflow, this));
	}
	
	/**
	 * The radios' action commands equal the edge type names, so the last branch of actionPerformed
	 * can pass them straight to edge.setType.
	 */
	private void addEdgePanel() {
		datasetRadio = new JRadioButton("dataset");
		datasetRadio.setActionCommand("dataset");
		trainRadio = new JRadioButton("train");
		trainRadio.setActionCommand("train");
		testRadio = new JRadioButton("test");
		testRadio.setActionCommand("test");

		edgeRadioGroup.add(datasetRadio);
		edgeRadioGroup.add(trainRadio);
		edgeRadioGroup.add(testRadio);

		edgePanel.add(datasetRadio);
		edgePanel.add(trainRadio);
		edgePanel.add(testRadio);

		datasetRadio.addActionListener(this);
		trainRadio.addActionListener(this);
		testRadio.addActionListener(this);

		add(edgePanel, EDGE_PANEL);
	}

	/**
	 * Shows the properties of the given node.
	 *
	 * @param node
	 */
	public void changeTable(WorkflowNode node) {
		// Clearing through the data vector fires no model event, so nothing is written to the
		// node. The addRow calls below fire insert events whose column is ALL_COLUMNS, and
		// tableChanged skips those.
		srcPrmTableModel.getDataVector().removeAllElements();
		
		this.node = node;
		LinkedHashMap<String, Object> properties = node.getProperties();
		
		kdsUrlField.setText("kds://");
		setSearchParamSelected();

		// Properties are dispatched by key: Location fills the model card, the URL key fills the
		// field, Attributes and Results are flattened into search table rows, Args go to the
		// argument table, and any other key becomes one name/value row.
		for (Entry<String, Object> e : properties.entrySet()) {
			if (e.getKey().equals("Location")) {
				locationField.setText((String)e.getValue());
				locationField.setCaretPosition(0);
			} else if (e.getKey().equals(KUSTRING)) {
				String kdsUrl = (String)e.getValue();
				if (!kdsUrl.isEmpty() && !kdsUrl.equals("kds://")) {
					kdsUrlField.setText(kdsUrl);
					kdsUrlField.setCaretPosition(0);
					setKdsUrlSelected();
				}
			} else if (e.getKey().equals("Attributes")) {
				@SuppressWarnings("unchecked")
				LinkedList<LinkedHashMap<String,Object>> attributes =
					(LinkedList<LinkedHashMap<String,Object>>)e.getValue();
				for (LinkedHashMap<String,Object> attr : attributes) {
					for (Entry<String, Object> attrPr : attr.entrySet()) {
						// Each entry of an attribute's Parameters list becomes its own row named
						// Parameter; for example, a list [a, b] yields rows (Parameter, a) and
						// (Parameter, b).
						if (attrPr.getKey().equals("Parameters")) {
							@SuppressWarnings("unchecked")
							LinkedList<String> parameters = (LinkedList<String>)(attrPr.getValue());
							for (String p : parameters) {
								srcPrmTableModel.addRow(
										new Object[]{"Parameter",p});
							}
						} else {
							srcPrmTableModel.addRow(
									new Object[]{attrPr.getKey(),
												 attrPr.getValue()});
						}
					}
				}
			} else if (e.getKey().equals("Args")) {
				@SuppressWarnings("unchecked")
				LinkedHashMap<String,String> args =
					(LinkedHashMap<String,String>)e.getValue();
				for (Entry<String, String> arg : args.entrySet()) {
						argTableModel.addRow(
								new Object[]{arg.getKey(),
											 arg.getValue()});
				}
			} else if (e.getKey().equals("Results")) {
				@SuppressWarnings("unchecked")
				LinkedList<Result> results =
					(LinkedList<Result>)e.getValue();
				for (Result res : results) {
					srcPrmTableModel.addRow(
							new Object[]{res.getDate(),
										 res.getFileName()});
				}
			} else {
				srcPrmTableModel.addRow(new Object[]{e.getKey(),e.getValue()});
			}
		}

		// Re-applies the selected radio so field enablement and table background match it.
		if (kdsUrlRadio.isSelected()) {
			setKdsUrlSelected();
		} else {
			setSearchParamSelected();
		}
		
		// Model nodes get the location card; dataset nodes get the node card without the arguments
		// block.
		if (node instanceof ModelNode) {
			layout.show(this, MODEL_PANEL);
		} else {
			if (node instanceof DatasetNode) {
				argPanel.setVisible(false);
			} else {
				argPanel.setVisible(true);
			}
			layout.show(this, NODE_PANEL);
		}
	}

	/**
	 * Used after a KDS URL change: the node drops its search parameters, then the search table is
	 * rebuilt from the remaining properties, leaving out the URL key. Tool nodes also leave out
	 * Args and list other properties as they are, while other nodes expand Attributes into rows as
	 * changeTable does.
	 */
	private void cleanSrcTable(WorkflowNode node) {
		this.node = node;
		node.clearSearchParameters();
		srcPrmTableModel.getDataVector().removeAllElements();

		if (node instanceof ToolNode) {
			for (Entry<String, Object> e : node.getProperties().entrySet()) {
				if (!e.getKey().equals("Args") &&
					!e.getKey().equals(KUSTRING)) {
					srcPrmTableModel.addRow(new Object[]{e.getKey(),
														 e.getValue()});
				}
			}
		} else {
			for (Entry<String, Object> e : node.getProperties().entrySet()) {
				if (e.getKey().equals("Attributes")) {
					@SuppressWarnings("unchecked")
					LinkedList<LinkedHashMap<String,Object>> attributes =
						(LinkedList<LinkedHashMap<String,Object>>)e.getValue();
					for (LinkedHashMap<String,Object> attr : attributes) {
						for (Entry<String, Object> attrPr : attr.entrySet()) {
							if (attrPr.getKey().equals("Parameters")) {
								@SuppressWarnings("unchecked")
								LinkedList<String> parameters = (LinkedList<String>)(attrPr.getValue());
								for (String p : parameters) {
									srcPrmTableModel.addRow(new Object[]{
									"Parameter", p});
								}
							} else {
								srcPrmTableModel.addRow(new Object[]{
										attrPr.getKey(),
										attrPr.getValue()});
							}
						}
					}
				} else if (!e.getKey().equals(KUSTRING)) {
					srcPrmTableModel.addRow(new Object[]{e.getKey(),
														 e.getValue()});
				}
			}
		}
	}

	/**
	 * Rebuilds the argument table from the node's Args map alone; actionPerformed calls it after
	 * an argument is added.
	 */
	public void updateArgTable(WorkflowNode node) {
		clearTable(argTable);
		this.node = node;

		LinkedHashMap<String, Object> properties = node.getProperties();
		for (Entry<String, Object> e : properties.entrySet()) {
			if (e.getKey().equals("Args")) {
				@SuppressWarnings("unchecked")
				LinkedHashMap<String,String> args =
					(LinkedHashMap<String,String>)e.getValue();
				for (Entry<String, String> arg : args.entrySet()) {
					argTableModel.addRow(new Object[]{arg.getKey(),
													  arg.getValue()});
				}
			}
		}
	}

	/**
	 * URL mode: the field is editable, and the search table is disabled and shown in the saved
	 * default background.
	 */
	private void setKdsUrlSelected() {
		kdsUrlRadio.setSelected(true);
		kdsUrlField.setEnabled(true);
		srcPrmTable.setBackground(tableBkgColor);
		srcPrmTable.setEnabled(false);
	}

	/**
	 * Search mode: the field is disabled, and the search table is editable on a white background.
	 */
	private void setSearchParamSelected() {
		srcRadio.setSelected(true);
		kdsUrlField.setEnabled(false);
		srcPrmTable.setBackground(Color.WHITE);
		srcPrmTable.setEnabled(true);
	}

	/**
	 * Empties the model through its data vector, which fires no model event, so tableChanged does
	 * not run.
	 */
	private void clearTable(JTable table) {
		DefaultTableModel model = (DefaultTableModel)table.getModel();
		model.getDataVector().removeAllElements();
		table.setSize(0, 0);
		while (model.getRowCount() > 0) {
			model.removeRow(0);
		}
	}

	/**
	 * Clears the tables and shows the empty panel.
	 *
	 */
	public void clear() {
		clearTable(srcPrmTable);
		clearTable(argTable);
		layout.show(this, EMPTY_PANEL);
	}

	/**
	 * Handles the selection of the radio buttons, the changes of the
	 * KDS URL and of the model location and the addition of arguments.
	 * When the KDS URL changes, the old search parameters are taken away
	 * and the status of the node is reset.
	 *
	 * @param e
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands come from the two mode radios, Enter in the URL and location fields, and the +
		// button; anything else is treated as an edge radio.
		String command = e.getActionCommand();
		if (command.equals(KUSTRING)) {
			setKdsUrlSelected();
		} else if (command.equals(SPSTRING)) {
			setSearchParamSelected();
		} else if (command.equals(KUCHANGED)) {
			node.setProperty(0, KUSTRING, kdsUrlField.getText());
			cleanSrcTable(node);
			node.resetStatus();
			workflow.setChanged(true);
		} else if (command.equals(MODEL_CHANGED)) {
			node.setProperty(0, "Location", locationField.getText());
			workflow.setChanged(true);
		} else if (command.equals("+")) {
			// showInputDialog returns null on cancel, and a null or empty name adds nothing. A
			// failure from addArgument is shown as a message, and the table is rebuilt either way.
			String argName = JOptionPane.showInputDialog(this, "Argument name");
			if (argName != null && !argName.isEmpty()) {
				try {
					((ToolNode)node).addArgument(argName);
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(this, ex.getMessage());
				}
				updateArgTable(node);
			}
		} else {
			edge.setType(command);
			workflow.setChanged(true);
		}
	}

	/**
	 * Executed once a search parameter or an argument has changed.
	 *
	 * @param e
	 */
	@Override
	public void tableChanged(TableModelEvent e) {
		// Only single-cell updates carry a column of 0 or more; row inserts and deletes use
		// ALL_COLUMNS (-1) and are skipped, so filling the tables with addRow writes nothing back.
		int row = e.getFirstRow();
		int column = e.getColumn();
		if (column >= 0) {
			TableModel model = (TableModel)e.getSource();
			// The property name is read from the cell to the left of the edited one, i.e. the name
			// column when a value is edited.
			String property = (String)model.getValueAt(row, column - 1);
			String value = (String)model.getValueAt(row, column);
			// Edits to the argument table of a tool node go to setArgument; every other edit
			// becomes a node property.
			if (argumentEntered(model)) {
				((ToolNode)node).setArgument(row, property, value);
			} else {
				node.setProperty(row, property, value);
			}
			if (brokenKDSURL() || searchParametersSelected()) {
				node.setProperty(0, KUSTRING, "kds://");
				kdsUrlField.setText("kds://");
				node.resetStatus();
			}
			workflow.setChanged(true);
		}
	}

	private boolean brokenKDSURL() {
		if (!(node instanceof ModelNode) &&
			!kdsUrlField.getText().isEmpty() &&
			!kdsUrlField.getText().startsWith("kds://")) {
			return true;
		} else {
			return false;
		}
	}

	private boolean searchParametersSelected() {
		return srcRadio.isSelected();
	}

	/**
	 * True only for a tool node whose edit came from the argument table's model.
	 */
	private boolean argumentEntered(TableModel model) {
		if (node instanceof ToolNode) {
			if (model.equals(argTable.getModel())) {
				return true;
			}
		}
		return false;
	}

	// METHODS USED FOR THE EDGE PANEL

	public void setEdgeType(Edge edge) {
		this.edge = edge;
		layout.show(this, EDGE_PANEL);
		// Clearing first means an edge type other than the three names leaves no radio selected.
		edgeRadioGroup.clearSelection();
		if (edge.getType().equals("dataset")) {
			datasetRadio.setSelected(true);
		} else if (edge.getType().equals("train") ) {
			trainRadio.setSelected(true);
		} else if (edge.getType().equals("test")) {
			testRadio.setSelected(true);
		}
	}

	public JTable getSrcPrmTable() {
		return srcPrmTable;
	}

	public JTable getArgTable() {
		return argTable;
	}

	/**
	 * CardLayout keeps only the shown card visible, so the first visible registered card names the
	 * current one; an empty string is returned when none matches.
	 */
	public String getType() {
		for (Component c : getComponents()) {
			if (c.isVisible()) {
				if (c.equals(edgePanel)) {
					return EDGE_PANEL;
				} else if (c.equals(nodePanel)) {
					return NODE_PANEL;
				} else if (c.equals(modelPanel)) {
					return MODEL_PANEL;
				} else if (c.equals(emptyPanel)) {
					return EMPTY_PANEL;
				}
			}
		}
		return "";
	}

	/**
	 * Collects the search table's name/value rows only while the node card is shown, skipping
	 * empty values; otherwise the map is empty. Rows with the same name, such as several Parameter
	 * rows, overwrite each other: the last value wins, kept at the key's first position.
	 */
	private LinkedHashMap<String, String> getHashMapContent() {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		for (Component c : getComponents()) {
			if (c.isVisible() && c.equals(nodePanel)) {
				int totalRows = srcPrmTableModel.getRowCount();
				for (int row = 0; row < totalRows; row++) {
					String value = (String)srcPrmTableModel.getValueAt(row, 1);
					if (!value.isEmpty()) {
						String key = (String)srcPrmTableModel.getValueAt(row, 0);
						map.put(key,value);
					}
				}
				break;
			}
		}
		return map;
	}

	/**
	 * Name and Size become query fragments and the three separator keys are joined into one shared
	 * entry; the slot of any other key is left null.
	 */
	public String[] getStringContent() {
		LinkedHashMap<String, String> map = getHashMapContent();
		int size = map.size(), formatNumber = 0;
		String formatString = "";
		if (map.containsKey("AttributeSeparatorString")) {
			formatNumber++;
			formatString += "AttributeSeparatorString=" +
			map.get("AttributeSeparatorString");
		}
		if (map.containsKey("RecordSeparatorString")) {
			formatNumber++;
			formatString += ",RecordSeparatorString=" +
			map.get("RecordSeparatorString");
		}
		if (map.containsKey("UnknownTokenString")) {
			formatNumber++;
			formatString += ",UnknownTokenString=" +
			map.get("UnknownTokenString");
		}
		// Drops the leading comma left when AttributeSeparatorString is absent; for example,
		// ,RecordSeparatorString=b becomes RecordSeparatorString=b.
		if (formatNumber > 0 && formatString.startsWith(",")) {
			formatString = formatString.substring(1);
		}
		// All present format keys share one slot, so the array shrinks by formatNumber - 1; for
		// example, Name, AttributeSeparatorString, RecordSeparatorString and Size give size 4 - 1
		// = 3.
		if (formatNumber > 1) {
			size -= formatNumber - 1;
		}
		String[] content = new String[size];
		int i = 0;
		for (Entry<String, String> e : map.entrySet()) {
			String k = e.getKey(), v = e.getValue();
			if (k.equals("Name")) {
				content[i] = getNameQuery(v);
			} else if (k.equals("Size")) {
				content[i] = getAccessQuery(v);
			} else if (k.equals("AttributeSeparatorString") ||
					k.equals("RecordSeparatorString") ||
					k.equals("UnknownTokenString")) {
				// the format keys share one slot
				content[i] = formatString;
				// i advances only after the last format key. Tracing the example above: Name fills
				// slot 0, both separator keys write slot 1, and Size fills slot 2.
				if (--formatNumber > 0) {
					continue;
				}
			}
			i++;
		}

		return content;
	}

	private String getNameQuery(String value) {
		return "Dataset[name=" + value + "]";
	}

	private String getAccessQuery(String value) {
		return "Access{Size=" + value + "}";
	}

	/**
	 * Returns the XML element of the workflow's selected cell, or null when that cell is not a
	 * workflow node.
	 */
	private Element getElementContent() {
		Object cell = workflow.getSelectedCell();
		if (cell instanceof WorkflowNode) {
			return ((WorkflowNode)cell).getElement();
		} else {
			return null;
		}
	}

	/**
	 * Scans the selected node's child elements for the first one whose key attribute is
	 * description or metadata and which has children, and returns that element's first child;
	 * returns null when none qualifies.
	 */
	public Element getElement() {
		String value;

		Element e = getElementContent();
		for (Object child : e.getChildren()) {
			e = (Element)child;
			value = e.getAttributeValue("key");
			if ((value.equals("description") || value.equals("metadata"))
					&& !e.getChildren().isEmpty()) {
				return (Element)e.getChildren().get(0);
			}
		}
		return null;
	}
}
