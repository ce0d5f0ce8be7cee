package kgrid.client.workflow;

import org.jdom.Element;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;

/**
* class for connections among workflow nodes
*/
public class Edge extends DefaultEdge implements Consts {
	
	private static final long serialVersionUID = 1L;
	private static int arrow = GraphConstants.ARROW_CLASSIC;
	
	/**
	 * Default labels indexed [source type][target type]. Cells match the pairs CONNECTION_ALLOWED
	 * permits, and all other cells stay null.
	 */
	public static final String[][] LABELS_MATRIX = new String[3][3];
	static {
		LABELS_MATRIX[Consts.DATASET_TYPE][Consts.DATASET_TYPE] = Consts.TRANSFER;
		// "?" marks the one pair whose label the user chooses; see setSourceAndTargetTypes.
		LABELS_MATRIX[Consts.DATASET_TYPE][Consts.TOOL_TYPE] = "?";
		LABELS_MATRIX[Consts.TOOL_TYPE][Consts.DATASET_TYPE] = Consts.DATASET;
		LABELS_MATRIX[Consts.TOOL_TYPE][Consts.MODEL_TYPE] = Consts.MODEL;
		LABELS_MATRIX[Consts.MODEL_TYPE][Consts.TOOL_TYPE] = Consts.MODEL;
		LABELS_MATRIX[Consts.MODEL_TYPE][Consts.MODEL_TYPE] = Consts.TRANSFER;
	}
	
	private int id;
	private String type = "";
	private int index = 0;
	private int sourceType;
	private int targetType;
	private boolean labelEditable;
	
	private WorkflowNode sourceNode;
	private WorkflowNode targetNode;
	
	public boolean isFromToolToDataset() {
		if (sourceType == Consts.TOOL_TYPE && targetType == Consts.DATASET_TYPE) {
			return true;
		}
		return false;
	}
	
	public WorkflowNode getSourceNode() {
		return sourceNode;
	}

	public void setSourceNode(WorkflowNode sourceNode) {
		this.sourceNode = sourceNode;
	}

	public WorkflowNode getTargetNode() {
		return targetNode;
	}

	public void setTargetNode(WorkflowNode targetNode) {
		this.targetNode = targetNode;
	}

	/**
	 * Constructor.
	 * 
	 * @param id unique id
	 */
	public Edge(int id) {
		this.id = id;
		GraphConstants.setLineEnd(getAttributes(), arrow);
		GraphConstants.setEndFill(getAttributes(), true);
		GraphConstants.setLabelAlongEdge(getAttributes(), true);
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
	
	/* (non-Javadoc)
	 * @see org.jgraph.graph.DefaultEdge#toString()
	 */
	@Override
	public String toString() {
		// Index 0 means the label is unsuffixed; type train with index 2 shows as train2.
		if (index == 0) {
			return type;
		} else {
			return type + index;
		}
	}
	
	/**
	 * Store source and target node types.
	 * 
	 * @param type1 source node type
	 * @param type2 target node type
	 */
	public void setSourceAndTargetTypes(int type1, int type2) {
		sourceType = type1;
		targetType = type2;
		// Only dataset-to-tool edges are editable, matching the "?" entry in LABELS_MATRIX.
		labelEditable = ((sourceType == Consts.DATASET_TYPE) && (targetType == Consts.TOOL_TYPE));
	}
	
	/**
	 * Return true if it is allowed to change the type of this edge.
	 * 
	 * @return true if this edge goes from a Dataset to a Tool
	 */
	public boolean isLabelEditable() {
		return labelEditable;
	}
	
	/**
	 * Return JDOM element representing this graph edge (to be included in the GraphML XML document).
	 * 
	 * @return JDOM element representing this graph edge
	 */
	public GraphElement getElement() {
		// The "e" prefix makes GraphElement sort edges after nodes.
		GraphElement edgeE = new GraphElement("edge", "e" + id);
		edgeE.setAttribute("id", "e" + id);
		// Source and target must be DefaultPorts whose root is a WorkflowNode, or these casts
		// throw ClassCastException.
		String source = ((WorkflowNode) ((DefaultPort) getSource()).getRoot()).getIdName();
		String target = ((WorkflowNode) ((DefaultPort) getTarget()).getRoot()).getIdName();
		edgeE.setAttribute("source", source);
		edgeE.setAttribute("target", target);
		Element labelE = new Element("data");
		labelE.setAttribute("key", "type");
		labelE.setText(type);
		edgeE.addContent(labelE);
		return edgeE;
	}

	/**
	 * Set index for this edge; this value is used if there are multiple edges with the same type.
	 * 
	 * @param i index
	 */
	public void setIndex(int i) {
		index = i;
	}
}
