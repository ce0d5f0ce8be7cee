/*
 * Models a dataset node of the workflow graph as string properties in the inherited properties
 * map, plus an attribute list stored under PATTR. setProperties reads a <Dataset> JDOM element
 * into those entries, GUI edits arrive through setProperty as a row number, and getElement writes
 * the same structure back as a GraphML node, so the reader and the writer must agree on tag names.
 * After a change, resetStatus derives the status from whether any property is set and whether a
 * real KDS URL is present.
 */
package kgrid.client.workflow;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

import org.jdesktop.application.ResourceMap;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
* class for the dataset node of the workflow graph
*/
public class DatasetNode extends WorkflowNode {
    
	private static final long serialVersionUID = 1L;
	
	private static final String NAME = "Dataset";
	private static final int TYPE = Consts.DATASET_TYPE;
	
	/** stores the Dataset KDS URL of the associated property node */
	private String matchedKDSURL = null;		

	/** stores the attributes of the dataset */
	private LinkedList<LinkedHashMap<String, Object>> attributes = 
		new LinkedList<LinkedHashMap<String, Object>>();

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
	public DatasetNode(int id, int x, int y, ResourceMap resourceMap, Workflow w) {
		super(id, NAME, x, y, resourceMap, w);
		// Every property starts as an empty string because isEmpty, toString, getElement and
		// resetStatus cast these values to String and call isEmpty on them. The PATTR entry holds
		// the same list object as the attributes field, so a change made through either one is
		// seen through both.
		properties.put(Consts.PKDS, "");
		properties.put(Consts.PNAME, "");
		properties.put(Consts.PTYPE, "");
		properties.put(Consts.PSIZE, "");
		properties.put(Consts.PASEP, "");
		properties.put(Consts.PRSEP, "");
		properties.put(Consts.PUTOK, "");
		properties.put(Consts.PATTR, attributes);
	}
	
	/* (non-Javadoc)
	 * @see kgrid.client.workflow.WorkflowNode#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		// Returns true only when all seven string properties are empty and there are no
		// attributes; keys added from <Format> children under other names are not checked.
		if (((String) properties.get(Consts.PKDS)).isEmpty() &&
			((String) properties.get(Consts.PNAME)).isEmpty() && 
			((String) properties.get(Consts.PTYPE)).isEmpty() && 
			((String) properties.get(Consts.PSIZE)).isEmpty() && 
			((String) properties.get(Consts.PASEP)).isEmpty() && 
			((String) properties.get(Consts.PRSEP)).isEmpty() && 
			((String) properties.get(Consts.PUTOK)).isEmpty() && 
			attributes.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see kgrid.client.workflow.WorkflowNode#clearSearchParameters()
	 */
	@Override
	public void clearSearchParameters() {
		// Clears everything except the KDS URL. PATTR is put back to the same list before the list
		// is emptied, so the map and the field keep sharing one list. Neither matchedKDSURL nor
		// the status is touched here.
		properties.put(Consts.PNAME, "");
		properties.put(Consts.PTYPE, "");
		properties.put(Consts.PSIZE, "");
		properties.put(Consts.PASEP, "");
		properties.put(Consts.PRSEP, "");
		properties.put(Consts.PUTOK, "");
		properties.put(Consts.PATTR, attributes);
		attributes.clear();
	}
	
	/* (non-Javadoc)
	 * @see kgrid.client.workflow.WorkflowNode#getKDSURL()
	 */
	@Override
	public String getKDSURL() {
		// This value can differ from the PKDS property: it is set only when a parsed href is
		// stored or through setKDSURL, and resetStatus clears it once PKDS is empty.
		return matchedKDSURL;
	}
	
	/* (non-Javadoc)
	 * @see kgrid.client.workflow.WorkflowNode#setKDSURL(java.lang.String)
	 */
	@Override
	protected void setKDSURL(String s) {
		matchedKDSURL = s;
	}
	
	/**
	 * Get a property value; the attributes list is not returned here.
	 * 
	 * @param key property name
	 * @return property value, or null for the attributes list
	 */
	public Object getProperty(String key) {
		if (!key.equals(Consts.PATTR)) {
			return properties.get(key);
		}
		return null;
	}
	
	/**
	 * Get dataset attributes.
	 * 
	 * @return dataset attributes list
	 */
	public LinkedList<LinkedHashMap<String, Object>> getAttrList() {
		return attributes;
	}
	
