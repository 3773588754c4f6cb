/*
 * Wraps the JAX-WS wsgen tool. It parses the command line, passes the recognized options to
 * WsgenTool, and, when '-policy' names a service-config XML file, builds WSIT descriptor files
 * once wsgen succeeds. main and run load a shared static JAXB context and then call execute on an
 * instance that holds the arguments. execute calls checkPolicyConfigFile, which sets destDir,
 * seiName, policyConfigFile, verbose and mustDeleteWsdlFile while nulling the entries of args it
 * consumes. generateWSITDescriptorFiles reads those fields, so it depends on that parse having run
 * first.
 */
package jeus.webservices.jaxws.tools;

import com.sun.tools.ws.wscompile.WsgenTool;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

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
public class WsGen {

	/**
	 * Entries are set to null as they are consumed, so this array is changed in place during
	 * parsing.
	 */
	private String[] args		= null;
	/**
	 * Stays null until -d or -r sets it, then defaults to "." after parsing. WsdlFileInfo reads
	 * this directory, and the generator is given it.
	 */
	private String destDir 		= null;
	/**
	 * Set only by '-policy'. A non-null value is what turns on descriptor generation after wsgen.
	 */
	private String policyConfigFile = null;
	/**
	 * True unless the caller passes -wsdl. While true and -policy is given, -wsdl is still added to
	 * the wsgen arguments, and this flag is handed to the descriptor generator.
	 */
	private boolean mustDeleteWsdlFile = true;
	/**
	 * Set from the single positional argument and left as "" if none is given. It forms the
	 * descriptor file name and is passed to the generator.
	 */
	private String seiName		= "";
	/**
	 * Set by -verbose. It makes execute print the full stack trace instead of only the message.
	 */
	private boolean verbose 	= false;

	public WsGen() {
		// nothing to do
	}

	public WsGen(String[] args) {
    	this.args = args;
    }
	
	/**
	 * Static, so every instance and every call shares one context, and each init call replaces it.
	 */
	private static JAXBContext context = null;

    public static void main(String[] args) {
    	// If the first load fails, context stays null and main ends silently after the printed
    	// stack trace.
    	init();
        
        if(context != null){
        	WsGen wsGen = new WsGen(args);
            wsGen.execute(context);
		}
    }

    /**
     * Entry point for external callers.
     * Initializes the JAXB context before running the tool with the given arguments.
     * @param args
     * @return always true
     */
	public boolean run(String[] args) {
		// The work runs on a fresh instance, so parsed state such as destDir and seiName never
		// carries over between calls. Parsing sets the entries of a copy of args to null, so the
		// caller's array stays as it was.
		this.args = args;
		init();
    	
        if(context != null){
        	WsGen wsGen = new WsGen(args.clone());
            wsGen.execute(context);
		}
		return true;
	}
    
