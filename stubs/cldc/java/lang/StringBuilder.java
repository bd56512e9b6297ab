/*
 * Compile-time stand-in for java.lang.StringBuilder on the phone's boot class path.
 * CLDC 1.1 has only StringBuffer, but javac 17 (target 8) compiles every string
 * concatenation to StringBuilder calls. This file gives javac those signatures and
 * nothing else; it is never on a run class path: MicroEmulator runs the MIDlet on the
 * host JVM, whose own StringBuilder does the work.
 */
package java.lang;

public final class StringBuilder {
	public StringBuilder() {
	}

	public StringBuilder(String s) {
	}

	public StringBuilder append(String s) {
		return this;
	}

	public StringBuilder append(Object o) {
		return this;
	}

	public StringBuilder append(char[] c) {
		return this;
	}

	public StringBuilder append(boolean b) {
		return this;
	}

	public StringBuilder append(char c) {
		return this;
	}

	public StringBuilder append(int i) {
		return this;
	}

	public StringBuilder append(long l) {
		return this;
	}

	public StringBuilder append(float f) {
		return this;
	}

	public StringBuilder append(double d) {
		return this;
	}

	/**
	 * Gives null and keeps nothing appended, unlike java.lang.StringBuilder, which returns the
	 * appended text.
	 */
	public String toString() {
		return null;
	}
}
