package kgrid.client.workflow;

import org.jdom.Element;

/**
* class for JDOM document elements that need to be ordered; they are used to build the GraphML document
*/
public class GraphElement extends Element implements Comparable<GraphElement> {
	
	private static final long serialVersionUID = 1L;
	private String id; // this id is useful in the compareTo method
	
	public String getId() {
		return id;
	}
	
	public GraphElement(String type, String id) {
		super(type);
		this.id = id;
	}

	@Override
	public int compareTo(GraphElement gElem) {
		// Ids starting with n sort before ids starting with e. Within one kind, ids compare by the
		// number after the first character, so n2 sorts before n10. A non-numeric suffix throws
		// NumberFormatException.
		if (id.startsWith("n") && gElem.id.startsWith("e")) {
			return -1;
		}
		if (id.startsWith("e") && gElem.id.startsWith("n")) {
			return 1;
		}
		int idNumber = Integer.parseInt(id.substring(1));
		int gElemIdNumber = Integer.parseInt(gElem.id.substring(1));
		return idNumber - gElemIdNumber;
	}
}
