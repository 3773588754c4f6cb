/*
 * Tests the UDDI replication handlers that turn replication datatypes into XML elements and back,
 * each fetched by tag name from the shared HandlerMaker registry. Most tests build an object,
 * marshal it under a throwaway root in the repl_v3 namespace, unmarshal the written child with the
 * same handler, and compare fields. One test parses hand-written XML with and without namespace
 * awareness. Another covers the handlers' edge branches: a zero USN, a zero count, non-numeric
 * text, and tags the registry does not hold. A further test has four threads round-trip dates at
 * once and checks that each date comes back unchanged.
 */
package jeus.uddi.judy.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.parsers.DocumentBuilderFactory;

import com.tmax.juddi.handler.HandlerMaker;

import jeus.uddi.judy.datatype.ChangeRecord;
import jeus.uddi.judy.datatype.ChangeRecords;
import jeus.uddi.judy.datatype.HighWaterMark;
import jeus.uddi.judy.datatype.request.ChangesAlreadySeen;
import jeus.uddi.judy.datatype.request.ChangesAvailable;
import jeus.uddi.judy.datatype.request.DoPing;
import jeus.uddi.judy.datatype.request.GetChangeRecords;
import jeus.uddi.judy.datatype.request.GetHighWaterMarks;
import jeus.uddi.judy.datatype.request.NotifyChangeRecordsAvailable;
import jeus.uddi.judy.datatype.request.NotifyingNode;
import jeus.uddi.judy.datatype.request.RequestingNode;
import jeus.uddi.judy.datatype.request.ResponseLimitCount;
import jeus.uddi.judy.datatype.request.ResponseLimitVector;
import jeus.uddi.judy.datatype.response.ChangeRecordPublisherAssertion;
import jeus.uddi.judy.datatype.response.HighWaterMarks;
import jeus.uddi.judy.datatype.response.OperationalInfo;
import jeus.uddi.judy.datatype.response.OperatorNodeID;

