/*
 * Wraps the JAX-WS wsimport tool. It parses the command line, passes the recognized options to
 * WsimportTool, and, when '-policy' names a service-config XML file, builds server-side and
 * client-side WSIT descriptors once wsimport succeeds. main and run load a shared static JAXB
 * context and then call execute on an instance that holds the arguments. checkPolicyConfigFile
 * fills destDir, wsdlURL, policyConfigFile and verbose, nulling the argument entries it consumes.
 * generateWSITDescriptorFiles reads those fields, building WSDL info from wsdlURL and naming the
 * server descriptor from it through getWsitDescFileName.
 */
package jeus.webservices.jaxws.tools;

import com.sun.tools.ws.wscompile.WsimportTool;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import jeus.webservices.jaxws.tools.generator.ClientSideGenerator;
import jeus.webservices.jaxws.tools.generator.ServerSideGenerator;
import jeus.webservices.jaxws.tools.util.WsToolsException;
import jeus.webservices.jaxws.tools.util.WsdlFileInfo;
import jeus.xml.binding.jeusDD.PolicyConfigType;
import jeus.xml.binding.jeusDD.WebServicesConfigType;
import jeus.xml.binding.util.JAXBContextFactory;
import jeus.xml.util.XMLSurgeon;

/**
 * The instance fields hold the state of one parse, so each run needs its own instance.
 */
public class WsImport {

	/**
	 * Entries are nulled in place as the parser consumes them.
	 */
	private String[] args		= null;
	/**
	 * Starts as "." and is replaced by every -d, so the last -d wins. Both generators receive it.
	 */
	private String destDir 		= ".";
	/**
	 * Set only by '-policy'. A non-null value turns on descriptor generation after wsimport.
	 */
	private String policyConfigFile = null;
	/**
	 * Nothing in this class changes it, so both generators always receive false.
	 */
	private boolean mustDeleteWsdlFile = false;
	/**
	 * The single positional argument, left as "" if none is given. It selects the kind of WSDL
	 * source and gives the server descriptor its name.
	 */
	private String wsdlURL		= "";
	private boolean verbose 	= false;

	public WsImport() {
		// nothing to do
	}

	/**
     * Constructor that accepts arguments.
     * @param args
     */
	public WsImport(String[] args) {
    	this.args = args;
    }
	
	/**
	 * Static and shared by every instance and call. Each init call replaces it.
	 */
	private static JAXBContext context = null;

    public static void main(String[] args) {
    	init();
    	
    	// If the first load failed, context is null and main ends after the printed stack trace.
    	if(context != null){
    		WsImport wsImport = new WsImport(args);
    		wsImport.execute(context);
    	}
	}
    
    /**
     * Entry point for external callers.
     * This method gets a context before calling an execute method.
     * @param args
     * @return always true
     */
	public boolean run(String[] args) {
		// The work runs on a fresh instance, so wsdlURL and destDir never carry over between
		// calls. The entries of a copy of args are nulled during parsing.
		this.args = args;
		init();
    	
        if(context != null){
        	WsImport wsImport = new WsImport(args.clone());
            wsImport.execute(context);
		}
		return true;
	}
    
