/*
 * Gathers the constants shared by the workflow classes: integer status codes, node type indices, a
 * matrix of which node type pairs may be linked, the property map keys and edge label strings used
 * by the node classes, default file names and the GraphML namespace. Each node type doubles as an
 * array index, so the three type values must stay 0, 1 and 2 to fit the 3x3 matrix.
 */
package kgrid.client.workflow;

import org.jdom.Namespace;

/**
 * This interface contains constants used in the KGridWorkflowDesigner.
 */
public interface Consts {
	
	/**
	 * These are the status codes a node can hold. The dataset node sets NOINFO, SEARCHP_SET or
	 * KDSURL_SET and the model node sets NOINFO or LOCATION_SET, each from its own properties.
	 */
	public static final int NOINFO = 0;
	public static final int LOCATION_SET = 1;
	public static final int UNAVAILABLE = 2;
	public static final int KDSURL_SET = 8;
	public static final int SEARCHP_SET = 9;
	public static final int NOT_FOUND = 10;
	public static final int MATCHED = 20;
	public static final int RUNNING = 30;
	public static final int FAILED = 40;
	public static final int DONE = 50;
	
	public static final int DATASET_TYPE = 0;
	public static final int TOOL_TYPE = 1;
	public static final int MODEL_TYPE = 2;
	
	/**
	 * The matrix is indexed by two node types, and only the six pairs set below are true. A
	 * dataset and a model can never be linked directly in either direction, while dataset-dataset
	 * and model-model pairs are allowed.
	 */
	public static final boolean[][] CONNECTION_ALLOWED = buildConnectionAllowed();
	private static boolean[][] buildConnectionAllowed() {
		boolean[][] connectionAllowed = new boolean[3][3];
		connectionAllowed[Consts.DATASET_TYPE][Consts.DATASET_TYPE] = true;
		connectionAllowed[Consts.DATASET_TYPE][Consts.TOOL_TYPE] = true;
		connectionAllowed[Consts.TOOL_TYPE][Consts.DATASET_TYPE] = true;
		connectionAllowed[Consts.TOOL_TYPE][Consts.MODEL_TYPE] = true;
		connectionAllowed[Consts.MODEL_TYPE][Consts.TOOL_TYPE] = true;
		connectionAllowed[Consts.MODEL_TYPE][Consts.MODEL_TYPE] = true;
		return connectionAllowed;
	}
	
	public static final int BOUND_SIZE = 50;
	
	public static final String PKDS = "KDS URL";
	public static final String KDSURL_PREFIX = "kds://";
	public static final String PNAME = "Name";
	public static final String PTYPE = "Type";
	public static final String PSTYPE = "SubType";
	public static final String PSIZE = "Size";
	public static final String PASEP = "AttributeSeparatorString";
	public static final String PRSEP = "RecordSeparatorString";
	public static final String PUTOK = "UnknownTokenString";
	public static final String PATTR = "Attributes";
	public static final String PARAM = "Parameters";
	public static final String ATTRNAME = "*** Attribute name";
	public static final String PKDATA = "KindOfData";
	public static final String PKSOFT = "KindOfSoftware";
	public static final String PHOST = "HostName";
	public static final String PARGS = "Args";
	public static final String LOCATION = "Location";
	public static final String PRES = "Results";
	
	public static final String MODEL = "model";
	public static final String TRANSFER = "transfer";
	public static final String DATASET = "dataset";
	public static final String TRAIN = "train";
	public static final String TEST = "test";
	
	public static final String DEFAULT_FILE_NAME = "Untitled";
	public static final String TEMP_FILE_NAME = "temp.xml";
	
	// GraphML document namespace
	public static final Namespace NAMESPACE = Namespace.getNamespace("http://graphml.graphdrawing.org/xmlns/graphml");
}
