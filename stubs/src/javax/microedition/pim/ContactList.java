// Stand-in for JSR-75 javax.microedition.pim.ContactList: the phone book list type.
package javax.microedition.pim;

public interface ContactList extends PIMList {
}
