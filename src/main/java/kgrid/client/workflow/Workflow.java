package kgrid.client.workflow;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.swing.JOptionPane;

import kgrid.client.gui.MarqueeHandler;
import kgrid.client.gui.MouseHandler;
import kgrid.client.gui.Ports;
import kgrid.client.gui.Settings;
import kgrid.client.gui.Utils;
import kgrid.client.gui.View;
import kgrid.client.gui.WheelHandler;
import kgrid.client.remote.EPMSTask;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jgraph.JGraph;
import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;
import org.jgraph.graph.BasicMarqueeHandler;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.Port;

// Class to encapsulate a workflow represented by a
// graphical network of connected workflow nodes
public class Workflow extends JGraph implements Consts {
	private static final long serialVersionUID = 1L;
	private boolean changed = false; // indicates whether the Workflow has been modified since last save
	private boolean running = false; // indicates whether the Workflow is running
	private StopWatch stopWatch = new StopWatch(); // stop-watch to measure the duration of execution
	
	private View view; // reference to main GUI view
	private String fileFullPath = "Untitled"; // Workflow file name (with directory), "Untitled" if not saved yet
	private BasicMarqueeHandler basicMarqueeHandler = new BasicMarqueeHandler(); // basic selection rectangle visible handler
	private MarqueeHandler customMarqueeHandler; // custom selection rectangle handler
	
	// Build the Workflow
	public Workflow(View view) {
		this.view = view;
		GraphModel model = new DefaultGraphModel();
		GraphLayoutCache cache = new GraphLayoutCache(model, new DefaultCellViewFactory());
		setModel(model);
		setGraphLayoutCache(cache);
		setAntiAliased(true);
		setSizeable(false);             // disable X/Y cell resize
		setDisconnectable(false);       // disable dragging of edge ends
		setOpaque(true);                // enable opaque
		setBendable(false);             // disable edge bend
		setHandleSize(0);               // disable edge end dots             
		setEditable(false);             // disable cell in-place editing
		setPortsOnTop(false);           // do not draw ports on top
		setGridSize(20);                // set grid spacing
		setToolTipText(""); 			// enable node tooltip
		setBackground(Color.WHITE);     // set white background
		setLockedHandleColor(Color.BLUE);
		setHighlightColor(Color.BLUE);  // selection rectangle color
		
		// create the marquee handler to manage mouse drag over nodes
		Ports ports = new Ports();
		customMarqueeHandler = new MarqueeHandler(view, this, ports);
		setMarqueeHandler(customMarqueeHandler);

		// register the automatic mouse handlers
		addMouseListener(new MouseHandler(view, this, ports));
        addMouseWheelListener(new WheelHandler(view));

        // register the listeners needed for each cell insertion and other editing operations
		getModel().addGraphModelListener(new ModelListener());
		getGraphLayoutCache().setAutoSizeOnValueChange(true); // resize of the nodes to their new labels
	}
	