	/* (non-Javadoc)
	 * @see kgrid.client.workflow.WorkflowNode#setProperties(java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setProperties(Object description) throws JDOMException {
		// A null description is a no-op that leaves the status as it was.
		if (description == null) {
			return;
		}
		Element dataset = (Element) description;
		if (dataset.getName().equals(NAME)) {
			// <Dataset>
			String href = dataset.getAttributeValue("href");
			// An href that is only the bare scheme prefix counts as no URL, and then name and type
			// come from the element. Otherwise only the href is stored and any name or type
			// attribute is ignored. PKDS is not cleared when the href is missing.
			if (href == null || href.isEmpty() || href.equals(Consts.KDSURL_PREFIX)) {
				// no KDS URL -> set name and type
				String name = dataset.getAttributeValue("name");
				if (name != null) {
					properties.put(Consts.PNAME, name);
				}
				String type = dataset.getAttributeValue("type");
				if (type != null) {
					properties.put(Consts.PTYPE, type);
				}
			} else {
				// KDS URL found -> add
				properties.put(Consts.PKDS, href);
				matchedKDSURL = href;
			}
			// A child tag not listed here raises a JDOMException midway; properties already put
			// stay set and resetStatus is not reached.
			for (Object datasetChild : dataset.getChildren()) {
				Element dataElement = (Element) datasetChild;
				if (dataElement.getName().equals("Access")) {
					// <Access>
					for (Object accessChild : dataElement.getChildren()) {
						Element accessElement = (Element) accessChild;
						if (accessElement.getName().equals("Size")) {
							// <Size>
							properties.put(Consts.PSIZE, accessElement.getText());
						} else {
							throw new JDOMException("Tag <" + accessElement.getName() +"> unknown");
						}
					}
				} else  if (dataElement.getName().equals("Structure")) {
					// <Structure>
					for (Object structureChild : dataElement.getChildren()) {
						Element structureElement = (Element) structureChild;
						if (structureElement.getName().equals("Format")) {
							// <Format>
							for (Object formatChild : structureElement.getChildren()) {
								Element formatElement = (Element) formatChild;
								// Format children are stored under their own tag names, so
								// AttributeSeparatorString, RecordSeparatorString and
								// UnknownTokenString land on PASEP, PRSEP and PUTOK; any other
								// name adds a new key to the map.
								properties.put(formatElement.getName(), formatElement.getText());
							}
						} else if (structureElement.getName().equals(Consts.PATTR)) {
							// <Attributes>
							addAttributes(structureElement);
						} else {
							throw new JDOMException("Tag <" + structureElement.getName() +"> unknown");
						}
					}
				} else {
					throw new JDOMException("Tag <" + dataElement.getName() +"> unknown");
				}
			}
			resetStatus();
		} else {
			throw new JDOMException("Tag <" + dataset.getName() +"> unknown");
		}
	}
	
	/**
	 * Cycle among the <Attribute> elements.
	 * 
	 * @param attributes JDOM element <Attributes> from which to read parameters
	 * @throws JDOMException if there is a JDOM error while reading XML document
	 */
	@SuppressWarnings("unchecked")
	private void addAttributes(Element attributes) throws JDOMException {
		// <Attributes>
		for (Object attributesChild : attributes.getChildren()) {
			Element attribute = (Element) attributesChild;
			if (attribute.getName().equals("Attribute")) {
				// <Attribute>
				LinkedHashMap<String, Object> attrProperties = new LinkedHashMap<String, Object>();
				// A missing name or type attribute is stored as null, and getElement skips null
				// values when writing.
				attrProperties.put(Consts.ATTRNAME, attribute.getAttributeValue("name"));
				attrProperties.put(Consts.PTYPE, attribute.getAttributeValue("type"));
				LinkedList<String> parameters = new LinkedList<String>();
				for (Object attributeChild : attribute.getChildren()) {
					Element attributeElement = (Element) attributeChild;
					// Parameter texts are kept in document order in one list. Any other child is
					// stored under its tag name, and a repeated tag keeps only its last text.
					if (attributeElement.getName().equals("Parameter")) {
						// <Parameter>
						parameters.add(attributeElement.getText());
					} else {
						attrProperties.put(attributeElement.getName(), attributeElement.getText());
					}
				}
				attrProperties.put(Consts.PARAM, parameters);
				// The attribute is appended rather than replacing anything, so parsing a second
				// description adds to the attributes already present.
				this.attributes.add(attrProperties);
			} else {
				throw new JDOMException("Tag <" + attribute.getName() +"> unknown");
			}
		}
	}

