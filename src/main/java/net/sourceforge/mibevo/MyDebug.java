package net.sourceforge.mibevo;

/**
 * Class to handle logging, and can be set at compile time (final static).
 */

class MyDebug {
	/**
	 * Checked as a compile-time constant, so code guarded by it can be dropped when it is false.
	 */
	final static boolean LOG = false;
}
