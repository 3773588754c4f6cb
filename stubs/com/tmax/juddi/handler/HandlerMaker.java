// Stand-in for the handler registry of the maker's jUDDI fork: it knows the module's UDDI v3
// replication handlers and hands every other tag on to Apache jUDDI's HandlerMaker.
package com.tmax.juddi.handler;

import java.util.HashMap;
import java.util.Map;

import jeus.uddi.judy.handler.*;

import org.apache.juddi.handler.AbstractHandler;

public class HandlerMaker {

    private static final HandlerMaker instance = new HandlerMaker();

    private final Map<String, AbstractHandler> handlers = new HashMap<String, AbstractHandler>();

    private HandlerMaker() {
        handlers.put(ChangeRecordHandler.TAG_NAME, new ChangeRecordHandler(this));
        handlers.put(ChangeRecordPublisherAssertionHandler.TAG_NAME, new ChangeRecordPublisherAssertionHandler(this));
        handlers.put(ChangeRecordsHandler.TAG_NAME, new ChangeRecordsHandler(this));
        handlers.put(ChangesAlreadySeenHandler.TAG_NAME, new ChangesAlreadySeenHandler(this));
        handlers.put(ChangesAvailableHandler.TAG_NAME, new ChangesAvailableHandler(this));
        handlers.put(DoPingHandler.TAG_NAME, new DoPingHandler(this));
        handlers.put(GetChangeRecordsHandler.TAG_NAME, new GetChangeRecordsHandler(this));
        handlers.put(GetHighWaterMarksHandler.TAG_NAME, new GetHighWaterMarksHandler(this));
        handlers.put(HighWaterMarkHandler.TAG_NAME, new HighWaterMarkHandler(this));
        handlers.put(HighWaterMarksHandler.TAG_NAME, new HighWaterMarksHandler(this));
        handlers.put(NodeIDHandler.TAG_NAME, new NodeIDHandler(this));
        handlers.put(NotifyChangeRecordsAvailableHandler.TAG_NAME, new NotifyChangeRecordsAvailableHandler(this));
        handlers.put(NotifyingNodeHandler.TAG_NAME, new NotifyingNodeHandler(this));
        handlers.put(OperationalInfoHandler.TAG_NAME, new OperationalInfoHandler(this));
        handlers.put(OperatorNodeIDHandler.TAG_NAME, new OperatorNodeIDHandler(this));
        handlers.put(OriginatingUSNHandler.TAG_NAME, new OriginatingUSNHandler(this));
        handlers.put(RequestingNodeHandler.TAG_NAME, new RequestingNodeHandler(this));
        handlers.put(ResponseLimitCountHandler.TAG_NAME, new ResponseLimitCountHandler(this));
        handlers.put(ResponseLimitVectorHandler.TAG_NAME, new ResponseLimitVectorHandler(this));
    }

    public static HandlerMaker getInstance() {
        return instance;
    }

    public AbstractHandler lookup(String tagName) {
        AbstractHandler handler = handlers.get(tagName);
        return handler != null ? handler : org.apache.juddi.handler.HandlerMaker.getInstance().lookup(tagName);
    }
}
