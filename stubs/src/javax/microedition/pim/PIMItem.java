// Stand-in for JSR-75 javax.microedition.pim.PIMItem: the string access the MIDlet uses.
package javax.microedition.pim;

public interface PIMItem {

	int STRING = 4;

	String getString(int field, int index);
}
