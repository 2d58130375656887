// Stand-in for JSR-75 javax.microedition.pim.PIM: a read-only phone book read from the
// UTF-8 file named by the system property pim.contacts, one "name<TAB>number" per line.
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

public class PIM {

	public static final int CONTACT_LIST = 1;

	public static final int READ_ONLY = 1;

	private static final PIM INSTANCE = new PIM();

	public static PIM getInstance() {
		return INSTANCE;
	}

	/**
	 * The mode argument is ignored, so an invalid mode raises no IllegalArgumentException as
	 * JSR-75 requires.
	 */
	public PIMList openPIMList(int pimListType, int mode) throws PIMException {
		if (pimListType != CONTACT_LIST) {
			throw new PIMException("unsupported list type: " + pimListType);
		}
		return new Contacts(readContacts());
	}

	private static Vector readContacts() throws PIMException {
		Vector contacts = new Vector();
		String path = System.getProperty("pim.contacts");
		if (path == null || !new File(path).isFile()) {
			return contacts;
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					if (line.trim().length() == 0) {
						continue;
					}
					int tab = line.indexOf('\t');
					String name = tab < 0 ? line : line.substring(0, tab);
					// A line without a tab still yields an empty TEL value, whereas a JSR-75
					// contact with no number has no value there and getString at index 0 throws
					// IndexOutOfBoundsException.
					String number = tab < 0 ? "" : line.substring(tab + 1);
					contacts.addElement(new Person(name.trim(), number.trim()));
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new PIMException("cannot read contacts: " + e.getMessage());
		}
		return contacts;
	}

	private static final class Contacts implements ContactList {
		private final Vector contacts;

		Contacts(Vector contacts) {
			this.contacts = contacts;
		}

		public Enumeration items() {
			return contacts.elements();
		}

		public int getFieldDataType(int field) {
			switch (field) {
				case Contact.FORMATTED_NAME:
				case Contact.TEL:
					return PIMItem.STRING;
				case Contact.NAME:
					return 5; // STRING_ARRAY: the app then takes the formatted name
				default:
					throw new IllegalArgumentException("unsupported field: " + field);
			}
		}
	}

	private static final class Person implements Contact {
		private final String name;
		private final String number;

		Person(String name, String number) {
			this.name = name;
			this.number = number;
		}

		public String getString(int field, int index) {
			String value;
			if (field == FORMATTED_NAME) {
				value = name;
			} else if (field == TEL) {
				value = number;
			} else {
				throw new IllegalArgumentException("unsupported field: " + field);
			}
			if (index != 0) {
				throw new IndexOutOfBoundsException("no value at index " + index);
			}
			return value;
		}
	}
}
