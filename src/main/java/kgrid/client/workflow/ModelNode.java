package kgrid.client.workflow;

import java.util.LinkedList;

import org.jdesktop.application.ResourceMap;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
* class for the model node of the workflow graph 
*/
public class ModelNode extends WorkflowNode {
	
	private static final long serialVersionUID = 1L;
	
	private static final String NAME = "Model";
	private static final int TYPE = Consts.MODEL_TYPE;
	
	/** stores list of results' date and filename */
	private LinkedList<Result> results = new LinkedList<Result>();
	
	/**
	 * Constructor.
	 * 
	 * @param id unique identifier
	 * @param x x position
	 * @param y y position
	 * @param resourceMap set of resources (icons, labels...)
	 * @param w parent workflow
	 */
	@SuppressWarnings("unchecked")
	public ModelNode(int id, int x, int y, ResourceMap resourceMap, Workflow w) {
		super(id, NAME, x, y, resourceMap, w);
		// LOCATION starts as "" for the String casts elsewhere. PRES holds the live results list.
		properties.put(Consts.LOCATION, "");
		properties.put(Consts.PRES, results);
	}
	
	/**
	 * Add a result to the model properties.
	 * 
	 * @param date date 
	 * @param fileName fileName
	 */
	public void addResult(String date, String fileName) {
		// Once a result is added, isEmpty is false and the status becomes LOCATION_SET. It is
		// assigned directly, so updateIcon refreshes the display here.
		results.add(new Result(date, fileName));
		if (isEmpty()) {
			status = Consts.NOINFO;
		} else {
			status = Consts.LOCATION_SET;
		}
		updateIcon();
	}

	/* (non-Javadoc)
	 * @see kgrid.client.workflow.WorkflowNode#getKDSURL()
	 */
	@Override
	public String getKDSURL() {
		return null;
	}

	/* (non-Javadoc)
	 * @see kgrid.client.workflow.WorkflowNode#setKDSURL(java.lang.String)
	 */
	@Override
	protected void setKDSURL(String s) {
		// method inherited but unnecessary for model nodes
	}

	/* (non-Javadoc)
	 * @see kgrid.client.workflow.WorkflowNode#clearSearchParameters()
	 */
	@Override
	public void clearSearchParameters() {
		// method inherited but unnecessary for model nodes
	}

	/* (non-Javadoc)
	 * @see kgrid.client.workflow.WorkflowNode#setProperties(java.lang.Object)
	 */
	@Override
	public void setProperties(Object description) throws JDOMException {
		if (description != null) {
			// The description must be the location String, or the cast throws. A null description
			// leaves the location unchanged, but status is still recomputed.
			properties.put(Consts.LOCATION, (String) description);
		}
		resetStatus();
	}

	/* (non-Javadoc)
	 * @see kgrid.client.workflow.WorkflowNode#toString()
	 */
	@Override
	public String toString() {
		String hostname = (String) properties.get(Consts.LOCATION);
		if (!hostname.isEmpty()) {
			// Shows the text before the first dot, e.g. alpha.beta gives alpha. A leading dot
			// keeps the whole name, and an empty location returns null.
			int i = hostname.indexOf(".");
			if (i > 0) {
				return hostname.substring(0, hostname.indexOf("."));
			} else {
				return hostname; 
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see kgrid.client.workflow.WorkflowNode#getType()
	 */
	@Override
	public int getType() {
		return TYPE;
	}

	/* (non-Javadoc)
	 * @see kgrid.client.workflow.WorkflowNode#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		if (((String) properties.get(Consts.LOCATION)).isEmpty() &&
			results.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see kgrid.client.workflow.WorkflowNode#setProperty(int, java.lang.String, java.lang.String)
	 */
	@SuppressWarnings("static-access")
	@Override
	public void setProperty(int row, String property, String value) {
		// The row is ignored; the property name alone selects the key.
		properties.put(property, value);
		resetStatus();
	}

	/* (non-Javadoc)
	 * @see kgrid.client.workflow.WorkflowNode#getElement()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public GraphElement getElement() {
		GraphElement nodeE = new GraphElement("node", getIdName());
		nodeE.setAttribute("id", getIdName());
		Element typeE = new Element("data");
		typeE.setAttribute("key", "type");
		typeE.addContent(Consts.MODEL);
		nodeE.addContent(typeE);
		// The location element is written even when empty, as long as results exist. Each result
		// becomes its own data element carrying the date.
		if (!isEmpty()) {
			Element descriptionE = new Element("data");
			descriptionE.setAttribute("key", "location");
			descriptionE.setText((String) properties.get(Consts.LOCATION));
			nodeE.addContent(descriptionE);
			if (!results.isEmpty()) {
				for (Result res : results) {
					Element resE = new Element("data");
					resE.setAttribute("key", "result");
					resE.setAttribute("date", res.date);
					resE.setText(res.fileName);
					nodeE.addContent(resE);
				}
			}
		}
		addPosition(nodeE);
		return nodeE;
	}

	@Override
	public void resetStatus() {
		if (isEmpty()) {
			setStatus(Consts.NOINFO);
		} else {
			setStatus(Consts.LOCATION_SET);
		}
	}
	
	/**
	 * Class representing a computation result.
	 */
	public class Result {
		
		String date;
		String fileName;
		
		public Result(String d, String f) {
			date = d;
			fileName = f;
		}
		
		public String getDate() {
			return date;
		}
		
		public String getFileName() {
			return fileName;
		}
	}
}