	/**
	 * Add a new attribute to this dataset node. They are displayed in the property sheet
	 * of the GUI.
	 */
	@SuppressWarnings("unchecked")
	public void addAttribute() {
		// <Attribute>
		LinkedHashMap<String, Object> attrProperties = new LinkedHashMap<String, Object>();
		// A blank attribute has four map entries and two empty parameters, which setProperty turns
		// into five rows: name, type, subtype and the two parameters.
		attrProperties.put(Consts.ATTRNAME, "");
		attrProperties.put(Consts.PTYPE, "");
		attrProperties.put(Consts.PSTYPE, "");
		LinkedList<String> parameters = new LinkedList<String>();
		parameters.add("");
		parameters.add("");
		attrProperties.put(Consts.PARAM, parameters);
		attributes.add(attrProperties);
	}

	/* (non-Javadoc)
	 * @see kgrid.client.workflow.WorkflowNode#toString()
	 */
	@Override
	public String toString() {
		int n;
		String kdsUrl = (String) properties.get(Consts.PKDS);
		if (kdsUrl.isEmpty() || kdsUrl.equals(Consts.KDSURL_PREFIX)) {
			return (String) properties.get(Consts.PNAME);
		} else {
			kdsUrl = kdsUrl.substring(kdsUrl.lastIndexOf("/") + 1);
			if ((n = kdsUrl.lastIndexOf(".")) > 0) {
				return kdsUrl.substring(0, n);
			} else {
				return kdsUrl;
			}
		}
	}

	/* (non-Javadoc)
	 * @see kgrid.client.workflow.WorkflowNode#getType()
	 */
	@Override
	public int getType() {
		return TYPE;
	}

