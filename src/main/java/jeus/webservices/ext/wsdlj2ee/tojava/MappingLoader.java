/*
 * Reads a J2EE Java-to-WSDL mapping document into a JavaWsdlMappingType with JAXB, taking it from
 * an open stream, a file path or an entry inside an archive. Each method builds its own
 * JAXBContext for the jeus.xml.binding.j2ee package with this class's loader. Read and parse
 * failures are printed and the method returns null instead of throwing.
 */
package jeus.webservices.ext.wsdlj2ee.tojava;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.JarArchiveFactory;
import jeus.xml.binding.j2ee.JavaWsdlMappingType;
import jeus.xml.binding.util.JAXBContextFactory;

public class MappingLoader {
	
	/**
	 * The caller owns the stream: it is read but not closed here.
	 */
	public JavaWsdlMappingType getMappingFromInputStream(InputStream is) {
		JAXBContext jc = null;
		try {
			jc = JAXBContextFactory.getContext("jeus.xml.binding.j2ee", getClass().getClassLoader());
		} catch (JAXBException e1) {
			e1.printStackTrace();
		}
		Unmarshaller u = null;
		try {
			u = jc.createUnmarshaller();
		} catch (JAXBException e) {
			e.printStackTrace();
		}
		JavaWsdlMappingType mapping = null;
		
		try {
			// The unmarshaller returns the root wrapped in a JAXBElement, so the mapping object is
			// taken from getValue.
			mapping = (JavaWsdlMappingType) ((JAXBElement) u.unmarshal(is)).getValue();
		} catch (JAXBException e2) {
			e2.printStackTrace();
		}
		
		return mapping;
	}
	
	public JavaWsdlMappingType getMappingFromDir(String path) {
		JAXBContext jc = null;
		try {
			jc = JAXBContextFactory.getContext("jeus.xml.binding.j2ee", getClass().getClassLoader());
		} catch (JAXBException e1) {
			e1.printStackTrace();
		}
		Unmarshaller u = null;
		try {
			u = jc.createUnmarshaller();
		} catch (JAXBException e) {
			e.printStackTrace();
		}
		JavaWsdlMappingType mapping = null;
		
		try {
			// try-with-resources closes the file stream after parsing, whether or not
			// unmarshalling succeeds.
			try (InputStream fis = new FileInputStream(path)) {
				mapping = (JavaWsdlMappingType)((JAXBElement) u.unmarshal(fis))
											.getValue();
			}
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (JAXBException e2) {
			e2.printStackTrace();
		}
		
		return mapping;
	}
	
	public JavaWsdlMappingType getMappingFromArchive(String archivePath, String path) {
		JAXBContext jc = null;
		try {
			jc = JAXBContextFactory.getContext("jeus.xml.binding.j2ee", getClass().getClassLoader());
		} catch (JAXBException e1) {
			e1.printStackTrace();
		}
		Unmarshaller u = null;
		try {
			u = jc.createUnmarshaller();
		} catch (JAXBException e) {
			e.printStackTrace();
		}
		JavaWsdlMappingType mapping = null;
		
		try {
			// The archive is opened for each call. The finally block closes it after the entry
			// stream has been closed by the inner try-with-resources.
			AbstractArchive jar = JarArchiveFactory.openArchiveStatic(archivePath);
			try (InputStream jis = new BufferedInputStream(jar.getEntry(path))) {
				mapping = (JavaWsdlMappingType)((JAXBElement) u.unmarshal(jis))
											.getValue();
			} finally {
				jar.close();
			}
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		} catch (JAXBException e2) {
			e2.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		return mapping;
	}

}
