// Stand-in for the host server's base of the tools that write a module's missing jeus descriptors.
package jeus.tool.ddinit;

import java.io.IOException;

import javax.xml.bind.JAXBException;

import jeus.deploy.archivist.AbstractArchive;

public abstract class DDInitializer {

    protected AbstractArchive sourceArchive;

    public void setSourceArchive(AbstractArchive sourceArchive) {
        this.sourceArchive = sourceArchive;
    }

    /** @return whether the module already holds all the jeus descriptors this initializer writes */
    public abstract boolean doesAllJEUSDDExist();

    /** @return the jeus descriptor made from the module's standard descriptors */
    public abstract Object initJeusDescriptor() throws IOException, JAXBException;

    /** Writes the descriptor into the module (fileName null: the initializer's own file). */
    public abstract void writeDescriptor(String fileName, Object descriptor) throws IOException, JAXBException;
}