	// Start the Workflow execution
	public void start() {
		stopWatch.reset();
		stopWatch.start();
		Utils.print("The workflow \"" + getFileName() + "\" has started");
		running = true; // the workflow is executing!
		EPMSTask task = null;
        try {
            task = new EPMSTask(this);
    		task.invoke();
		} catch (Exception e) {
			// e.toString() gives "ClassName: message", or only the class name when there is no
			// message. In that case ": SimpleName" is appended, so a colon is always present and
			// the text after it is never empty.
			String exMessage = e.toString();
			if (!exMessage.contains(":")) // no message: the exception's name stands for it
				exMessage += ": " + e.getClass().getSimpleName();
			int endPos = exMessage.indexOf(":");
			// Example: "java.net.ConnectException: Connection refused" gives the dialog text
			// "Connection refused". endPos+2 skips the first colon and the space after it.
			String message = exMessage.substring(endPos+2);
			if (message.contains("Connection timed out")) 
				message += "\nThe connection may be blocked\n" +
						   "by the client or the EPMS host firewall.";
			else if (message.contains("Connection refused"))
				message += "\nThe Globus container at " + Settings.getEPMSAddress() + ":" + 
						Settings.getEPMSPort() + " may not have been started.";
			else if (message.contains("No route to host "))
				message += Settings.getEPMSAddress() + ":" + Settings.getEPMSPort() + " is unreachable (it may be down).";
			String exMessageClassName = exMessage;
			// The dialog title is the class name without its package, e.g. "ConnectException" from
			// the example above. With no dot before the colon, the whole string is used.
			int startPos = exMessage.substring(0, endPos).lastIndexOf(".");
			if (startPos >= 0 && startPos <= endPos)
				exMessageClassName = exMessage.substring(startPos + 1, endPos);
			// task stays null when the EPMSTask constructor throws, so the endpoint address is
			// printed only when the task was built.
			if (task != null)
				kgrid.client.remote.Utils.print(exMessage, task.getEPR().getAddress());
			else
				Utils.print(exMessage);
			JOptionPane.showMessageDialog(view.getFrame(), message, exMessageClassName, JOptionPane.ERROR_MESSAGE);
		}
	}
	
	// get the node property that has been clicked to show the tooltip
 	public String getToolTipText(MouseEvent e) {
		String tip = null;
		Object cell = getFirstCellForLocation(e.getX(), e.getY());
		if (e != null && cell != null && cell instanceof WorkflowNode) // only node cells are considered
			tip = ((WorkflowNode)cell).getStatusString();
		return tip; 
	}
 	
	public void clear() {
		fileFullPath = "Untitled";
		getModel().remove(getDescendants(getRoots())); // clear all roots descendants (edges before)
		getModel().remove(getRoots()); // finally clear all roots (nodes after)
		clearSelection();
	}

	// Getter of current the selected cell
	public Object getSelectedCell() {
		return getSelectionCell();
	}

	public boolean isFileNameSet() {
		return !fileFullPath.equals("Untitled");
	}

	public boolean hasChanged() {
		return changed;
	}
	
	public void setChanged(boolean c) {
		changed = c;
		if (changed) {
			// Reverses the hiding done by resetNodesStatuses.
			getGraphLayoutCache().showCells(getRoots(), true); // show all cells
			// The title is the part after the last separator. "Untitled" has none, so lastIndexOf
			// gives -1 and the whole string is kept.
			view.setTabTitle("*" + fileFullPath.substring(fileFullPath.lastIndexOf(File.separator) +  1));
			view.enableFileMenuItems();			
		} else
			view.setTabTitle(fileFullPath.substring(fileFullPath.lastIndexOf(File.separator) +  1));
	}
	
