package com.quaralia.cockpit.util;

import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.PortType;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

/**
 * WSDL helper of the API catalogue (CockpitApiInfoAddAction): the operations a web service offers.
 */
public class WAWsdlUtil
{
    /**
     * Reads the WSDL at the URL (http:, file: ...) and adds the name of each operation of its port
     * types to the list, each name once.
     */
    public static void getOperationList(String wsdlUrl, List<String> operationList) throws WSDLException {
        WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
        reader.setFeature("javax.wsdl.verbose", false);
        Definition definition = reader.readWSDL(wsdlUrl);
        for (Object portType : definition.getAllPortTypes().values()) {
            for (Object operation : ((PortType) portType).getOperations()) {
                String name = ((Operation) operation).getName();
                if (!operationList.contains(name)) {
                    operationList.add(name);
                }
            }
        }
    }
}
