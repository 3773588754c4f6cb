/*
 * Collects timings for the phases of a web service call in static fields. Callers write a begin
 * and a final value for each phase, and printResult calls addup to add each phase's
 * final-minus-begin to a running total. It then prints one tab-separated line to standard error.
 * resetDetail clears the per-call pairs and resetAccumulate clears the totals, and all of this
 * state is static and shared class-wide.
 */
package jeus.webservices.ext;

/**
 * This is a class to measure performance of WebServices part
 */
public class Profile 
{
	/**
	 * The Begin/Final pairs are public so callers can stamp them directly; the unit is whatever
	 * the caller stores, since this class only subtracts the two values.
	 */
	public static long mehtodCallBegin = 0;
	public static long methodCallFinal = 0;

	/**
	 * The private totals change only through addup and resetAccumulate.
	 */
	private static long methodCallTotal = 0;

	public static long callObjectBegin = 0;
	public static long callObjectFinal = 0;
	
	private static long callObjectTotal = 0;

	public static long makeReqEnvBegin = 0;
	public static long makeReqEnvFinal = 0;

	private static long makeReqEnvTotal = 0;

	public static long marshalReqEnvBegin = 0;
	public static long marshalReqEnvFinal = 0;

	private static long marshalReqEnvTotal = 0;

	public static long socketGetBegin = 0;
	public static long socketGetFinal = 0;

	private static long socketGetTotal = 0;

	public static long commBegin = 0;
	public static long commFinal = 0;

	private static long commTotal = 0;
	
	public static long serverBegin = 0;
	public static long serverFinal = 0;

	private static long serverTotal = 0;

	public static long makeResEnvBegin = 0;
	public static long makeResEnvFinal = 0;

	private static long makeResEnvTotal = 0;

	public static long unmarResEnvBegin = 0;
	public static long unmarshalResEnvFinal = 0;

	private static long unmarshalResEnvTotal = 0;

	/**
	 * Clears only the totals; the begin/final stamps remain, so a following printResult adds the
	 * current pair again.
	 */
	public static void resetAccumulate()
	{
		methodCallTotal = 0;
		callObjectTotal = 0;
		makeReqEnvTotal = 0;
		marshalReqEnvTotal = 0;
		socketGetTotal = 0;
		commTotal = 0;
		makeResEnvTotal = 0;
		unmarshalResEnvTotal = 0;
		serverTotal = 0;
	}
	
	/**
	 * Clears the stamps but not the totals, so a later addup adds 0 for every phase.
	 */
	public static void resetDetail()
	{
		mehtodCallBegin = 0;
		methodCallFinal = 0;

		callObjectBegin = 0;
		callObjectFinal = 0;
		
		makeReqEnvBegin = 0;
		makeReqEnvFinal = 0;

		marshalReqEnvBegin = 0;
		marshalReqEnvFinal = 0;

		socketGetBegin = 0;
		socketGetFinal = 0;

		commBegin = 0;
		commFinal = 0;

		makeResEnvBegin = 0;
		makeResEnvFinal = 0;

		unmarResEnvBegin = 0;
		unmarshalResEnvFinal = 0;
		
		serverBegin = 0;
		serverFinal = 0;
	}

	public static void printResultHeader()
	{
	}
	
	/**
	 * Each call adds the current difference, so two calls without new stamps count one call twice:
	 * begin 100 and final 130 add 30 each time.
	 */
	public static void addup()
	{
		methodCallTotal += (methodCallFinal - mehtodCallBegin);
		callObjectTotal += (callObjectFinal - callObjectBegin);
		makeReqEnvTotal += (makeReqEnvFinal - makeReqEnvBegin);
		marshalReqEnvTotal += (marshalReqEnvFinal - marshalReqEnvBegin);
		socketGetTotal += (socketGetFinal - socketGetBegin);
		commTotal += (commFinal - commBegin);
		makeResEnvTotal += (makeResEnvFinal - makeResEnvBegin);
		unmarshalResEnvTotal += (unmarshalResEnvFinal - unmarResEnvBegin);
		serverTotal += (serverFinal - serverBegin);
	}
	
	public static void printResult() 
	{
		// Because addup runs here, every printResult also accumulates, and the printed totals
		// include this call.
		addup();
		// Each field prints as begin/elapsed/total, with the server phase placed before the
		// response-envelope phases.
		System.err.println( "\t" + mehtodCallBegin+"/"+(methodCallFinal-mehtodCallBegin)+"/"+methodCallTotal 
						+ "\t"  + callObjectBegin+"/"+(callObjectFinal-callObjectBegin)+"/"+callObjectTotal
						+ "\t"  + makeReqEnvBegin+"/"+(makeReqEnvFinal-makeReqEnvBegin)+"/"+makeReqEnvTotal
						+ "\t"  + marshalReqEnvBegin+"/"+(marshalReqEnvFinal-marshalReqEnvBegin)+"/"+marshalReqEnvTotal
						+ "\t"  + socketGetBegin+"/"+(socketGetFinal-socketGetBegin)+"/"+socketGetTotal
						+ "\t"  + commBegin+"/"+(commFinal-commBegin)+"/"+commTotal
						+ "\t"  + serverBegin+"/"+(serverFinal-serverBegin)+"/"+serverTotal
						+ "\t"  + makeResEnvBegin+"/"+(makeResEnvFinal-makeResEnvBegin)+"/"+makeResEnvTotal
						+ "\t"  + unmarResEnvBegin+"/"+(unmarshalResEnvFinal-unmarResEnvBegin)+"/"+unmarshalResEnvTotal );
	}
}