    /**
     * On an exception, context keeps the value of an earlier successful call, which is null on the
     * first call.
     */
    private static void init(){
    	try {
            context = JAXBContextFactory.getContext("jeus.xml.binding.jeusDD");
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Uses the context passed in. Parse errors and descriptor failures are caught here and never
     * reach the caller.
     */
    public void execute(JAXBContext context) {
        try {
        	WsimportTool tool = new WsimportTool(System.out);
            // The '-policy' pair is removed before wsimport sees the arguments. Descriptors are
            // generated only after wsimport returns successfully.
            if(tool.run(checkPolicyConfigFile()) && policyConfigFile != null) {
                generateWSITDescriptorFiles(context);
            }
        } catch(Exception e) {
        	if(verbose){
        		e.printStackTrace();
        	}else{
        		// Without -verbose, only the exception message is printed.
        		System.out.println(e.getMessage());
        	}
        }
    }
    
    /**
     * Parses the options, handles the '-policy' option and returns the arguments for wsimport.
     */
    private String[] checkPolicyConfigFile() throws Exception {
    	
    	// Prints help but keeps going. With no input, wsimport is handed an empty array.
    	if(args.length == 0){
    		help();
    	}
    	
		ArrayList<String> argList = new ArrayList<String>();
		// This first pass forwards each recognized option and nulls the tokens it consumes. Any
		// token left unmatched, including unknown dash options, is treated as the WSDL location by
		// the second pass.
		for(int i=0; i<args.length; i++){
			if(args[i] == null){
				continue;
			}
			
		  	// Each -b takes the next token as its value, so several files need several -b pairs,
		  	// as in "-b stock.xml -b stock.xjb".
		  	if(args[i].equals("-b")) {
				argList.add(args[i]);
				argList.add(args[i+1]);
				
				args[i] = null;
				args[i+1] = null;
				i++;
		  	} else if(args[i].startsWith("-B")) {
				argList.add(args[i]);
				
				args[i] = null;
			} else if(args[i].equals("-catalog")) {
				argList.add(args[i]);
				argList.add(args[i+1]);
				
				args[i] = null;
				args[i+1] = null;
				i++;
			} else if(args[i].equals("-d")) {
				argList.add(args[i]);
				argList.add(args[i+1]);
				// Unlike the default, this replaces destDir on every -d.
				destDir = args[i+1];
				
				args[i] = null;
				args[i+1] = null;
				i++;
			} else if(args[i].equals("-extension")) {
				argList.add(args[i]);
				
				args[i] = null;
			} else if(args[i].equals("-help")) {
				argList.add(args[i]);
				
				args[i] = null;
			} else if(args[i].startsWith("-httpproxy:")) {
				argList.add(args[i]);
				
				args[i] = null;
			} else if(args[i].equals("-keep")) {
				argList.add(args[i]);
				
				args[i] = null;
			} else if(args[i].equals("-p")) {
				argList.add(args[i]);
				argList.add(args[i+1]);
				
				args[i] = null;
				args[i+1] = null;
				i++;
			} else if(args[i].equals("-quiet")) {
				argList.add(args[i]);
				
				args[i] = null;
			} else if(args[i].equals("-s")) {
				argList.add(args[i]);
				argList.add(args[i+1]);
				
				args[i] = null;
				args[i+1] = null;
				i++;
			} else if(args[i].equals("-target")) {
				argList.add(args[i]);
				argList.add(args[i+1]);
				
				args[i] = null;
				args[i+1] = null;
				i++;
			} else if(args[i].equals("-verbose")) {
				argList.add(args[i]);
				verbose = true;
				
				args[i] = null;
			} else if(args[i].equals("-version")) {
				argList.add(args[i]);
				
				args[i] = null;
			} else if(args[i].equals("-wsdllocation")) {
				argList.add(args[i]);
				argList.add(args[i+1]);
				
				args[i] = null;
				args[i+1] = null;
				i++;
			} else if(args[i].equals("-XadditionalHeaders")) {
				argList.add(args[i]);
				
				args[i] = null;
			} else if(args[i].equals("-Xauthfile")) {
				argList.add(args[i]);
				argList.add(args[i+1]);
				
				args[i] = null;
				args[i+1] = null;
				i++;
			} else if(args[i].equals("-Xdebug")) {
				argList.add(args[i]);
				
				args[i] = null;
			} else if(args[i].equals("-Xno-addressing-databinding")) {
				argList.add(args[i]);
				
				args[i] = null;
			} else if(args[i].equals("-Xnocompile")) {
				argList.add(args[i]);
				
				args[i] = null;
			} else if(args[i].equals("-policy")) {
				if(i+1 >= args.length) {
					throw new WsToolsException("[ERROR] You specified '-policy', but cannot find the 'service-config.xml' file.");
				}
				
				String policyFile = args[i+1];
				// The value only has to end with "xml". A missing value or "policy.txt" throws
				// before wsimport runs.
				if(policyFile == null || policyFile.endsWith("xml") == false) {
					throw new WsToolsException("[ERROR] You specified '-policy', but cannot find the 'service-config.xml' file.");
				}
				
				policyConfigFile = policyFile;
				args[i] = null;
				args[i+1] = null;
				i++;
			}
		}
		
		// Exactly one positional argument is taken as the WSDL location. A second one prints the
		// unrecognized parameter and the help text, and nothing runs.
		boolean duplicate = false;
		// WSDL URL
		 for(int i=0; i<args.length; i++){
			 if(args[i] == null){
				 continue;
			 } else {
				 if(duplicate){
					 System.out.println("unrecognized parameter "+args[i]);
					 System.out.println();
					 help();
					 throw new WsToolsException("[ERROR] Only one WSDL can be given.");
				 } else {
					 argList.add(args[i]);
					 wsdlURL = args[i];
					 args[i] = null;
					 duplicate = true;
					 continue;
				 }
			 }
		 }

		 // Copies argList into the String[] form that WsimportTool.run takes.
		 String[] result = new String[argList.size()];
		 for(int i=0; i<result.length; i++){
			 result[i] = argList.get(i);
		 }
		 
		 return result;
    }
    
    /**
     * Generates the server side and client side WSIT descriptor files from the policy configuration file.
     * @param context
     * @throws Exception
     */
    private void generateWSITDescriptorFiles(JAXBContext context) throws Exception {
    	Unmarshaller unmarshaller = context.createUnmarshaller();
    	Object webServicesConfig;
    	// The try-with-resources closes the stream before the result is checked, including on a
    	// parse exception.
    	try (FileInputStream in = new FileInputStream(policyConfigFile)) {
    		webServicesConfig = XMLSurgeon.operate(unmarshaller, in);
    	}
    	// A null result and a root of any other type both raise the same read error.
    	if(webServicesConfig == null){
    		throw new WsToolsException("[ERROR] Cannot read 'service-config.xml' file.");
    	} else if(webServicesConfig instanceof WebServicesConfigType){
    		List<PolicyConfigType> policies = ((WebServicesConfigType)webServicesConfig).getPolicy();
    		
    		WsdlFileInfo wsdlFileInfo = null;
    		WsdlFileInfo clientWsdlFileInfo = null;
    		if(wsdlURL.startsWith("http://") || wsdlURL.startsWith("https://")){
    			// The server and client generators each get their own WsdlFileInfo, built from the
    			// same location.
    			wsdlFileInfo = new WsdlFileInfo(wsdlURL);
    			clientWsdlFileInfo = new WsdlFileInfo(wsdlURL);
    		}else{
    			wsdlFileInfo = new WsdlFileInfo(new File(wsdlURL));
    			clientWsdlFileInfo = new WsdlFileInfo(new File(wsdlURL));
    		}
    		
    		// The server generator receives null where WsGen passes the SEI name. It runs first,
    		// and the client generator runs after it returns.
    		ServerSideGenerator serverSideGenerator = new ServerSideGenerator(policies, wsdlFileInfo, destDir, getWsitDescFileName(), null);
    		serverSideGenerator.generate(mustDeleteWsdlFile);
    		
    		ClientSideGenerator clientSideGenerator = new ClientSideGenerator(policies, clientWsdlFileInfo, destDir);
    		clientSideGenerator.generate(mustDeleteWsdlFile);
    		
    	} else {
    		throw new WsToolsException("[ERROR] Cannot read 'service-config.xml' file.");
    	}
    }
    
    /**
     * Returns the WSIT descriptor file name.
     */
    private String getWsitDescFileName(){
    	// Takes the last path segment of wsdlURL, turns its last '?' into '.', and puts "-policy"
    	// before the last dot.
    	String result = null;
    	
    	int lastSlash = wsdlURL.lastIndexOf("/");
    	int lastBackslash = wsdlURL.lastIndexOf("\\");
    	// Both separators are missing only for a bare name. Otherwise the comparison picks
    	// whichever separator appears later, since a missing one is -1.
    	if(lastSlash == -1 && lastBackslash == -1){
    		// no path separator: the whole URL is the file name
			int lastQuestion = wsdlURL.lastIndexOf("?");
			if(lastQuestion == -1){
				result = wsdlURL;
			}else{
				// "stock?wsdl" becomes "stock.wsdl".
				result = wsdlURL.substring(0, lastQuestion) + "." + wsdlURL.substring(lastQuestion+1);
			}
    	}else if(lastSlash > lastBackslash){
    		String name = wsdlURL.substring(lastSlash+1);
			int lastQuestion = name.lastIndexOf("?");
			if(lastQuestion == -1){
				result = name;
			}else{
				result = name.substring(0, lastQuestion) + "." + name.substring(lastQuestion+1);
			}
    	}else{
    		// For "C:\dir\stock.wsdl", the backslash is later, so the name is "stock.wsdl" and the
    		// result is "stock-policy.wsdl".
    		String name = wsdlURL.substring(lastBackslash+1);
			int lastQuestion = name.lastIndexOf("?");
			if(lastQuestion == -1){
				result = name;
			}else{
				result = name.substring(0, lastQuestion) + "." + name.substring(lastQuestion+1);
			}
    	}

    	// A name without a dot gets the suffix at its end.
    	int index = result.lastIndexOf(".");
    	if(index == -1) index = result.length();
    	// A name with no dot, such as "service", becomes "service-policy".
    	result = result.substring(0, index) + "-policy" + result.substring(index);
    	return result;
    }
    
    /**
     * Prints help.
     */
	private void help() {
		// Builds the usage text in a StringBuilder and prints it in one call. The final example
		// line has no trailing newline.
		String SPACE = "  ";
    	String newline = "\n";
    	StringBuilder sb = new StringBuilder();
		
		sb.append("Usage: wsimport [options] <WSDL_URI>").append(newline);
		sb.append(newline);
		sb.append("where [options] include:").append(newline);
		sb.append(SPACE).append("-b <path>                 ").append("specify jaxws/jaxb binding files or additional schemas").append(newline);
		sb.append(SPACE).append("                          ").append("(Each <path> must have its own -b)").append(newline);
		sb.append(SPACE).append("-B<jaxbOption>            ").append("Pass this option to JAXB schema compiler").append(newline);
		sb.append(SPACE).append("-catalog < file>           ").append("specify catalog file to resolve external entity references").append(newline);
		sb.append(SPACE).append("                          ").append("supports TR9401, XCatalog, and OASIS XML Catalog format.").append(newline);
		sb.append(SPACE).append("-d <directory>            ").append("specify where to place generated output files").append(newline);
		sb.append(SPACE).append("-extension                ").append("allow vendor extensions - functionality not specified").append(newline);
		sb.append(SPACE).append("                          ").append("by the specification.  Use of extensions may").append(newline);
		sb.append(SPACE).append("                          ").append("result in applications that are not portable or").append(newline);
		sb.append(SPACE).append("                          ").append("may not interoperate with other implementations").append(newline);
		sb.append(SPACE).append("-help                     ").append("display help").append(newline);
		sb.append(SPACE).append("-httpproxy:<host>:<port>  ").append("specify a HTTP proxy server (port defaults to 8080)").append(newline);
		sb.append(SPACE).append("-keep                     ").append("keep generated files").append(newline);
		sb.append(SPACE).append("-p <pkg>                  ").append("specifies the target package").append(newline);
		sb.append(SPACE).append("-quiet                    ").append("suppress wsimport output").append(newline);
		sb.append(SPACE).append("-s <directory>            ").append("specify where to place generated source files").append(newline);
		sb.append(SPACE).append("-target <version>         ").append("generate code as per the given JAXWS specification version.").append(newline);
		sb.append(SPACE).append("                          ").append("version 2.0 will generate compliant code for JAXWS 2.0 spec.").append(newline);
		sb.append(SPACE).append("-verbose                  ").append("output messages about what the compiler is doing").append(newline);
		sb.append(SPACE).append("-version                  ").append("print version information").append(newline);
		sb.append(SPACE).append("-wsdllocation <location>  ").append("@WebServiceClient.wsdlLocation value").append(newline);
		sb.append(SPACE).append("-policy <path>            ").append("specify where to find input webservice-config file").append(newline);
		sb.append(SPACE).append("                          ").append("(service-config.xml)").append(newline);
		sb.append(SPACE).append(newline);
		sb.append("  ").append(newline);
		sb.append("Examples:");
		sb.append(newline);
		sb.append(SPACE).append("wsimport stock.wsdl -b stock.xml -b stock.xjb").append(newline);
		sb.append(SPACE).append("wsimport -d generated http://example.org/stock?wsdl").append(newline);
		sb.append(SPACE).append("wsimport stock.wsdl -policy service-config.xml");
    	
    	System.out.println(sb.toString());
	}
}
