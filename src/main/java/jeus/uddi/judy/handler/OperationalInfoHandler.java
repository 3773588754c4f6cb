package jeus.uddi.judy.handler;

import org.apache.juddi.datatype.RegistryObject;
import org.apache.juddi.handler.AbstractHandler;
import com.tmax.juddi.handler.HandlerMaker;
import org.apache.juddi.util.xml.XMLUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.xml.datatype.DatatypeFactory;

import jeus.uddi.judy.datatype.response.OperationalInfo;

import org.w3c.dom.Element;

/**
 * Judy를 위해 Judy에서 제작한 OperationalInfo를 Unmarshal/Marshal하는 클래스
 */
public class OperationalInfoHandler extends AbstractHandler {

	/**
	 * maker는 사용하지 않는다.
	 */
	public OperationalInfoHandler(HandlerMaker maker) {
	}

	public static final String TAG_NAME = "operationalInfo";
	private static final String CREATED_TAG_NAME = "created";
	private static final String MODIFIED_TAG_NAME = "modified";
	private static final String MODIFIED_INCLUDING_CHILDREN_TAG_NAME = "modifiedIncludingChildren";
	private static final String NODE_ID_TAG_NAME = "nodeID";
	private static final String AUTHORIZED_NAME_TAG_NAME = "authorizedName";

	/**
	 * One formatter is shared by all instances, so it is used under the class lock. Its Z pattern
	 * yields offsets like +0900, which formatDateTime writes as +09:00.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	/**
	 * Xml 데이터를 Object로 변경한다.
	 */
	public RegistryObject unmarshal(Element doc) {
		OperationalInfo obj = new OperationalInfo();
		Vector nodeList = null;

		// entityKey Attribute setting
		obj.setEntityKey(doc.getAttribute("entityKey"));

		// created(캘린더 형태)
		nodeList = XMLUtils.getChildElementsByTagName(doc, CREATED_TAG_NAME);
		if (nodeList.size() > 0) {
			Element createdElement = (Element) nodeList.elementAt(0);
			// Any xsd:dateTime form is read, e.g. 2001-07-05T14:35:10Z. The resulting Calendar uses
			// the default time zone and locale, not the offset in the text.
			Date date = formatDateTime(createdElement.getTextContent()); // convert date
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date); // 날짜 데이터 calendar에 설정
			obj.setCreated(calendar);
		}

		// modified(캘린더 형태)
		nodeList = XMLUtils.getChildElementsByTagName(doc, MODIFIED_TAG_NAME);
		if (nodeList.size() > 0) {
			Element modifiedElement = (Element) nodeList.elementAt(0);
			Date date = formatDateTime(modifiedElement.getTextContent()); // convert date
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date); // 날짜 데이터 calendar에 설정