import org.apache.juddi.datatype.KeyedReference;
import org.apache.juddi.datatype.RegistryObject;
import org.apache.juddi.datatype.assertion.PublisherAssertion;
import org.apache.juddi.util.xml.XMLUtils;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ReplicationHandlersTest {

    /**
     * The throwaway root is created in this namespace, the written elements are expected to carry
     * it, and the hand-written XML declares it as its default namespace.
     */
    private static final String REPL_NS = "urn:uddi-org:repl_v3";

    /**
     * A single registry serves every test. Lookup is by element tag name and gives null for a tag
     * it does not know, as the last test shows.
     */
    private final HandlerMaker maker = HandlerMaker.getInstance();

    /** Marshals under a fresh root and reads the written element back. */
    private RegistryObject roundTrip(String tag, RegistryObject object) {
        // The tag is looked up twice, once inside write to marshal and once here to unmarshal, so
        // both directions use the handler registered under that tag.
        return maker.lookup(tag).unmarshal(write(tag, object));
    }

    private Element write(String tag, RegistryObject object) {
        // The root is only a parent for marshal to append into. Its name and namespace are never
        // read back by the tests.
        Element root = XMLUtils.createDocument().createElementNS(REPL_NS, "root");
        // This makes the root the document element. Marshalling then happens inside a complete
        // document rather than under a node that is not attached to one.
        root.getOwnerDocument().appendChild(root);
        maker.lookup(tag).marshal(object, root);
        // The root is empty until marshal runs, so its first child is the element the handler just
        // wrote.
        return (Element) root.getFirstChild();
    }

    private static Element parse(String xml) throws Exception {
        return parse(xml, true);
    }

    /**
     * A parser that is not namespace-aware builds DOM Level 1 nodes with no namespace URI.
     * Handlers that find children by tag name must still work on such input, and the test below
     * checks both forms.
     */
    private static Element parse(String xml, boolean namespaceAware) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement();
    }

    /**
     * Builds one high-water mark for a node and its originating USN. Several tests reuse it for
     * the seen, available and limit vectors.
     */
    private static HighWaterMark mark(String node, int usn) {
        HighWaterMark mark = new HighWaterMark();
        mark.setNodeID(node);
        mark.setOriginatingUSN(usn);
        return mark;
    }

    @Test
    void getChangeRecordsRoundTrip() {
        GetChangeRecords request = new GetChangeRecords();
        RequestingNode requestingNode = new RequestingNode();
        requestingNode.setValue("node-b");
        request.setRequestingNode(requestingNode);
        ChangesAlreadySeen seen = new ChangesAlreadySeen();
        seen.addHighWaterMark(mark("node-a", 10));
        seen.addHighWaterMark(mark("node-c", 3));
        request.setChangesAlreadySeen(seen);
        ResponseLimitCount count = new ResponseLimitCount();
        count.setResponseLimitCount(50);
        request.setResponseLimitCount(count);
        ResponseLimitVector vector = new ResponseLimitVector();
        vector.addHighWaterMark(mark("node-a", 20));
        request.setResponseLimitVector(vector);

        GetChangeRecords read = (GetChangeRecords) roundTrip(GetChangeRecordsHandler.TAG_NAME, request);

        assertEquals("node-b", read.getRequestingNode().getValue());
        // Two marks go in, so two must come out. Checking index 1 for node-c with USN 3 also shows
        // that the handler keeps their order.
        assertEquals(2, read.getChangesAlreadySeen().getHighWaterMarkVector().size());
        assertEquals("node-c", read.getChangesAlreadySeen().getHighWaterMarkVector().get(1).getNodeID());
        assertEquals(3, read.getChangesAlreadySeen().getHighWaterMarkVector().get(1).getOriginatingUSN());
        assertEquals(50, read.getResponseLimitCount().getResponseLimitCount());
        assertEquals(20, read.getResponseLimitVector().getHighWaterMarkVector().get(0).getOriginatingUSN());
    }

    @Test
    void changeRecordsWithPublisherAssertionRoundTrip() {
        ChangeRecordPublisherAssertion payload = new ChangeRecordPublisherAssertion();
        payload.setPublisherAssertion(new PublisherAssertion("uddi:from", "uddi:to",
                new KeyedReference("uddi:uddi.org:relationships", "parent-child", "parent-child")));
        payload.setFromBusinessCheck(true);
        OperationalInfo info = new OperationalInfo();
        info.setNodeID("node-a");
        payload.setOperationalInfo(info);
        ChangeRecord record = new ChangeRecord();
        record.setAcknowledgementRequested(true);
        record.setNodeID("node-a");
        record.setOriginatingUSN(7);
        record.setPayload(payload);
        ChangeRecords records = new ChangeRecords();
        records.addChangeRecord(record);

        // This is the same as roundTrip, split into steps so the written element could be
        // inspected before it is read.
        Element written = write(ChangeRecordsHandler.TAG_NAME, records);
        ChangeRecords read = (ChangeRecords) maker.lookup(ChangeRecordsHandler.TAG_NAME).unmarshal(written);

        assertEquals(1, read.getChangeRecordVector().size());
        ChangeRecord readRecord = read.getChangeRecordVector().get(0);
        assertTrue(readRecord.isAcknowledgementRequested());
        assertEquals("node-a", readRecord.getNodeID());
        assertEquals(7, readRecord.getOriginatingUSN());
        ChangeRecordPublisherAssertion readPayload = (ChangeRecordPublisherAssertion) readRecord.getPayload();
        assertTrue(readPayload.isFromBusinessCheck());
        // Only fromBusinessCheck was set, so toBusinessCheck must read back as false and must not
        // be copied over from the other flag.
        assertFalse(readPayload.isToBusinessCheck());
        assertEquals("uddi:from", readPayload.getPublisherAssertion().getFromKey());
        assertEquals("uddi:to", readPayload.getPublisherAssertion().getToKey());
        assertEquals("parent-child", readPayload.getPublisherAssertion().getKeyedReference().getKeyValue());
        assertEquals("node-a", readPayload.getOperationalInfo().getNodeID());
    }

    @Test
    void notifyHighWaterMarksOperatorAndOperationalInfoRoundTrip() {
        NotifyChangeRecordsAvailable notify = new NotifyChangeRecordsAvailable();
        NotifyingNode notifyingNode = new NotifyingNode();
        notifyingNode.setValue("node-a");
        notify.setNotifyingNode(notifyingNode);
        ChangesAvailable available = new ChangesAvailable();
        available.addHighWaterMark(mark("node-a", 12));
        notify.setChangesAvailable(available);
        NotifyChangeRecordsAvailable readNotify = (NotifyChangeRecordsAvailable)
                roundTrip(NotifyChangeRecordsAvailableHandler.TAG_NAME, notify);
        assertEquals("node-a", readNotify.getNotifyingNode().getValue());
        assertEquals(12, readNotify.getChangesAvailable().getHighWaterMarkVector().get(0).getOriginatingUSN());

        HighWaterMarks marks = new HighWaterMarks();
        marks.addHighWaterMark(mark("node-a", 12));
        marks.addHighWaterMark(mark("node-b", 4));
        HighWaterMarks readMarks = (HighWaterMarks) roundTrip(HighWaterMarksHandler.TAG_NAME, marks);
        assertEquals("node-b", readMarks.getHighWaterMarkVector().get(1).getNodeID());
        assertEquals(4, readMarks.getHighWaterMarkVector().get(1).getOriginatingUSN());

        OperatorNodeID operator = new OperatorNodeID();
        operator.setValue("operator-1");
        assertEquals("operator-1", ((OperatorNodeID) roundTrip(OperatorNodeIDHandler.TAG_NAME, operator)).getValue());

        OperationalInfo info = new OperationalInfo();
        info.setEntityKey("uddi:entity");
        info.setAuthorizedName("admin");
        Calendar created = Calendar.getInstance();
        // 1,000,000,123 ms has a millisecond part of 123. The assertions below therefore also
        // check that fractional seconds survive marshalling.
        created.setTimeInMillis(1_000_000_123L);
        info.setCreated(created);
        info.setModified(created);
        info.setModifiedIncludingChildren(created);
        OperationalInfo readInfo = (OperationalInfo) roundTrip(OperationalInfoHandler.TAG_NAME, info);
        assertEquals("uddi:entity", readInfo.getEntityKey());
        assertEquals("admin", readInfo.getAuthorizedName());
        assertEquals(1_000_000_123L, readInfo.getCreated().getTimeInMillis());
        // Modified was set to the same Calendar, but only created and modifiedIncludingChildren
        // are checked here.
        assertEquals(1_000_000_123L, readInfo.getModifiedIncludingChildren().getTimeInMillis());
    }

    @Test
    void operationalInfoFromManyThreadsKeepsItsDates() throws Exception {
        ExecutorService threads = Executors.newFixedThreadPool(4);
        try {
            List<Future<?>> runs = new ArrayList<Future<?>>();
            for (int t = 0; t < 4; t++) {
                // 86,400,000,000 ms is 1000 days, so the threads start 1000 days apart: thread 3
                // starts at 259,200,000,000. Each iteration adds 3,600,123 ms, so within a thread
                // every value is distinct. The last step, i = 499, adds 1,796,461,377 ms, which
                // stays well below the next thread's start.
                long base = t * 86_400_000_000L;
                // The lambda returns nothing, so it is submitted as a Runnable. An assertion
                // failure inside it is held in its Future rather than failing the test at once.
                runs.add(threads.submit(() -> {
                    for (long i = 0; i < 500; i++) {
                        OperationalInfo info = new OperationalInfo();
                        Calendar created = Calendar.getInstance();
                        created.setTimeInMillis(base + i * 3_600_123L);
                        info.setCreated(created);
                        // Each iteration builds its own OperationalInfo and Calendar. The only
                        // things shared across threads are the test instance and the handler taken
                        // from the registry.
                        assertEquals(base + i * 3_600_123L, ((OperationalInfo) roundTrip(OperationalInfoHandler.TAG_NAME, info))
                                .getCreated().getTimeInMillis());
                    }
                }));
            }
            // get waits for each task. A failed assertion in a task comes back here wrapped in an
            // ExecutionException and fails the test.
            for (Future<?> run : runs) {
                run.get();
            }
        } finally {
            // The pool is shut down in finally, so a failing task does not leave threads running
            // after the test.
            threads.shutdownNow();
        }
    }

    @Test
    void pingAndHighWaterMarksRequestsRoundTrip() {
        Element ping = write(DoPingHandler.TAG_NAME, new DoPing());
        // The handler writes its element in the replication namespace, not in the namespace of the
        // surrounding document.
        assertEquals(REPL_NS, ping.getNamespaceURI());
        // Looking the handler up by the element's own local name shows that the tag it writes is
        // the same one it is registered under.
        assertTrue(maker.lookup(ping.getLocalName()).unmarshal(ping) instanceof DoPing);
        Element marks = write(GetHighWaterMarksHandler.TAG_NAME, new GetHighWaterMarks());
        assertEquals(REPL_NS, marks.getNamespaceURI());
        assertTrue(maker.lookup(marks.getLocalName()).unmarshal(marks) instanceof GetHighWaterMarks);
    }

    @Test
    void readsHandWrittenReplicationXml() throws Exception {
        // Both parser modes feed the same assertions. The handlers must read the elements whether
        // or not they carry a namespace URI.
        for (boolean namespaceAware : new boolean[] {true, false}) {
            readHandWrittenReplicationXml(namespaceAware);
        }
    }

    private void readHandWrittenReplicationXml(boolean namespaceAware) throws Exception {
        // The XML leaves out acknowledgementRequested, publisherAssertion and changesAlreadySeen,
        // so the reads below must give false or null for them. Created is 14:35:10.123+09:00,
        // which is 05:35:10.123Z. Modified is 05:35:10Z, so the two expected times differ by
        // exactly 123 ms, showing that both the offset and the fraction are applied.
        Element envelope = parse("<body xmlns='" + REPL_NS + "'>"
                + "<do_ping/><get_highWaterMarks/>"
                + "<changeRecords><changeRecord><changeID><nodeID>node-x</nodeID><originatingUSN>99</originatingUSN></changeID>"
                + "<changeRecordPublisherAssertion><toBusinessCheck>TRUE</toBusinessCheck>"
                + "<operationalInfo entityKey='uddi:e'><created>2001-07-05T14:35:10.123+09:00</created><modified>2001-07-05T05:35:10Z</modified>"
                + "<nodeID>node-x</nodeID></operationalInfo>"
                + "</changeRecordPublisherAssertion></changeRecord></changeRecords>"
                + "<get_changeRecords><requestingNode>node-y</requestingNode><responseLimitCount>5</responseLimitCount></get_changeRecords>"
                + "</body>", namespaceAware);

        assertTrue(maker.lookup("do_ping").unmarshal(child(envelope, "do_ping")) instanceof DoPing);
        assertTrue(maker.lookup("get_highWaterMarks").unmarshal(child(envelope, "get_highWaterMarks")) instanceof GetHighWaterMarks);

        // The handler reads the nested changeRecord, its changeID and its payload from inside the
        // changeRecords element.
        ChangeRecords records = (ChangeRecords) maker.lookup("changeRecords").unmarshal(child(envelope, "changeRecords"));
        ChangeRecord record = records.getChangeRecordVector().get(0);
        assertFalse(record.isAcknowledgementRequested());
        assertEquals(99, record.getOriginatingUSN());
        ChangeRecordPublisherAssertion payload = (ChangeRecordPublisherAssertion) record.getPayload();
        assertTrue(payload.isToBusinessCheck());
        assertNull(payload.getPublisherAssertion());
        assertEquals("uddi:e", payload.getOperationalInfo().getEntityKey());
        // 994311310123 minus 994311310000 is the 123 ms fraction. This confirms that the +09:00
        // offset moved created onto the same second as the Z-dated modified.
        assertEquals(994311310123L, payload.getOperationalInfo().getCreated().getTimeInMillis());
        assertEquals(994311310000L, payload.getOperationalInfo().getModified().getTimeInMillis());

        GetChangeRecords request = (GetChangeRecords) maker.lookup("get_changeRecords").unmarshal(child(envelope, "get_changeRecords"));
        assertEquals("node-y", request.getRequestingNode().getValue());
        assertEquals(5, request.getResponseLimitCount().getResponseLimitCount());
        // An element that is absent from the request gives a null member, not an empty
        // ChangesAlreadySeen.
        assertNull(request.getChangesAlreadySeen());
    }

    /**
     * Takes the first child element of the parent with the given tag. The tests only call it for
     * tags that are present in the hand-written XML.
     */
    private static Element child(Element parent, String tag) {
        return (Element) XMLUtils.getChildElementsByTagName(parent, tag).elementAt(0);
    }

    @Test
    void branchesOfTheHandlers() throws Exception {
        // a USN of 0 is left out; a count of 0 is written without text
        Element mark = write(HighWaterMarkHandler.TAG_NAME, mark("node-a", 0));
        // With a USN of 0, nodeID is still written but originatingUSN is left out entirely.
        assertEquals(0, XMLUtils.getChildElementsByTagName(mark, "originatingUSN").size());
        assertEquals(1, XMLUtils.getChildElementsByTagName(mark, "nodeID").size());
        ResponseLimitCount zero = new ResponseLimitCount();
        assertEquals("", write(ResponseLimitCountHandler.TAG_NAME, zero).getTextContent());

        // non-numeric text is refused
        assertThrows(NumberFormatException.class, () -> maker.lookup("originatingUSN").unmarshal(
                parse("<originatingUSN xmlns='" + REPL_NS + "'>abc</originatingUSN>")));
        // This XML has no namespace declaration. The failure comes from the nested path
        // highWaterMarks, then highWaterMark, then originatingUSN, and the trailing x in 12x is
        // refused rather than ignored.
        assertThrows(NumberFormatException.class, () -> maker.lookup("highWaterMarks").unmarshal(
                parse("<highWaterMarks><highWaterMark><originatingUSN>12x</originatingUSN></highWaterMark></highWaterMarks>")));

        // tags the module does not hold go to jUDDI; unknown ones answer null
        assertTrue(maker.lookup("publisherAssertion") instanceof org.apache.juddi.handler.PublisherAssertionHandler);
        // Lookup answers null rather than throwing, so callers must check for null before calling
        // unmarshal.
        assertNull(maker.lookup("no_such_tag"));
    }
}
