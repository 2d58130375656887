// Stand-in for JSR-75 javax.microedition.pim.PIMList: enumerating items and field types.
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {

	Enumeration items() throws PIMException;

	int getFieldDataType(int field);
}
