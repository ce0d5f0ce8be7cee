package kgrid.client.remote;

import javax.xml.namespace.QName;

/**
 * The client constants
 * 
 */
interface Consts {

	/** Webservice namespace root */
	public static final String NAMESPACE_ROOT = "http://services.example/kgrid/";

	/** Path of services */
	public static final String SERVICES_ROOT = "wsrf/services/";

	/** EPMS namespace */
	public static final String EPMS_NAMESPACE = NAMESPACE_ROOT
			+ "EPMSService";

	/** DAS namespace */
	public static final String DAS_NAMESPACE = NAMESPACE_ROOT + "DASService";

	/** TAAS namespace */
	public static final String TAAS_NAMESPACE = NAMESPACE_ROOT
			+ "TAASService";

	/** The delegation factory path */
	public static final String DELEGATION_FACTORY = SERVICES_ROOT
			+ "DelegationFactoryService";

	/** The EPMS factory path */
	public static final String EPMS_FACTORY = SERVICES_ROOT
			+ "EPMSFactoryService";

	/** The DAS factory path */
	public static final String DAS_FACTORY = SERVICES_ROOT
			+ "DASFactoryService";

	/** The TAAS factory path */
	public static final String TAAS_FACTORY = SERVICES_ROOT
			+ "TAASFactoryService";

	/** The RAEMS factory path */
	public static final String RAEMS_FACTORY = SERVICES_ROOT
			+ "RAEMSFactoryService";

	/** The EPMS Resource Property holding the last operation */
	static final QName EPMS_QNAME = new QName(EPMS_NAMESPACE,
			"LastOp");

	/** The DAS Resource Property to be checked in order to get the results */
	static final QName DAS_QNAME = new QName(DAS_NAMESPACE, "DAS_RP");

	/** The TAAS Resource Property */
	static final QName TAAS_QNAME = new QName(TAAS_NAMESPACE, "TAAS_RP");

}