	// Load the workflow graphical nodes structure information from a xml file
	public void loadFromFile(String newFileName) {
		// The path is recorded before parsing, so it stays set even if the file cannot be read.
		fileFullPath = newFileName;
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		try {
			Document doc = builder.build(fileFullPath);
			Element graphml = doc.getRootElement();
			if (graphml.getName().equals("graphml") ) {
				Element graph = (Element) graphml.getChildren().get(0);
				if (graph.getName().equals("graph")) {
					List<?> nodes = graph.getChildren();
					// Elements are processed in document order. An edge that names a node not yet
					// read gets null ports, and connect skips it with a message.
					for (Object child : nodes) {
						Element e = (Element) child;
						String eName = e.getName();
						if (eName.equals("node"))
							addNodeFromXML(e);
						else if (eName.equals("edge"))
							addEdge(e);
						else
							throw new JDOMException("Tag <" + eName + "> unknown");
					}
				} else
					throw new JDOMException("Tag <" + graph.getName() + "> unknown");
			} else
				throw new JDOMException("Tag <" + graphml.getName() + "> unknown");
		} catch (JDOMException e) {
			JOptionPane.showMessageDialog(view.getFrame(),	e, "JDOMException", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(view.getFrame(), e, "IOException", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	// Add a Node to the Workflow taking information from the XML node representation
	@SuppressWarnings("unchecked")
	private void addNodeFromXML(Element node) throws JDOMException {
		List<Element> children = node.getChildren();
		String id = node.getAttributeValue("id");
		String type = null;
		String location = null;
		String resultDate = null;
		String resultFileName = null;
		Element description = null;
		// Default placement when the file gives no position: x grows by 40 per node already
		// present (three nodes give 160). y is a random multiple of 40 from 40 to 400.
		int posX = getNumberOfNodes()*40+40; // set the node x position into the canvas
		int posY = (int) (Math.random()*10)*40+40; // set the node y position into the canvas
		for (Element data : children) {
			String value = data.getAttributeValue("key");
			if (value == null)
				throw new JDOMException("Attribute key not present in data tag");
			if (value.equals("type"))
				type = data.getTextNormalize();
			else if (value.equals("status")) {
				// ignored
			} else if (value.equals("description") || value.equals("metadata")) {
				// Only the first child element is kept. If both description and metadata are
				// present, the later one wins.
				if (!data.getChildren().isEmpty()) // description has children
					description = (Element) data.getChildren().get(0);
			} else if (value.equals("location"))
				location = data.getTextNormalize();
			else if (value.equals("result")) {
				resultDate = data.getAttributeValue("date");
				resultFileName = data.getTextNormalize();
			} else if (value.equals("position_X"))
				posX = Integer.parseInt(data.getTextNormalize());
			else if (value.equals("position_Y"))
				posY = Integer.parseInt(data.getTextNormalize());
			else
				throw new JDOMException("Tag <" + value + "> unknown");
		}
		WorkflowNode wNode;
		if (type.equals("dataset")) // is data
			wNode = getDatasetNode(posX, posY);
		else if (type.equals("algorithm")) // is tool
			wNode = getToolNode(posX, posY);
		else if (type.equals("model")) // is model
			wNode = getModelNode(posX, posY);
		else
			throw new JDOMException("Tag <" + type + "> unknown");
		// The node was built with a generated id; setId below replaces it with the id from the
		// file.
		wNode.setProperties(description);
		if (location != null && wNode instanceof ModelNode)
			((ModelNode)wNode).setProperty(0, "Location", location);
		if (resultDate != null && wNode instanceof ModelNode)
			((ModelNode)wNode).addResult(resultDate, resultFileName);
		wNode.setId(id);
		getGraphLayoutCache().insert(wNode); // add node
	}

	// Get the number of activity nodes
	private int getNumberOfNodes() {
		int n = 0;
		for (Object cell : getRoots())
			if (cell instanceof WorkflowNode)
				n++;
		return n;
	}

	// Get the list of outgoing edges from a node
	public ArrayList<Edge> getOutgoingEdges(WorkflowNode node) {
		ArrayList<Edge> edges = new ArrayList<Edge>();
		for (Object cell : getRoots())
			if (cell instanceof Edge && ((Edge)cell).getSourceNode().equals(node)) // a outgoing edge
				edges.add((Edge)cell);
		return edges;
	}
	
	// Get the first outgoing edge from a node
	private Edge getFirstOutgoingEdge(WorkflowNode node) {
		for (Object cell : getRoots())
			if (cell instanceof Edge && ((Edge)cell).getSourceNode().equals(node)) // a outgoing edge
				return (Edge)cell;
		return null;
	}

	// Add an activity Node to the Workflow
	// according to the current editing status
	public void addNode(Point2D point) {
		switch (View.getEditingStatus()) {
		case DATASET:
			addDatasetNode((int)point.getX(), (int)point.getY());
			break;
		case TOOL:
			addToolNode((int)point.getX(), (int)point.getY());
			break;
		case MODEL:
			addModelNode((int)point.getX(), (int)point.getY());
			break;
		default:
			JOptionPane.showMessageDialog(view.getFrame(), "Editing status <" + View.getEditingStatus() + "> unknown",
					"Error trying to add a node", JOptionPane.ERROR_MESSAGE);
		}
	}

	// Get the list of the nodes in the workflow
	private LinkedList<WorkflowNode> getNodes() {
		LinkedList<WorkflowNode> nodes = new LinkedList<WorkflowNode>();
		for (Object cell : getRoots())
			if (cell instanceof WorkflowNode) // a node
				nodes.add((WorkflowNode)cell);
		return nodes;
	}

	// Get the list of the edges in the workflow
	public LinkedList<Edge> getEdges() {
		LinkedList<Edge> edges = new LinkedList<Edge>();
		for (Object cell : getRoots())
			if (cell instanceof Edge) // an edge
				edges.add((Edge)cell);			
		return edges;
	}

	// Generate a new Node Id based on the set of existing nodes
	private int generateNewNodeID() {
		// Returns the smallest non-negative id not in use, e.g. 2 for existing ids 0, 1, 3. The
		// scan restarts after each hit because the list is not sorted.
		int id = 0;
		boolean idExists = true;
		LinkedList<WorkflowNode> nodes = getNodes();
		while (idExists) {
			idExists = false;
			for (WorkflowNode node : nodes)
				if (node.getIdNumber() == id) {
					idExists = true;
					id++;
					break;
				}
		}
		return id;
	}

	// Generate a new Edge Id based on the set of existing edges
	private int generateNewEdgeID() {
		// Same search as for nodes: the smallest free edge id.
		int id = 0;
		boolean idExists = true;
		LinkedList<Edge> edges = getEdges();
		while (idExists) {
			idExists = false;
			for (Edge edge : edges)
				if (edge.getId() == id) {
					idExists = true;
					id++;
					break;
				}
		}
		return id;
	}

	// Get a data Node for the Workflow
	private WorkflowNode getDatasetNode(int x, int y) {
		return new DatasetNode(generateNewNodeID(), x, y,
				view.getResourceMap(), this);
	}

	// Get an algorithm Node for the Workflow
	private WorkflowNode getToolNode(int x, int y) {
		return new ToolNode(generateNewNodeID(), x, y,
				view.getResourceMap(), this);
	}

	// Get a model Node for the Workflow
	private WorkflowNode getModelNode(int x, int y) {
		return new ModelNode(generateNewNodeID(), x, y,
				view.getResourceMap(), this);
	}

	// Add a data Node to the Workflow
	private void addDatasetNode(int x, int y) {
		getGraphLayoutCache().insert(getDatasetNode(x, y));
	}

	// Add an algorithm Node to the Workflow
	private void addToolNode(int x, int y) {
		getGraphLayoutCache().insert(getToolNode(x, y));
	}

	// Add a model Node to the Workflow
	private void addModelNode(int x, int y) {
		getGraphLayoutCache().insert(getModelNode(x, y));
	}

	// Add a edge between two nodes according to its XML representation
	@SuppressWarnings("unchecked")
	private void addEdge(Element edge) throws JDOMException {
		String sourceId = edge.getAttributeValue("source");
		String targetId = edge.getAttributeValue("target");
		String type = null;
		for (Object edgeChild : edge.getChildren()) {
			Element edgeElement = (Element) edgeChild;
			if (edgeElement.getName().equals("data")) {
				if (edgeElement.getAttributeValue("key").equals("type")) {
					type = edgeElement.getText();
					if (!type.equals("dataset") && !type.equals("train")
							&& !type.equals("test") && !type.equals("model")
							&& !type.equals("transfer") && !type.equals("?"))
						throw new JDOMException("Edge type \"" + type
								+ "\" unknown");
				} else
					throw new JDOMException("Key attribute value \""
							+ edgeElement.getAttributeValue("key")
							+ "\" unknown");
			} else
				throw new JDOMException("Tag <" + edgeElement.getName()
						+ "> unknown");
		}
		connect(getPortFromNode(sourceId), getPortFromNode(targetId), type); // create the new edge
	}

	// Add a new port to a node given its name
	private Port getPortFromNode(String id) {
		WorkflowNode node = getNode(id);
		if (node != null) {
			DefaultPort port = new DefaultPort();
			node.add(port);
			return port;
		} else
			return null;
	}

	// Get a node given its id
	private WorkflowNode getNode(String id) {
		for (Object cell : getRoots())
			if (cell instanceof WorkflowNode) {
				WorkflowNode node = (WorkflowNode) cell;
				if (node.getIdName().equals(id))
					return node;
			}
		return null;
	}

	// Add an edge to the Workflow between source and target ports
	// with the given edge' type (i.e. label)
	// The label is derived from the matrix of defaults from the
	// source and target nodes if not explicitly given as args
	public void connect(Port sourcePort, Port targetPort, String label) {
		Edge newEdge;
		WorkflowNode sourceNode, targetNode;
		if (sourcePort != null && targetPort != null) {
			newEdge = new Edge(generateNewEdgeID());
			// If the model rejects either port, nothing is inserted and no message is shown.
			if (getModel().acceptsSource(newEdge, sourcePort)
					&& getModel().acceptsTarget(newEdge, targetPort)) {
				sourceNode = (WorkflowNode) ((DefaultPort) sourcePort).getRoot();
				targetNode = (WorkflowNode) ((DefaultPort) targetPort).getRoot();
				if (sourceNode.isConnectableWith(targetNode)) {
					// Checked in both directions, so an existing A to B edge also blocks B to A.
					if (!edgeExists(sourceNode, targetNode)) {
						newEdge.setSourceAndTargetTypes(
								sourceNode.getType(),
								targetNode.getType());
						newEdge.setSourceNode(sourceNode);
						newEdge.setTargetNode(targetNode);
						// An explicit label replaces the matrix default only when the edge allows
						// editing. Index numbering of transfer edges happens only on the default
						// path below.
						if (label != null && newEdge.isLabelEditable())
							newEdge.setType(label); // set the label given as an argument of the function
						else { // otherwise it gets the default label according to the matrix of default labels
							String defaultLabel = Edge.LABELS_MATRIX[sourceNode.getType()][targetNode.getType()];
							if (newEdge.isFromToolToDataset()) { // in case of transfer edges, you must update the edge's index
								// Counted before insertion, so newEdge is not included. Example:
								// the first outgoing edge keeps its index; adding a second sets
								// the first to 1 and the new one to 2; a third gets 3. The count
								// covers every outgoing edge of the source, not only transfer
								// edges.
								int numOutputEdges = getOutgoingEdges(sourceNode).size(); // number of outgoing edges excluding the current one 
								if (numOutputEdges > 0) {
									if (numOutputEdges == 1) // update the edge set to index = 1
										getFirstOutgoingEdge(sourceNode).setIndex(1);
									newEdge.setIndex(numOutputEdges + 1); // update newEdge's index
								}	
							}
							newEdge.setType(defaultLabel);
						}

						newEdge.getAttributes().applyMap(createEdgeAttributes());
						getGraphLayoutCache().insertEdge(newEdge, sourcePort, targetPort); // insert new edge into the graph
					} else
						JOptionPane.showMessageDialog(view.getFrame(),
								" A connection from the two nodes already exists.",
								"Connection error", JOptionPane.ERROR_MESSAGE);
				} else
					JOptionPane.showMessageDialog(view.getFrame(), "Connection from a "
									+ sourceNode.getName() + " to a "
									+ targetNode.getName() + " is not allowed.",
									"Connection error",
									JOptionPane.ERROR_MESSAGE);
			}
		} else
			System.err.println("Source and/or target node don't exist");
	}
	
	// Return true if an edge already exists between source and
	// target nodes, either in direct or in reverse order
	private boolean edgeExists(WorkflowNode source, WorkflowNode target) {
		for (Object cell : getRoots())
			if (cell instanceof Edge) {
				WorkflowNode edgeSource = (WorkflowNode) ((DefaultPort) ((Edge) cell).getSource()).getRoot();
				WorkflowNode edgeTarget = (WorkflowNode) ((DefaultPort) ((Edge) cell).getTarget()).getRoot();
				if ((edgeSource.equals(source) && edgeTarget.equals(target)) ||
					(edgeSource.equals(target) && edgeTarget.equals(source)))
					return true;
			}
		return false;
	}

	// Create the default map of an edge 
	@SuppressWarnings("unchecked")
	private Map<?, ?> createEdgeAttributes() {
		Map<?, ?> map = new Hashtable<Object, Object>();
		GraphConstants.setLineEnd(map, GraphConstants.ARROW_SIMPLE); // defines the arrow line end style
		GraphConstants.setLabelAlongEdge(map, true); // allow label to move along the edge
		return map;
	}

	// Save the workflow graphical nodes structure information to an xml file
	public void saveToFile() {
		saveToFile(fileFullPath);
	}
	
	// Number the edges in breadth-first order starting from the root nodes
	private void updateEdgeIds() {
		Queue<WorkflowNode> queue = new LinkedList<WorkflowNode>();
		Set<WorkflowNode> done = new HashSet<WorkflowNode>();
		// Every root starts in done, so each node is dequeued at most once and each reachable edge
		// gets exactly one id: 0, 1, 2... in breadth-first order. Edges whose source is never
		// reached from a root keep their previous ids.
		for (WorkflowNode root : getRootNodes()) {
			queue.add(root);
			done.add(root);
		}
		
		int id = 0;
		while (!queue.isEmpty()) {
			WorkflowNode node = queue.remove();
			for (Edge e : getOutgoingEdges(node)) {
				e.setId(id++);
				WorkflowNode trg = e.getTargetNode();
				if (!done.contains(trg)) {
					done.add(trg);
					queue.add(trg);
				}
			}
		}
	}
	
	
	// Save the workflow graphical nodes structure information to an xml file
	public void saveToFile(String newFileName) {
		// The new path is kept even when writing fails; changed is cleared only after a successful
		// write.
		fileFullPath = newFileName;
		Document doc = new Document();
		Element graphml = new Element("graphml");
		graphml.setNamespace(NAMESPACE);
		Element graph = new Element("graph");
		graph.setAttribute("id", "G");
		graph.setAttribute("edgedefault", "directed");
		
		// Renumbering must happen before the elements are built so the written ids match. It also
		// changes the live edges, even when called through saveToTempFile.
		updateEdgeIds();
		
		// collect graph elements (nodes and edges)...
		ArrayList<GraphElement> graphElements = new ArrayList<GraphElement>(getRoots().length);
		for (Object cell : getRoots())
			if (cell instanceof WorkflowNode) // a node
				graphElements.add(((WorkflowNode)cell).getElement());
			else if (cell instanceof Edge) // an edge
				graphElements.add(((Edge)cell).getElement());

		// ...then sort them...
		Collections.sort(graphElements);

		// ...finally add the them in order
		for (Element element : graphElements)
			graph.addContent(element);

		graphml.addContent(graph);
		doc.addContent(graphml);
		XMLOutputter outp = new XMLOutputter();
		outp.setFormat(Format.getPrettyFormat());
		try (FileOutputStream out = new FileOutputStream(newFileName)) {
			outp.output(doc, out);
		} catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(view.getFrame(), e,
					"FileNotFoundException", JOptionPane.ERROR_MESSAGE);
			return;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(view.getFrame(), e, "IOException",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		changed = false;
	}

	// Get the root nodes in the workflow
	private LinkedList<WorkflowNode> getRootNodes() {
		LinkedList<WorkflowNode> rootNodes = new LinkedList<WorkflowNode>();
		for (WorkflowNode node : getNodes())
			if (node.isRoot())
				rootNodes.add(node);
		return rootNodes;
	}

	// Get the leaf nodes in the workflow
	private LinkedList<WorkflowNode> getLeafNodes() {
		LinkedList<WorkflowNode> leafNodes = new LinkedList<WorkflowNode>();
		for (WorkflowNode node : getNodes())
			if (node.isLeaf())
				leafNodes.add(node);
		return leafNodes;
	}

	// Getter for the workflow file name with directory, "Untitled" if not saved yet
	public String getFileFullPath() {
		return fileFullPath;
	}

	// Getter for the workflow file name without the path and extension
	public String getFileName() {
		String fileNameWithExtension = fileFullPath.substring(fileFullPath.lastIndexOf(File.separator) +  1);
		System.out.println(fileNameWithExtension);
		// Drops the directory and the last extension: "flow.v2.xml" gives "flow.v2". A name whose
		// only dot is its first character, like ".wf", is returned whole.
		if (fileNameWithExtension.lastIndexOf(".") > 0)
			return fileNameWithExtension.substring(0, fileNameWithExtension.lastIndexOf("."));
		else
			return fileNameWithExtension;
	}

	// Enable/disable marquee handler (selection with the mouse)
	public void enableSelection(boolean b) {
		// true installs the basic marquee for rectangle selection; false restores the custom
		// handler created in the constructor.
		if (b)
			setMarqueeHandler(basicMarqueeHandler);
		else
			setMarqueeHandler(customMarqueeHandler);
	}

	// Check if the workflow is empty
	public boolean isEmpty() {
		if (getRoots().length == 0)
			return true;
		else
			return false;
	}

	// Save the workflow execution file into a temporal file
	// without changing internal attributes (fileFullPath, and changed)
	public String saveToTempFile() {
		// saveToFile overwrites fileFullPath and clears changed, so both are restored afterwards.
		// "temp.xml" is relative to the working directory.
		String originalFile = fileFullPath;
		boolean originalChanged = changed;
		saveToFile("temp.xml");
		fileFullPath = originalFile;
		changed = originalChanged;
		return "temp.xml";
	}

	// Update the given node status
	public void update(String id, String status) {
		// Only ids of the form "n" followed by an integer are handled; any other id is ignored
		// without a message.
		if (id.startsWith("n")) {
			try {
				Integer.parseInt(id.substring(1));
				WorkflowNode node = getNode(id);
				if (node != null) {
					node.setStatus(status);
					// Termination is checked only while an execution started by start() is
					// running.
					if (running)
						checkTermination(node);
					graphLayoutCache.reload();
					refresh();
				} else
					Utils.print("Status update error: No node found with the id = " + id);
			} catch (NumberFormatException e) {
				Utils.print("Status update error: the id \"" + id + "\" is not a number");
			} catch (JDOMException e) {
				Utils.print(e.getMessage());
			}
		}
	}
	
	// Check whether the worbkflow is terminated (all leafs nodes finished) or stopped
	private void checkTermination(WorkflowNode node) {
		int status = node.getStatus();
		// NOT_FOUND or FAILED on any node ends the run without the success dialog. Success needs
		// every leaf node to be DONE, and it is checked only when a leaf reaches DONE.
		if (status == NOT_FOUND || status == FAILED) // statuses that end the execution
			termination(false);
		// else check if all Leafs finished
		else if (node.isLeaf() && status == DONE) {
			for (WorkflowNode n : getLeafNodes()) {
				if (n.getStatus() != DONE)
					return;
			}
			termination(true);
		}
	}

	// Set the workflow status to terminated
	private void termination(boolean showMessage) {
		running = false;
		stopWatch.stop();
		final String message = "The workflow \"" + getFileName() + "\" has successfully terminated in " + 
				DurationFormatUtils.formatDurationWords(stopWatch.getTime(), true, false);
		Utils.print(message);
		if (showMessage) {
			// The message travels as the thread name and is read back with getName(). Showing the
			// modal dialog on its own thread lets update() return without waiting for the user to
			// close it.
			new Thread(message) {
				@Override
				public void run() {
					JOptionPane.showMessageDialog(view.getFrame(),
							getName(),
							"Success", JOptionPane.INFORMATION_MESSAGE);
				}
			}.start();
		}
	}

	// Reset the statuses of all the nodes
	public void resetNodesStatuses() {
		for (Object cell : getRoots())
			if (cell instanceof WorkflowNode) {
				WorkflowNode node = ((WorkflowNode)cell);
				node.resetStatus();
			}
		// Cells stay hidden until setChanged(true) shows them again.
		getGraphLayoutCache().showCells(getRoots(), false); // hide all cells
		getGraphLayoutCache().reload();
	}

	// Get the type of the node with such an id
	public String getNodeType(String id) {
		// check correctness of the given id
		if (id.startsWith("n")) { // check n
			try {
				Integer.parseInt(id.substring(1));
				WorkflowNode node = getNode(id);
				if (node != null)
					return node.getName();
			} catch (NumberFormatException e) {
				Utils.print("ERROR: the id \"" + id + "\" is not a number");
			}
		}
		// Empty string for a malformed id or when no node has that id.
		return "";
	}

	// Returns the error messages for empty Nodes in the Workflows
	public String getEmptyNodesErrorMessages() {
		String errorMessages = "";
		for (WorkflowNode node : getNodes()) {
			// Dataset nodes are checked only when they are roots; model nodes are never checked.
			// An empty string means no errors.
			if (node instanceof DatasetNode && node.isRoot() && node.isEmpty())
				errorMessages += "The dataset node " +
						node.getIdName() +
						" must contain at least one property.\n";
			else if (node instanceof ToolNode && node.isEmpty())
				errorMessages += "The tool node " +
						node.getIdName() +
						" must contain at least one property.\n";
		}
		return errorMessages;
	}

	// Update the remaining edges index numbers for transfer edges
	// involved in the removal of one edge or more
	private void updateOtherEdges(Object[] cells) {
		for (Object cell : cells) {
			// Runs before the removal, so getOutgoingEdges still includes the edge being removed.
			// Two edges means one survives and goes back to index 0. With more, the survivors are
			// renumbered from 1 in list order, e.g. 1,2,3 minus 2 becomes 1,2.
			if (cell instanceof Edge && ((Edge)cell).isFromToolToDataset()) {
				// get all the outgoing edges from such a source
				ArrayList<Edge> edges = getOutgoingEdges(((Edge)cell).getSourceNode());
				if (edges.size() == 2) { // one edge remains, set it to 0
					for(Edge edge : edges)
						if (!cell.equals(edge)) {
							edge.setIndex(0);
							break;
						}
				} else if (edges.size() > 2) { // other remain
					int nextIndex = 1;
					for(Edge edge : edges)
						if (!cell.equals(edge))
							edge.setIndex(nextIndex++);
				}	
			}
		}
	}
	
	// Remove cells from Workflow
	public void removeSelectedCells() {
		Object[] cells = getSelectionCells();
		// Index updates run both for selected edges and for edges attached to selected nodes. They
		// run before anything is removed, since they rely on those edges still being in the graph.
		updateOtherEdges(cells);
		Object[] children = DefaultGraphModel.getEdges(getModel(), cells).toArray();
		updateOtherEdges(children);
		// Ports go first, then attached edges, then the selected cells themselves.
		getModel().remove(getDescendants(cells));
		getModel().remove(children);
		getModel().remove(cells);
		getGraphLayoutCache().reload();
	}
	
	// Class to catch model changes, enabling the file menu items
	// and marking the tab title as modified
	class ModelListener implements GraphModelListener {
		public void graphChanged(GraphModelEvent event) {
			// Only the first change after changed is cleared does any work; later events are
			// ignored until it is cleared again.
			if (!changed) {
				view.enableFileMenuItems();
				changed = true;
				if (fileFullPath.equals("Untitled"))
					view.setTabTitle("*Untitled");
				else
					view.setTabTitle("*" + fileFullPath.substring(fileFullPath.lastIndexOf(File.separator) +  1));
				
			}
		}
	}
}
