/*
 * Base for SOAP endpoint ties that set up an Apache Axis server engine and a metrics MBean for one
 * URL. init drives the sequence: subclasses supply the engine environment, operation descriptions
 * and type mapping data through abstract hooks. The tie then pushes these into the Axis service
 * description named by getServiceName. Operations must exist before use and style are copied from
 * them, and type mappings are registered last because the encoding URI depends on that use.
 * destroy removes the metrics MBean and cleans up the engine.
 */
package jeus.webservices.server;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.configuration.EngineConfigurationFactoryFinder;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ServiceDesc;
import org.apache.axis.encoding.DeserializerFactory;
import org.apache.axis.encoding.SerializerFactory;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.TypeMappingRegistry;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.server.AxisServer;
import org.apache.axis.soap.SOAPConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.xml.namespace.QName;
import javax.xml.rpc.handler.MessageContext;

import jeus.management.j2ee.webservices.Metrics;
import jeus.security.util.LoginUtil;
import jeus.server.enginecontainer.EngineContainer;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Webservices;

public abstract class EndpointTie {
	private AxisServer engine;
	/** The endpoint's metrics (Apache Axis's engine has no place for them). */
	private Metrics metrics;

	/**
	 * Four parallel lists filled by initTypeMappings. Entry i of each describes one class, its XML
	 * type, and its serializer and deserializer factories, so they must stay equal in length and
	 * aligned.
	 */
	protected Vector cachedSerClasses = new Vector();
	protected Vector cachedSerQNames = new Vector();
	protected Vector cachedSerFactories = new Vector();
	protected Vector cachedDeserFactories = new Vector();

	/**
	 * Filled by initOperations, and its first entry sets use and style for the whole service.
	 */
	protected OperationDesc[] _operations;

	protected static final JeusLogger logger = (JeusLogger) JeusLogger
			.getLogger("jeus.webservices");

	protected String url = null;

	/**
	 * The login at the start is paired with the logout in finally, so the subject is dropped
	 * whether or not setup fails. Any exception, including an already registered MBean name, is
	 * printed and rethrown as IllegalStateException.
	 */
	public void init(String url) {
		LoginUtil.loginCodeSubjectWithRuntimeException();
		try {
			Map environment = getEngineEnvironment();
			engine = AxisServer.getServer(environment);

			ObjectName parent = EngineContainer.serverMBean.getObjectName();
			// The metrics MBean is created under the server MBean and started before url is stored
			// and the hooks run.
			Metrics m = (Metrics) Metrics.createMBean(url, parent);
			m.start();
			metrics = m;
			this.url = url;

			initOperations();
			initTypeMappings();

			String serviceName = getServiceName();
			SOAPService soapService = engine.getService(serviceName);
            ServiceDesc serviceDesc = soapService.getServiceDescription();
			addOperations(serviceDesc);

			// With no operations, the service description keeps its own use and style.
			if (_operations.length > 0) {
				serviceDesc.setUse(_operations[0].getUse());
				serviceDesc.setStyle(_operations[0].getStyle());
			}

			// Any use other than ENCODED turns off multi-ref and xsi:type output for this service.
			if (serviceDesc.getUse() != Use.ENCODED) {
				soapService.setOption("sendMultiRefs", Boolean.FALSE);
				soapService.setOption("sendXsiTypes", Boolean.FALSE);
			}

			addTypeMappings(serviceDesc);
		} catch (AxisFault e) {
			e.printStackTrace();
			throw new IllegalStateException("can't create Webservice endpoint tie.");
		} catch (InstanceAlreadyExistsException e) {
			e.printStackTrace();
			throw new IllegalStateException("can't create Webservice endpoint tie.");
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("can't create Webservice endpoint tie.");
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	/**
	 * Metrics are removed only when an engine was created, and cleanup is likewise skipped if init
	 * never reached AxisServer.getServer.
	 */
	public void destroy() {
		if (engine != null) {
			if (metrics != null) {
				metrics.destroyMBean();
			}

			engine.cleanup();
		}
	}

	private void addOperations(ServiceDesc serviceDesc) {
		if (_operations != null) {
			for (int i = 0; i < _operations.length; i++) {
				serviceDesc.addOperationDesc(_operations[i]);
			}
		}
	}

	private void addTypeMappings(ServiceDesc serviceDesc) {
		TypeMappingRegistry tmr = serviceDesc.getTypeMappingRegistry();

		String encodingURI = "";
		Use use = serviceDesc.getUse();
		// The SOAP 1.1 encoding URI is chosen only for ENCODED use, and any other use keeps the
		// initial value. getOrMakeTypeMapping then creates the mapping for that key if it does not
		// exist yet.
		if (use.equals(Use.ENCODED)) {
			encodingURI = SOAPConstants.SOAP11_CONSTANTS
					.getEncodingURI();
		} else {
			encodingURI = "";
		}

		if (logger.isLoggable(JeusMessage_Webservices._0770_LEVEL))
			logger.log(JeusMessage_Webservices._0770_LEVEL,
					JeusMessage_Webservices._0770, this);

		if (logger.isLoggable(JeusMessage_Webservices._0771_LEVEL))
			logger.log(JeusMessage_Webservices._0771_LEVEL,
					JeusMessage_Webservices._0771, encodingURI);

		TypeMapping tm = tmr.getOrMakeTypeMapping(encodingURI);
		if (logger.isLoggable(JeusMessage_Webservices._0772_LEVEL))
			logger.log(JeusMessage_Webservices._0772_LEVEL,
					JeusMessage_Webservices._0772, tm);

		serviceDesc.setTypeMapping(tm);

		// Index i is read from all four lists, so a shorter list throws here.
		for (int i = 0; i < cachedSerClasses.size(); i++) {
			Class cls = (Class) cachedSerClasses.get(i);
			QName qname = (QName) cachedSerQNames.get(i);
			SerializerFactory serFac = (SerializerFactory) cachedSerFactories
					.get(i);
			DeserializerFactory deserFac = (DeserializerFactory) cachedDeserFactories
					.get(i);

			tm.register(cls, qname, serFac, deserFac);
		}

		if (logger.isLoggable(JeusMessage_Webservices._0773_LEVEL))
			logger.log(JeusMessage_Webservices._0773_LEVEL,
					JeusMessage_Webservices._0773);
	}

	public abstract String getServiceName();

	protected abstract void initOperations();

	protected abstract void initTypeMappings();

	/**
	 * Subclass entries go in first. The Axis server config, found through a factory given this
	 * tie, is added under EngineConfiguration.PROPERTY_NAME only when one exists.
	 */
	private Map getEngineEnvironment() {
		HashMap environment = new HashMap();

		fillEnvironment(environment);

		EngineConfiguration config = EngineConfigurationFactoryFinder
				.newFactory(this).getServerEngineConfig();
		if (config != null) {
			environment.put(EngineConfiguration.PROPERTY_NAME, config);
		}

		return environment;
	}

	protected abstract void fillEnvironment(Map environment);

	public AxisEngine getEngine() {
		return engine;
	}

	/**
	 * Static Axis lookup of the message context being handled on the current thread, not specific
	 * to this instance's engine.
	 */
	public MessageContext getCurrentMessageContext() {
		return AxisEngine.getCurrentMessageContext();
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Builds the operations on demand when this is called before init has filled them.
	 */
	public OperationDesc[] getOperations() {
		if (_operations == null) {
			initOperations();
		}

		return _operations;
	}

	public abstract String getServiceInfoPage();
}