	/* (non-Javadoc)
	 * @see kgrid.client.workflow.WorkflowNode#setProperty(int, java.lang.String, java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setProperty(int row, String property, String value) {
		// Rows below properties.size() - 1 are plain properties written by name. Later rows are
		// first shifted to start at zero and then walked through the attributes. Each attribute
		// takes attribute.size() + parameters.size() - 1 rows, because the PARAM entry itself has
		// no row.
		if (row < properties.size() - 1) {
			//in the editable part of properties
			properties.put(property, value);
		} else {
			// in the attributes part of properties
			row -= properties.size() - 1;
			ListIterator<LinkedHashMap<String, Object>> it = attributes.listIterator();
			while (it.hasNext()) {
				LinkedHashMap<String, Object> attribute = it.next();
				LinkedList<String> parameters = (LinkedList<String>) attribute.get(Consts.PARAM);
				// For a blank attribute from addAttribute that is 4 + 2 - 1 = 5 rows. Rows 0 to 2
				// set name, type and subtype, and row 3 becomes parameter 0 after subtracting 4 -
				// 1 = 3. Attribute edits return here, before resetStatus runs.
				if (row < attribute.size() + parameters.size() -1) {
					if (row < attribute.size() - 1) {
						switch (row) {
						case 0:
							attribute.put(Consts.ATTRNAME, value);
							break;
						case 1:
							attribute.put(Consts.PTYPE, value);
							break;
						case 2:
							attribute.put(Consts.PSTYPE, value);
							break;
						default:
							System.err.println("row (" + row + ") index out of limits");
						}
					} else {
						// inside parameters
						row -= attribute.size() - 1;
						parameters.set(row, value);
					}
					return;
				} else {
					// This skips past the current attribute's rows. A row beyond every attribute
					// leaves the loop and falls through to resetStatus.
					row -= attribute.size() + parameters.size() - 1;
				}
			}
		}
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
		typeE.addContent(Consts.DATASET);
		nodeE.addContent(typeE);
		if (!isEmpty()) {
			Element descriptionE = new Element("data");
			descriptionE.setAttribute("key", "description");
			nodeE.addContent(descriptionE);
			Element datasetE = new Element(NAME);
			String name = (String) properties.get(Consts.PNAME);
			// The name attribute is always written, as an empty string when unset, while type and
			// href are left out when blank.
			if (!name.isEmpty()) {
				datasetE.setAttribute("name", name);
			} else {
				datasetE.setAttribute("name", "");
			}
			String type = (String) properties.get(Consts.PTYPE);
			if (!type.isEmpty()) {
				datasetE.setAttribute("type", type);
			}
			String kdsUrl = (String) properties.get(Consts.PKDS);
			if (!kdsUrl.isEmpty() && !kdsUrl.equals(Consts.KDSURL_PREFIX)) {
				datasetE.setAttribute("href", kdsUrl);
			}
			String size = (String) properties.get(Consts.PSIZE);
			if (!size.isEmpty()) {
				Element accessE = new Element("Access");
				Element sizeE = new Element("Size");
				sizeE.setText(size);
				accessE.addContent(sizeE);
				datasetE.addContent(accessE);
			}
			String attSep = (String) properties.get(Consts.PASEP);
			String recSep = (String) properties.get(Consts.PRSEP);
			String uTok = (String) properties.get(Consts.PUTOK);
			// A <Structure> element appears only if some format string or attribute exists, and
			// its <Format> child holds only the separators that are set.
			boolean isFormatEmpty = attSep.isEmpty() && recSep.isEmpty() && uTok.isEmpty();
			boolean isAttributesEmpty = attributes.isEmpty();
			if (!isFormatEmpty || ! isAttributesEmpty) {
				Element structureE = new Element("Structure");
				if(!isFormatEmpty) {
					Element formatE = new Element("Format");
					if (!attSep.isEmpty()) {
						Element attSepE = new Element(Consts.PASEP);
						attSepE.setText(attSep);
						formatE.addContent(attSepE);
					}
					if (!recSep.isEmpty()) {
						Element recSepE = new Element(Consts.PRSEP);
						recSepE.setText(recSep);
						formatE.addContent(recSepE);
					}
					if (!uTok.isEmpty()) {
						Element uTokE = new Element(Consts.PUTOK);
						uTokE.setText(uTok);
						formatE.addContent(uTokE);
					}
					structureE.addContent(formatE);
				}
				if (!isAttributesEmpty) {
					Element attributesE = new Element("Attributes");
					for (LinkedHashMap<String, Object> attr : attributes) {
						Element attrE = new Element("Attribute");
						String attrName = (String) attr.get(Consts.ATTRNAME);
						if (attrName != null && !attrName.isEmpty()) {
							attrE.setAttribute("name", attrName);
						}
						String attrType = (String) attr.get(Consts.PTYPE);
						if (attrType != null && !attrType.isEmpty()) {
							attrE.setAttribute("type", attrType);
						}
						// Entries are written in the map's insertion order. The PARAM list becomes
						// one <Parameter> per item, and every other string entry except name and
						// type becomes a child element named by its key, so SubType is written as
						// <SubType> and read back by addAttributes.
						for (Map.Entry<String, Object> e : attr.entrySet()) {
							if (e.getValue() instanceof LinkedList<?>) {
								LinkedList<String> parameters = (LinkedList<String>) e.getValue();
								for (String p : parameters) {
									Element elem = new Element("Parameter");
									elem.setText(p);
									attrE.addContent(elem);
								}
							} else {
								String key = e.getKey();
								if (!(key.equals(Consts.ATTRNAME) || key.equals(Consts.PTYPE))) {
									Element elem = new Element(key);
									elem.setText((String) e.getValue());
									attrE.addContent(elem);
								}
							}
						}
						attributesE.addContent(attrE);
					}
					structureE.addContent(attributesE);
				}
				datasetE.addContent(structureE);	
			}
			descriptionE.addContent(datasetE);
		}
		addPosition(nodeE);
		return nodeE;
	}
	/* (non-Javadoc)
	 * @see kgrid.client.workflow.WorkflowNode#resetStatus()
	 */
	@Override
	public void resetStatus() {
		// An empty or bare-prefix KDS URL gives SEARCHP_SET, any other URL gives KDSURL_SET, and a
		// fully empty node gives NOINFO; for example, a node with only a name set yields
		// SEARCHP_SET.
		if (isEmpty()) {
			setStatus(Consts.NOINFO);
		} else {
			String kdsUrl = (String) properties.get(Consts.PKDS);
			if (kdsUrl.isEmpty() || kdsUrl.equals(Consts.KDSURL_PREFIX)) {
				setStatus(Consts.SEARCHP_SET);
			} else {
				setStatus(Consts.KDSURL_SET);
			}
		}
		// matchedKDSURL is dropped only when PKDS is exactly empty, so a bare-prefix value keeps
		// any earlier match.
		if(((String) properties.get(Consts.PKDS)).isEmpty()) {
			matchedKDSURL = null;
		}
	}
}