    /**
     * On an exception, context keeps whatever an earlier successful call stored, which is null on
     * the first call.
     */
    private static void init(){
    	try {
            context = JAXBContextFactory.getContext("jeus.xml.binding.jeusDD");
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Uses the context passed in, not the static field. Parse errors and descriptor failures are
     * caught here and never reach the caller.
     */
    public void execute(JAXBContext context) {
        try {
        	WsgenTool tool = new WsgenTool(System.out);
            // The '-policy' pair is stripped before wsgen sees the arguments. Descriptor
            // generation starts only after wsgen returns successfully, because it reads from
            // destDir.
            if(tool.run(checkPolicyConfigFile()) && policyConfigFile != null) {
                generateWSITDescriptorFiles(context);
            }
        } catch(Exception e) {
        	if(verbose){
        		e.printStackTrace();
        	}else{
        		// Without -verbose, only the message is printed, such as the WsToolsException text
        		// "[ERROR] Only one SEI can be given.".
        		System.out.println(e.getMessage());
        	}
        }
    }
    
    /**
     * Parses the options, handles the '-policy' option and returns the arguments for wsgen.
     */
    private String[] checkPolicyConfigFile() throws Exception {
    	
    	// Prints help but keeps going. With no input, the loops add nothing and wsgen is handed an
    	// empty array.
    	if(args.length == 0){
    		help();
    	}
    	
		ArrayList<String> argList = new ArrayList<String>();
		// This first pass copies each recognized option into argList and nulls what it consumes. A
		// token that matches nothing, even one starting with '-', is left for the second pass and
		// taken as a positional argument.
		for(int i=0; i<args.length; i++){
			if(args[i] == null){
				continue;
			}
			
			// Options with a value consume the next token too, and i++ skips over that value.
			if(args[i].equals("-classpath") || args[i].equals("-cp")){
				argList.add(args[i]);
				argList.add(args[i+1]);
				
				args[i] = null;
				args[i+1] = null;
				i++;
			} else if(args[i].equals("-d")){
				argList.add(args[i]);
				argList.add(args[i+1]);
				// Only the first -d sets destDir, and a prior -r has already filled it.
				if(destDir == null){
					destDir = args[i+1];
				}
				args[i] = null;
				args[i+1] = null;
				i++;
			} else if(args[i].equals("-extension")){
				argList.add(args[i]);
				args[i] = null;
			} else if(args[i].equals("-help")){
				argList.add(args[i]);
				args[i] = null;
			} else if(args[i].equals("-keep")){
				argList.add(args[i]);
				args[i] = null;
			} else if(args[i].equals("-r")){
				argList.add(args[i]);
				argList.add(args[i+1]);
				// -r always overwrites destDir. For "-r res -d out" and for "-d out -r res" alike,
				// destDir ends as "res".
				destDir = args[i+1];
				
				args[i] = null;
				args[i+1] = null;
				i++;
			} else if(args[i].equals("-s")){
				argList.add(args[i]);
				argList.add(args[i+1]);
				
				args[i] = null;
				args[i+1] = null;
				i++;
			} else if(args[i].equals("-verbose")){
				argList.add(args[i]);
				verbose = true;
				args[i] = null;
			} else if(args[i].equals("-version")){
				argList.add(args[i]);
				args[i] = null;
			} else if(args[i].equals("-wsdl") || args[i].startsWith("-wsdl:")){
				argList.add(args[i]);
				mustDeleteWsdlFile = false;
				args[i] = null;
			} else if (args[i].equals("-servicename")) {
				argList.add(args[i]);
				argList.add(args[i+1]);
				
				args[i] = null;
				args[i+1] = null;
				i++;
			} else if (args[i].equals("-portname")) {
				argList.add(args[i]);
				argList.add(args[i+1]);
				
				args[i] = null;
				args[i+1] = null;
				i++;
			} else if(args[i].equals("-policy")) {
				if(i+1 >= args.length) {
					throw new WsToolsException("[ERROR] You specified '-policy', but cannot find the 'service-config.xml' file.");
				}
				
				String policyFile = args[i+1];
				// The value only has to end with "xml". "conf/service-config.xml" passes, while
				// "policy.txt", or '-policy' given last, throws before wsgen runs.
				if(policyFile == null || policyFile.endsWith("xml") == false) {
					throw new WsToolsException("[ERROR] You specified '-policy', but cannot find the 'service-config.xml' file.");
				}
				
				policyConfigFile = policyFile;
				args[i] = null;
				args[i+1] = null;
				i++;
				
			}
		}
		
		// Exactly one positional argument is taken as the SEI class name. A second one prints the
		// unrecognized parameter and the help text, and nothing runs.
		boolean duplicate = false;
		// SEI
		 for(int i=0; i<args.length; i++){
			 // Entries nulled in the first pass are skipped, so only unconsumed tokens reach this
			 // check.
			 if(args[i] == null){
				 continue;
			 } else {
				 if(duplicate){
					 System.out.println("unrecognized parameter "+args[i]);
					 System.out.println();
					 help();
					 throw new WsToolsException("[ERROR] Only one SEI can be given.");
				 } else {
					 argList.add(args[i]);
					 seiName = args[i];
					 args[i] = null;
					 duplicate = true;
					 continue;
				 }
			 }
		 }
		 
		 // With a policy file but no -wsdl from the caller, -wsdl is appended so wsgen writes a
		 // WSDL into the output. mustDeleteWsdlFile stays true in that case.
		 if(mustDeleteWsdlFile && policyConfigFile != null){
			 argList.add("-wsdl");
		 }
		 
		 // Fallback when neither -d nor -r was given, so WsdlFileInfo and the generator get the
		 // current directory.
		 if(destDir == null){
			 destDir = ".";
		 }

		 // Copies argList into the String[] form that WsgenTool.run takes.
		 String[] result = new String[argList.size()];
		 for(int i=0; i<result.length; i++){
			 result[i] = argList.get(i);
		 }
		 
		 return result;
    }
    
    /**
     * Generates the WSIT descriptor files from the policy configuration file.
     * @param context
     * @throws Exception
     */
    private void generateWSITDescriptorFiles(JAXBContext context) throws Exception {
    	// A fresh Unmarshaller is created for each call from the shared context.
    	Unmarshaller unmarshaller = context.createUnmarshaller();
    	Object webServicesConfig;
    	// The try-with-resources closes the stream before the result is examined, including when
    	// parsing throws.
    	try (FileInputStream in = new FileInputStream(policyConfigFile)) {
    		webServicesConfig = XMLSurgeon.operate(unmarshaller, in);
    	}
    	// A null result and a root of any other type both end with the same read error.
    	if(webServicesConfig == null){
    		throw new WsToolsException("[ERROR] Cannot read 'service-config.xml' file.");
    	} else if(webServicesConfig instanceof WebServicesConfigType){
    		List<PolicyConfigType> policies = ((WebServicesConfigType)webServicesConfig).getPolicy();
    		
    		// Built from destDir, which is the -r directory when one was given, so it points where
    		// wsgen placed the WSDL.
    		WsdlFileInfo wsdlFileInfo = new WsdlFileInfo(new File(destDir));
    		
    		// The descriptor name and seiName both come from the SEI argument, so a run with no
    		// SEI yields "wsit-.xml".
    		ServerSideGenerator serverSideGenerator = new ServerSideGenerator(policies, wsdlFileInfo, destDir, getWsitDescFileName(), seiName);
    		serverSideGenerator.generate(mustDeleteWsdlFile);
    	} else {
    		throw new WsToolsException("[ERROR] Cannot read 'service-config.xml' file.");
    	}
    }
    
    /**
     * Returns the WSIT descriptor file name.
     */
    private String getWsitDescFileName(){
    	// For SEI "example.Stock" this gives "wsit-example.Stock.xml".
    	return "wsit-" + seiName + ".xml";
    }
    
    /**
     * prints help
     */
    private void help() {
    	// Builds the usage text in a StringBuilder and prints it in one call. The last example
    	// line has no trailing newline.
    	String SPACE = "  ";
    	String newline = "\n";
    	StringBuilder sb = new StringBuilder();
    	
    	sb.append("Usage: WSGEN [options] <SEI>").append(newline);
    	sb.append(newline);
    	sb.append("where [options] include:");
    	sb.append(newline);
		sb.append(SPACE).append("-classpath <path>          ").append("specify where to find input class files").append(newline);
		sb.append(SPACE).append("-cp <path>                 ").append("same as -classpath <path>").append(newline);
		sb.append(SPACE).append("-d <directory>             ").append("specify where to place generated output files").append(newline);
		sb.append(SPACE).append("-extension                 ").append("allow vendor extensions - functionality not specified").append(newline);
		sb.append(SPACE).append("                           ").append("by the specification.  Use of extensions may").append(newline);
		sb.append(SPACE).append("                           ").append("result in applications that are not portable or").append(newline);
		sb.append(SPACE).append("                           ").append("may not interoperate with other implementations").append(newline);
		sb.append(SPACE).append("-help                      ").append("display help").append(newline);
		sb.append(SPACE).append("-keep                      ").append("keep generated files").append(newline);
		sb.append(SPACE).append("-r <directory>             ").append("resource destination directory, specify where to").append(newline);
		sb.append(SPACE).append("                           ").append("place resouce files such as WSDLs").append(newline);
		sb.append(SPACE).append("-s <directory>             ").append("specify where to place generated source files").append(newline);
		sb.append(SPACE).append("-verbose                   ").append("output messages about what the compiler is doing").append(newline);
		sb.append(SPACE).append("-version                   ").append("print version information").append(newline);
		sb.append(SPACE).append("-wsdl[:protocol]           ").append("generate a WSDL file.  The protocol is optional.").append(newline);
		sb.append(SPACE).append("                           ").append("Valid protocols are soap1.1 and Xsoap1.2, the default").append(newline);
		sb.append(SPACE).append("                           ").append("is soap1.1.  Xsoap1.2 is not standard and can only be").append(newline);
		sb.append(SPACE).append("                           ").append("used in conjunction with the -extension option").append(newline);
		sb.append(SPACE).append("-servicename <name>        ").append("specify the Service name to use in the generated WSDL").append(newline);
		sb.append(SPACE).append("                           ").append("Used in conjunction with the -wsdl option.").append(newline);
		sb.append(SPACE).append("-portname <name>           ").append("specify the Port name to use in the generated WSDL").append(newline);
		sb.append(SPACE).append("                           ").append("Used in conjunction with the -wsdl option.").append(newline);
		sb.append(SPACE).append("-policy <path>             ").append("specify where to find input webservice-config file").append(newline);
		sb.append(SPACE).append("                           ").append("(service-config.xml)").append(newline);
		sb.append(newline);
		sb.append("Examples:");
		sb.append(newline);
		sb.append(SPACE).append("wsgen -cp . example.Stock").append(newline);
		sb.append(SPACE).append("wsgen -cp . example.Stock -wsdl -servicename {http://mynamespace}MyService").append(newline);
		sb.append(SPACE).append("wsgen -cp . example.Stock -policy service-config.xml");
    	
    	System.out.println(sb.toString());
    }
}