			obj.setModified(calendar);
		}

		// modifiedIncludingChildren(캘린더 형태)
		nodeList = XMLUtils.getChildElementsByTagName(doc,
				MODIFIED_INCLUDING_CHILDREN_TAG_NAME);
		if (nodeList.size() > 0) {
			Element modifiedIncludingChildrenElement = (Element) nodeList
					.elementAt(0);
			Date date = formatDateTime(modifiedIncludingChildrenElement
					.getTextContent()); // convert date
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date); // 날짜 데이터 calendar에 설정
			obj.setModifiedIncludingChildren(calendar);
		}

		// nodeID
		nodeList = XMLUtils.getChildElementsByTagName(doc, NODE_ID_TAG_NAME);
		if (nodeList.size() > 0) {
			Element nodeIDElement = (Element) nodeList.elementAt(0);
			obj.setNodeID(XMLUtils.getText(nodeIDElement));
		}

		// authorizedName
		nodeList = XMLUtils
				.getChildElementsByTagName(doc, AUTHORIZED_NAME_TAG_NAME);
		if (nodeList.size() > 0) {
			Element authorizedNameElement = (Element) nodeList.elementAt(0);
			obj.setAuthorizedName(XMLUtils.getText(authorizedNameElement));
		}

		return obj;
	}

	/**
	 * Object Data를 Xml 데이터로 변환한다.
	 */
	public void marshal(RegistryObject obj, Element doc) {
		// Children are emitted in the fixed order created, modified, modifiedIncludingChildren,
		// nodeID, authorizedName. Each child uses the wrapper's namespace, and null fields are
		// skipped.
		OperationalInfo operationalInfo = (OperationalInfo) obj;

		// increase depth for marshaling
		Element subDoc = doc.getOwnerDocument().createElementNS(
				doc.getNamespaceURI(), TAG_NAME);

		String entityKey; // entityKey
		// set attribute
		entityKey = operationalInfo.getEntityKey();
		if (entityKey != null) {
			subDoc.setAttribute("entityKey", entityKey);
		}

		Calendar created; // created
		created = operationalInfo.getCreated();
		if (created != null) {
			Element createdElement = doc.getOwnerDocument().createElementNS(
					subDoc.getNamespaceURI(), CREATED_TAG_NAME);
			createdElement.appendChild(doc.getOwnerDocument().createTextNode(
					formatDateTime(created.getTime())));
			subDoc.appendChild(createdElement);
		}

		Calendar modified; // modified
		modified = operationalInfo.getModified();
		if (modified != null) {
			Element modifiedElement = doc.getOwnerDocument().createElementNS(
					subDoc.getNamespaceURI(), MODIFIED_TAG_NAME);
			modifiedElement.appendChild(doc.getOwnerDocument().createTextNode(
					formatDateTime(modified.getTime())));
			subDoc.appendChild(modifiedElement);
		}

		Calendar modifiedChildren; // modifiedIncludingChildren
		modifiedChildren = operationalInfo.getModifiedIncludingChildren();
		if (modifiedChildren != null) {
			Element modifiedChildrenElement = doc.getOwnerDocument()
					.createElementNS(subDoc.getNamespaceURI(),
							MODIFIED_INCLUDING_CHILDREN_TAG_NAME);
			modifiedChildrenElement.appendChild(doc.getOwnerDocument()
					.createTextNode(formatDateTime(modifiedChildren.getTime())));
			subDoc.appendChild(modifiedChildrenElement);
		}

		String nodeID; // node ID
		nodeID = operationalInfo.getNodeID();
		if (nodeID != null) {
			Element nodeIDElement = doc.getOwnerDocument().createElementNS(
					subDoc.getNamespaceURI(), NODE_ID_TAG_NAME);
			nodeIDElement.appendChild(doc.getOwnerDocument().createTextNode(
					nodeID));
			subDoc.appendChild(nodeIDElement);
		}

		String authorizedName; // authorized Name
		authorizedName = operationalInfo.getAuthorizedName();
		if (authorizedName != null) {
			Element authorizedNameElement = doc.getOwnerDocument()
					.createElementNS(subDoc.getNamespaceURI(),
							AUTHORIZED_NAME_TAG_NAME);
			authorizedNameElement.appendChild(doc.getOwnerDocument()
					.createTextNode(authorizedName));
			subDoc.appendChild(authorizedNameElement);
		}

		doc.appendChild(subDoc);
	}

	/**
	 * 날짜를 "yyyy-MM-dd'T'HH:mm:ss.SSSZ" 패턴으로 변환하고, 시간대를 +09:00과 같은
	 * 형태로 표현한다. 예)2001-07-05T14:35:10.123+09:00
	 */
	private static synchronized String formatDateTime(Date date) {
		StringBuffer result = new StringBuffer();
		result.append(dateFormat.format(date));

		// +0900으로 나오는 부분을 +09:00으로 나오게 변환
		result.insert(result.length() - 2, ":");
		return result.toString();
	}

	/**
	 * xsd:dateTime 날짜를 date로 변환해서 표현한다. 예)2001-07-05T14:35:10.123+09:00,
	 * 2001-07-05T05:35:10Z. 변환에 실패하면 null을 반환한다.
	 */
	private Date formatDateTime(String date) {
		try {
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(date.trim()).toGregorianCalendar().getTime();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
